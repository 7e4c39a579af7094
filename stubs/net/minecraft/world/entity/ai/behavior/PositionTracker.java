// Stand-in for Minecraft 1.21.1's PositionTracker.
package net.minecraft.world.entity.ai.behavior;

public interface PositionTracker {
}
