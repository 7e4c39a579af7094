// Stand-in for Minecraft 1.21.1's RenderShape.
package net.minecraft.world.level.block;

/**
 * Minecraft also has INVISIBLE and ENTITYBLOCK_ANIMATED.
 */
public enum RenderShape {
    MODEL
}
