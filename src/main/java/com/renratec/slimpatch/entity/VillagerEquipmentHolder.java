package com.renratec.slimpatch.entity;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/**
 * A villager that carries its own 27-slot inventory and a main-hand item that survives the
 * vanilla AI swapping the hand.
 */
public interface VillagerEquipmentHolder {
    SimpleContainer getEquipmentInventory();
    /**
     * The item kept for the main hand, whatever the hand holds at the moment.
     */
    ItemStack getPersistentMainHandItem();
    void setPersistentMainHandItem(ItemStack stack);
    void syncPersistentMainHand();
}
