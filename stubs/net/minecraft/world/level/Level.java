// Stand-in for Minecraft 1.21.1's Level: the entities, block states and block entities of a
// dimension, and its clock. No physics, lighting or sound output.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    protected final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final net.minecraft.world.damagesource.DamageSources damageSources = new net.minecraft.world.damagesource.DamageSources();
    /** The stand-in world is flat: stone up to this height. */
    public static final int GROUND_LEVEL = 64;
    protected long gameTime;
    protected long dayTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Nullable
    public abstract MinecraftServer getServer();

    public abstract List<? extends Player> players();

    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    public net.minecraft.world.damagesource.DamageSources damageSources() {
        return damageSources;
    }

    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setDayTime(long time) {
        this.dayTime = time;
    }

    /**
     * Decided from the day time alone, where the game's level uses its sky darkening, which
     * weather and fixed-time dimensions affect.
     */
    public boolean isDay() {
        long time = dayTime % 24000L;
        return time < 12542L || time > 23460L;
    }

    public boolean isNight() {
        return !isDay();
    }

    /**
     * Always accepts the entity and returns true, with no duplicate UUID check and no join event,
     * unlike the server level, which can refuse an entity.
     */
    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entity.revive();
        entitiesById.put(entity.getId(), entity);
        return true;
    }

    /** Stand-in only: called when an entity is removed, so the level forgets it. */
    public void removeEntity(Entity entity) {
        entitiesById.remove(entity.getId(), entity);
    }

    @Nullable
    public Entity getEntity(int id) {
        return entitiesById.get(id);
    }

    @Nullable
    public Entity getEntityByUuid(UUID uuid) {
        for (Entity entity : entitiesById.values()) {
            if (entity.getUUID().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : new ArrayList<>(entitiesById.values())) {
            if (entity != except && box.intersects(entity.getBoundingBox()) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getEntities(null, box, type::isInstance)) {
            T cast = type.cast(entity);
            if (filter.test(cast)) {
                found.add(cast);
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    @Nullable
    public Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    /**
     * Spectators count here, while the game's search skips them.
     */
    @Nullable
    public Player getNearestPlayer(Entity from, double maxDistance) {
        Player nearest = null;
        double best = maxDistance < 0 ? Double.MAX_VALUE : maxDistance * maxDistance;
        for (Player player : players()) {
            double distance = player.distanceToSqr(from);
            if (distance < best) {
                best = distance;
                nearest = player;
            }
        }
        return nearest;
    }

    /**
     * Every position counts as loaded, unlike the game's chunk check.
     */
    public boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    /** Unset positions are stone below the ground level and air above it, a flat world. */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : (pos.getY() < GROUND_LEVEL ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    public int getMinBuildHeight() {
        return -64;
    }

    public int getMaxBuildHeight() {
        return 320;
    }

    /** The first position above the highest solid block of the column. */
    public int getHeight(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) {
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            if (getBlockState(new BlockPos(x, y, z)).isSolid()) {
                return y + 1;
            }
        }
        return getMinBuildHeight();
    }

    /**
     * Flags are ignored and it always returns true, even when the state is unchanged. There are no
     * neighbour updates, no onPlace call, no client sync and no build-height check, unlike the
     * game's setBlock.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockPos key = pos.immutable();
        BlockState old = getBlockState(key);
        blocks.put(key, state);
        if (old.getBlock() != state.getBlock()) {
            old.onRemove(this, key, state, false);
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity blockEntity = entityBlock.newBlockEntity(key, state);
                if (blockEntity != null) {
                    setBlockEntity(blockEntity);
                }
            }
        } else if (blockEntities.containsKey(key)) {
            blockEntities.get(key).setBlockState(state);
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public void removeBlockEntity(BlockPos pos) {
        blockEntities.remove(pos);
    }

    /** Breaks a block; with drops, what its loot gives lands in the world as items. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (dropBlock && this instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            var params = new net.minecraft.world.level.storage.loot.LootParams.Builder(serverLevel)
                    .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.BLOCK_STATE, state)
                    .withOptionalParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.BLOCK_ENTITY, getBlockEntity(pos));
            for (net.minecraft.world.item.ItemStack drop : state.getDrops(params)) {
                addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(this, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, drop));
            }
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, sound, source, volume, pitch);
    }

    /** Posts NeoForge's sound event, which may swap the sound; nothing is heard. Returns what plays. */
    @Nullable
    public SoundEvent playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.PlayLevelSoundEvent.AtPosition(
                this, new net.minecraft.world.phys.Vec3(x, y, z), net.minecraft.core.registries.BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound), source));
        return event.isCanceled() || event.getSound() == null ? null : event.getSound().value();
    }

    /** One game tick: every entity ticks once, then the clocks advance. */
    public void tick() {
        for (Entity entity : new ArrayList<>(entitiesById.values())) {
            if (!entity.isRemoved()) {
                entity.tickCount++;
                entity.tick();
            }
        }
        gameTime++;
        dayTime++;
    }
}
