// Stand-in for Minecraft 1.21.1's RelativeMovement.
package net.minecraft.world.entity;

/**
 * This is empty; Minecraft's has X, Y, Z and both rotations.
 */
public enum RelativeMovement {
}
