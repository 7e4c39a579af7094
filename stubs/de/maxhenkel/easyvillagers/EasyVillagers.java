// Stand-in for the Easy Villagers mod: its villager item and its villager blocks with their block-entity types.
package de.maxhenkel.easyvillagers;

import java.util.Set;

import de.maxhenkel.easyvillagers.blocks.BreederBlockEntity;
import de.maxhenkel.easyvillagers.blocks.TraderBlockEntity;
import de.maxhenkel.easyvillagers.blocks.VillagerBlock;
import de.maxhenkel.easyvillagers.blocks.VillagerBlockEntity;
import de.maxhenkel.easyvillagers.items.VillagerItem;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.fml.ModList;

public final class EasyVillagers {
    public static final String MODID = "easy_villagers";
    public static final VillagerItem VILLAGER = new VillagerItem();
    private static boolean registered;

    /** Registers the item easy_villagers:villager and, under the same ids, each block and its block-entity type. */
    public static void install() {
        if (!registered) {
            registered = true;
            Registry.register(BuiltInRegistries.ITEM, id("villager"), VILLAGER);
            block("trader", (pos, state) -> new TraderBlockEntity(type("trader"), pos, state));
            block("auto_trader", (pos, state) -> new TraderBlockEntity(type("auto_trader"), pos, state));
            // Farmer, inventory viewer, incubator and iron farm all get the plain one-villager
            // block entity here; none of these blocks does the work it does in Easy Villagers.
            block("farmer", (pos, state) -> new VillagerBlockEntity(type("farmer"), pos, state));
            block("breeder", (pos, state) -> new BreederBlockEntity(type("breeder"), pos, state));
            block("inventory_viewer", (pos, state) -> new VillagerBlockEntity(type("inventory_viewer"), pos, state));
            block("incubator", (pos, state) -> new VillagerBlockEntity(type("incubator"), pos, state));
            block("iron_farm", (pos, state) -> new VillagerBlockEntity(type("iron_farm"), pos, state));
        }
        ModList.get().setLoaded(MODID, true);
    }

    private static void block(String name, BlockEntityType.BlockEntitySupplier<?> factory) {
        VillagerBlock block = Registry.register(BuiltInRegistries.BLOCK, id(name), new VillagerBlock());
        Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, id(name), new BlockEntityType<>(factory, Set.of(block)));
    }

    private static BlockEntityType<?> type(String name) {
        return BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id(name));
    }

    private static ResourceLocation id(String name) {
        return ResourceLocation.fromNamespaceAndPath(MODID, name);
    }
}
