// Stand-in for Minecraft 1.21.1's ChunkMap: which players see a chunk.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    /** Chunks within this many chunks of a player are sent to that player. */
    public static final int VIEW_DISTANCE = 10;
    private final ServerLevel level;

    ChunkMap(ServerLevel level) {
        this.level = level;
    }

    public List<ServerPlayer> getPlayers(ChunkPos pos, boolean onlyOnWatchDistanceEdge) {
        List<ServerPlayer> players = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            ChunkPos at = player.chunkPosition();
            // Fixed here; the game uses the configured view distance.
            int distance = Math.max(Math.abs(at.x - pos.x), Math.abs(at.z - pos.z));
            if (onlyOnWatchDistanceEdge ? distance == VIEW_DISTANCE : distance <= VIEW_DISTANCE) {
                players.add(player);
            }
        }
        return players;
    }
}
