// Stand-in for Minecraft 1.21.1's MobSpawnType.
package net.minecraft.world.entity;

public enum MobSpawnType {
    /**
     * Minecraft has more spawn types.
     */
    NATURAL, CHUNK_GENERATION, STRUCTURE, CONVERSION, SPAWN_EGG
}
