// Stand-in for Minecraft 1.21.1's ServerChunkCache: loads chunks on request and keeps ticketed ones
// loaded. Every chunk starts loaded; the host unloads one to put its entities out of reach.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ServerChunkCache {
    public final ChunkMap chunkMap;
    private final ServerLevel level;
    private final Map<Long, Set<Object>> tickets = new HashMap<>();

    ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.chunkMap = new ChunkMap(level);
    }

    @Nullable
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) {
        // The status is ignored and a loaded chunk comes back whole, while the game loads it only
        // up to the requested status.
        ChunkPos pos = new ChunkPos(x, z);
        if (!level.isChunkLoaded(pos)) {
            if (!load) {
                return null;
            }
            level.loadChunk(pos);
        }
        return new ChunkAccess(pos);
    }

    /** A ticket loads the chunks within the radius and keeps them loaded until it is removed. */
    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int radius, T value) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                ChunkPos at = new ChunkPos(pos.x + dx, pos.z + dz);
                tickets.computeIfAbsent(at.toLong(), key -> new HashSet<>()).add(type + ":" + value);
                getChunk(at.x, at.z, ChunkStatus.FULL, true);
            }
        }
    }

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int radius, T value) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                long key = ChunkPos.asLong(pos.x + dx, pos.z + dz);
                Set<Object> held = tickets.get(key);
                if (held != null && held.remove(type + ":" + value) && held.isEmpty()) {
                    tickets.remove(key);
                }
            }
        }
    }

    public boolean hasTicket(ChunkPos pos) {
        return tickets.containsKey(pos.toLong());
    }

    /**
     * Empty here, while the game updates which chunks the player tracks.
     */
    public void move(ServerPlayer player) {
    }

    /**
     * Empty here, while the game starts tracking the entity for nearby players.
     */
    public void addEntity(Entity entity) {
    }

    public void removeEntity(Entity entity) {
    }
}
