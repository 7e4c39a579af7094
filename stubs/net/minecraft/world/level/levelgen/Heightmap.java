// Stand-in for Minecraft 1.21.1's Heightmap.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    public enum Types {
        /**
         * Only one type here, unlike Minecraft's several.
         */
        MOTION_BLOCKING_NO_LEAVES
    }
}
