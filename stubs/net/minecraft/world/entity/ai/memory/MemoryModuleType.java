// Stand-in for Minecraft 1.21.1's MemoryModuleType: the brain memories this project touches.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.ai.behavior.PositionTracker;

/**
 * These types are not registered, unlike Minecraft's memory types.
 */
public final class MemoryModuleType<U> {
    public static final MemoryModuleType<PositionTracker> LOOK_TARGET = new MemoryModuleType<>();
    public static final MemoryModuleType<WalkTarget> WALK_TARGET = new MemoryModuleType<>();
    public static final MemoryModuleType<GlobalPos> HOME = new MemoryModuleType<>();
}
