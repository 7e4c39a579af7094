package com.renratec.slimpatch.item;

import com.renratec.slimpatch.ModBlockEntities;
import com.renratec.slimpatch.blockentity.GraveBlockEntity;

import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * The grave as an item. A grave bound to a death record travels as this item with the record id
 * inside, so placing it again rebinds the grave.
 */
public class GraveBlockItem extends BlockItem {
    public GraveBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    /**
     * The record id and name go into the block entity data, which placing loads into the new grave
     * before setPlacedBy checks the record. The villager's name also labels the item.
     */
    public static ItemStack createStackWithRecord(Block block, UUID recordId, String displayName) {
        ItemStack stack = new ItemStack(block);
        CompoundTag data = new CompoundTag();
        data.putUUID(GraveBlockEntity.RECORD_ID_TAG, recordId);
        // A null or empty name leaves the stack unnamed and the grave without a cached name. Only
        // the record id is always written.
        if (displayName != null && !displayName.isEmpty()) {
            data.putString(GraveBlockEntity.CACHED_DISPLAY_NAME_TAG, displayName);
            stack.set(DataComponents.CUSTOM_NAME, Component.literal(displayName));
        }
        // The data is tagged with the grave's block entity type, so it applies only when placed as
        // a grave block entity.
        BlockItem.setBlockEntityData(stack, ModBlockEntities.GRAVE.get(), data);
        return stack;
    }
}
