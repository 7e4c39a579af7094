// Stand-in for the Easy Villagers mod's villager item: a villager carried as item data.
package de.maxhenkel.easyvillagers.items;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public class VillagerItem extends Item {
    /** The villager's saved data sits under this key of the item's custom data. */
    public static final String VILLAGER_TAG = "villager";

    public VillagerItem() {
        super(new Item.Properties().stacksTo(1));
    }

    /** A plain villager read from the item's data, named after the item when it has a custom name; null for an empty stack. */
    @Nullable
    public static Villager getVillager(Level level, ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        Villager villager = EntityType.VILLAGER.create(level);
        villager.readAdditionalSaveData(stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getCompound(VILLAGER_TAG));
        if (stack.has(DataComponents.CUSTOM_NAME)) {
            villager.setCustomName(stack.get(DataComponents.CUSTOM_NAME));
        }
        return villager;
    }
}
