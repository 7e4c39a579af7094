// Stand-in for Minecraft 1.21.1's WalkTarget.
package net.minecraft.world.entity.ai.memory;

/**
 * Empty here; Minecraft's holds a target, speed and close-enough distance.
 */
public final class WalkTarget {
}
