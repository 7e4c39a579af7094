// Stand-in for Minecraft 1.21.1's ChunkStatus: the host only has full chunks.
package net.minecraft.world.level.chunk.status;

public final class ChunkStatus {
    public static final ChunkStatus FULL = new ChunkStatus();
}
