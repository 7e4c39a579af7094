// Stand-in for Minecraft 1.21.1's EquipmentSlot.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    /**
     * There is no BODY slot, unlike Minecraft.
     */
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD
}
