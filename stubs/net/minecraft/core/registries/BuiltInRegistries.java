// Stand-in for Minecraft 1.21.1's BuiltInRegistries: the game's static registries, in registration order.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Each registry here holds only what is registered into it and gives null for an unknown id, while
 * Minecraft's item and block registries give air instead.
 */
public final class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")));
    public static final Registry<SoundEvent> SOUND_EVENT = create(Registries.SOUND_EVENT);
    public static final Registry<Block> BLOCK = create(Registries.BLOCK);
    public static final Registry<Item> ITEM = create(Registries.ITEM);
    public static final Registry<EntityType<?>> ENTITY_TYPE = create(Registries.ENTITY_TYPE);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = create(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<MenuType<?>> MENU = create(Registries.MENU);
    public static final Registry<VillagerType> VILLAGER_TYPE = create(Registries.VILLAGER_TYPE);
    public static final Registry<VillagerProfession> VILLAGER_PROFESSION = create(Registries.VILLAGER_PROFESSION);

    private static <T> Registry<T> create(ResourceKey<Registry<T>> key) {
        Registry<T> registry = new MappedRegistry<>(key);
        REGISTRY.registerValue(key.location(), registry);
        return registry;
    }
}
