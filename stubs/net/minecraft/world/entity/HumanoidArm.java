// Stand-in for Minecraft 1.21.1's HumanoidArm.
package net.minecraft.world.entity;

public enum HumanoidArm {
    /**
     * Minecraft also has LEFT.
     */
    RIGHT
}
