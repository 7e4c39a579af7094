// Stand-in for Minecraft 1.21.1's ChunkAccess: a loaded chunk.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public class ChunkAccess {
    public ChunkAccess(ChunkPos pos) {
    }
}
