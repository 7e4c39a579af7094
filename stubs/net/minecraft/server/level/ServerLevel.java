// Stand-in for Minecraft 1.21.1's ServerLevel: a server dimension with its data storage.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements net.minecraft.world.level.ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    /** The saved entities of each unloaded chunk, by chunk. */
    private final java.util.Map<Long, java.util.List<net.minecraft.nbt.CompoundTag>> unloadedChunks = new java.util.HashMap<>();
    /** The saved entities of chunks loaded since the last tick. */
    private final java.util.List<net.minecraft.nbt.CompoundTag> pendingEntities = new java.util.ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionDataStorage dataStorage) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = dataStorage;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public boolean isChunkLoaded(net.minecraft.world.level.ChunkPos pos) {
        return !unloadedChunks.containsKey(pos.toLong());
    }

    @Override
    public boolean hasChunkAt(net.minecraft.core.BlockPos pos) {
        return isChunkLoaded(new net.minecraft.world.level.ChunkPos(pos));
    }

    /** Stand-in only: unloads a chunk as the game would, saving its entities and letting them go. Refused while a ticket holds it. */
    public boolean unloadChunk(net.minecraft.world.level.ChunkPos pos) {
        if (chunkSource.hasTicket(pos) || !isChunkLoaded(pos)) {
            return false;
        }
        java.util.List<net.minecraft.nbt.CompoundTag> saved = new java.util.ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (!(entity instanceof ServerPlayer) && entity.chunkPosition().equals(pos)) {
                net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
                if (entity.save(tag)) {
                    saved.add(tag);
                }
                entity.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
            }
        }
        unloadedChunks.put(pos.toLong(), saved);
        return true;
    }

    /**
     * Loads a chunk back. Its saved entities come in on the level's next tick, as the game loads a
     * chunk's entities apart from the chunk itself.
     */
    void loadChunk(net.minecraft.world.level.ChunkPos pos) {
        java.util.List<net.minecraft.nbt.CompoundTag> saved = unloadedChunks.remove(pos.toLong());
        if (saved != null) {
            pendingEntities.addAll(saved);
        }
    }

    @Override
    public void tick() {
        for (net.minecraft.nbt.CompoundTag tag : pendingEntities) {
            net.minecraft.world.entity.EntityType.create(tag, this).ifPresent(this::addFreshEntity);
        }
        pendingEntities.clear();
        super.tick();
    }

    /** Stand-in only: at a stop, every entity but the players goes into the world's saved data, as a chunk unload saves them. */
    public void saveEntities(java.util.Map<String, net.minecraft.nbt.CompoundTag> savedData) {
        net.minecraft.nbt.ListTag saved = new net.minecraft.nbt.ListTag();
        for (Entity entity : getAllEntities()) {
            net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
            if (!(entity instanceof ServerPlayer) && entity.save(tag)) {
                saved.add(tag);
            }
        }
        unloadedChunks.values().forEach(saved::addAll);
        saved.addAll(pendingEntities);
        net.minecraft.nbt.CompoundTag entities = new net.minecraft.nbt.CompoundTag();
        entities.put("Entities", saved);
        savedData.put("entities/" + dimension().location().getPath(), entities);
    }

    /** Stand-in only: at a start, the saved entities come in on the first tick, as a loaded chunk's do. */
    public void loadEntities(java.util.Map<String, net.minecraft.nbt.CompoundTag> savedData) {
        net.minecraft.nbt.CompoundTag entities = savedData.get("entities/" + dimension().location().getPath());
        net.minecraft.nbt.ListTag saved = entities == null ? new net.minecraft.nbt.ListTag() : entities.getList("Entities", net.minecraft.nbt.Tag.TAG_COMPOUND);
        for (int i = 0; i < saved.size(); i++) {
            pendingEntities.add(saved.getCompound(i));
        }
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entitiesById.values()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    public Iterable<Entity> getAllEntities() {
        return new ArrayList<>(entitiesById.values());
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        return getEntityByUuid(uuid);
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        // Sends nothing and returns 0; the game's sends to nearby players and returns how many
        // were sent it.
        return 0;
    }
}
