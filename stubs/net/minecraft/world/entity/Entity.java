// Stand-in for Minecraft 1.21.1's Entity: id, UUID, position, level, names, persistent and synched
// data, NeoForge's data attachments, and the save format. No physics.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class Entity extends AttachmentHolder implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private EntityDimensions dimensions;
    private Component customName;
    private boolean customNameVisible;
    private boolean invisible;
    private boolean shiftKeyDown;
    private Pose pose = Pose.STANDING;
    private CompoundTag persistentData;
    private RemovalReason removalReason;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    public int tickCount;
    public float fallDistance;
    public boolean noPhysics;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }

    /** The level counts tickCount up before each call, as the game does. */
    public void tick() {
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    @Nullable
    public MinecraftServer getServer() {
        return level == null ? null : level.getServer();
    }

    public RegistryAccess registryAccess() {
        // Always the empty registry access, so names and attachments are written without the
        // level's registries; the game returns its level's registryAccess().
        return RegistryAccess.EMPTY;
    }

    public RandomSource getRandom() {
        return random;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos(blockPosition());
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void moveTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public void moveTo(Vec3 pos) {
        setPos(pos);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /** Turns by a mouse movement, 0.15 degree a unit; the pitch stops at straight up and down. */
    public void turn(double yRot, double xRot) {
        setYRot(this.yRot + (float) yRot * 0.15F);
        setXRot(Math.max(-90.0F, Math.min(90.0F, this.xRot + (float) xRot * 0.15F)));
    }

    /** Faces the target from the anchor's point. */
    public void lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 d = target.subtract(anchor.apply(this));
        setYRot((float) Math.toDegrees(Math.atan2(d.z, d.x)) - 90.0F);
        setXRot((float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z))));
    }

    /** The eyes sit at 0.85 of the height. */
    public Vec3 getEyePosition() {
        return position().add(0.0D, dimensions.height() * 0.85D, 0.0D);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 pos) {
        return position().distanceToSqr(pos);
    }

    public double distanceToSqr(double x, double y, double z) {
        return position().distanceToSqr(x, y, z);
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public EntityDimensions getDimensions(Pose pose) {
        return dimensions;
    }

    public void refreshDimensions() {
        this.dimensions = getDimensions(pose);
    }

    public float getBbWidth() {
        return dimensions.width();
    }

    public AABB getBoundingBox() {
        return dimensions.makeBoundingBox(position());
    }

    public Pose getPose() {
        return pose;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isCrouching() {
        // Follows the shift key alone; the game checks for the CROUCHING pose, and nothing here
        // ever moves the pose off STANDING.
        return shiftKeyDown;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public boolean isInvisibleTo(net.minecraft.world.entity.player.Player player) {
        // Ignores the player; the game lets spectators, and teammates who can see invisible
        // friends, see the entity.
        return invisible;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        this.removalReason = reason;
        if (level != null) {
            level.removeEntity(this);
        }
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    /** Stand-in only: puts an entity back after its level let it go (a chunk reload). */
    public void revive() {
        this.removalReason = null;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    @Nullable
    public Entity getVehicle() {
        return vehicle;
    }

    public List<Entity> getPassengers() {
        // Nothing here adds passengers or sets the vehicle, so this list is always empty and
        // isPassenger always false.
        return List.copyOf(passengers);
    }

    public Component getName() {
        return customName != null ? customName : getTypeName();
    }

    protected Component getTypeName() {
        return type.getDescription();
    }

    public Component getDisplayName() {
        return getName();
    }

    @Nullable
    public Component getCustomName() {
        return customName;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public void setCustomName(@Nullable Component name) {
        this.customName = name;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public boolean shouldShowName() {
        return customNameVisible && hasCustomName();
    }

    public void sendSystemMessage(Component message) {
    }

    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        return false;
    }

    /** Called on the killer when this entity kills another. Returns whether the victim still drops loot. */
    public boolean killedEntity(net.minecraft.server.level.ServerLevel level, LivingEntity victim) {
        return true;
    }

    public boolean isInvulnerableTo(net.minecraft.world.damagesource.DamageSource source) {
        // Only a removed entity is invulnerable here; the game also weighs the invulnerable flag
        // and fire and fall-damage immunity.
        return isRemoved();
    }

    public net.minecraft.world.damagesource.DamageSources damageSources() {
        return level.damageSources();
    }

    public void playSound(@Nullable net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
        // Always plays in NEUTRAL and has no silent flag, while the game uses getSoundSource() and
        // skips silent entities.
        if (sound != null && !level.isClientSide()) {
            level.playSound(null, x, y, z, sound, net.minecraft.sounds.SoundSource.NEUTRAL, volume, pitch);
        }
    }

    public Vec3 getViewVector(float partialTick) {
        // partialTick is ignored; the game blends the previous and current rotation with it.
        double yaw = Math.toRadians(-yRot);
        double pitch = Math.toRadians(-xRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    @Nullable
    public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(net.minecraft.world.item.ItemStack stack) {
        if (stack.isEmpty() || level.isClientSide()) {
            return null;
        }
        // No pickup delay is given to the item, unlike the game's default delay.
        net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(level, x, y, z, stack);
        level.addFreshEntity(item);
        return item;
    }

    /** Moves the entity, into another level when the target is one. */
    public boolean teleportTo(net.minecraft.server.level.ServerLevel target, double x, double y, double z,
            java.util.Set<RelativeMovement> relative, float yRot, float xRot) {
        // Moves this same object into the target level; the game removes the original and adds a
        // fresh copy there.
        if (target != level) {
            level.removeEntity(this);
            target.addFreshEntity(this);
        }
        moveTo(x, y, z, yRot, xRot);
        return true;
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    @Nullable
    public final String getEncodeId() {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        return id == null ? null : id.toString();
    }

    public boolean save(CompoundTag tag) {
        String id = getEncodeId();
        // Any removed entity is refused; in the game an entity unloaded to its chunk is still
        // saved.
        if (isRemoved() || id == null) {
            return false;
        }
        tag.putString("id", id);
        saveWithoutId(tag);
        return true;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(x));
        pos.add(DoubleTag.valueOf(y));
        pos.add(DoubleTag.valueOf(z));
        tag.put("Pos", pos);
        // Yaw and Pitch are written as two floats; the game writes one Rotation list instead, and
        // it also saves motion.
        tag.putFloat("Yaw", yRot);
        tag.putFloat("Pitch", xRot);
        tag.putFloat("FallDistance", fallDistance);
        tag.putUUID("UUID", uuid);
        if (customName != null) {
            tag.putString("CustomName", Component.Serializer.toJson(customName, registryAccess()));
        }
        if (customNameVisible) {
            tag.putBoolean("CustomNameVisible", true);
        }
        if (persistentData != null) {
            tag.put("NeoForgeData", persistentData.copy());
        }
        CompoundTag attachments = serializeAttachments(registryAccess());
        if (attachments != null) {
            tag.put(ATTACHMENTS_NBT_KEY, attachments);
        }
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        if (pos.size() == 3) {
            setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        }
        yRot = tag.getFloat("Yaw");
        xRot = tag.getFloat("Pitch");
        fallDistance = tag.getFloat("FallDistance");
        if (tag.hasUUID("UUID")) {
            uuid = tag.getUUID("UUID");
        }
        if (tag.contains("CustomName", Tag.TAG_STRING)) {
            customName = Component.Serializer.fromJson(tag.getString("CustomName"), registryAccess());
        }
        customNameVisible = tag.getBoolean("CustomNameVisible");
        if (tag.contains("NeoForgeData", Tag.TAG_COMPOUND)) {
            persistentData = tag.getCompound("NeoForgeData").copy();
        }
        if (tag.contains(ATTACHMENTS_NBT_KEY, Tag.TAG_COMPOUND)) {
            deserializeAttachments(registryAccess(), tag.getCompound(ATTACHMENTS_NBT_KEY));
        }
        readAdditionalSaveData(tag);
    }

    public enum RemovalReason {
        /**
         * Three of the game's five reasons, without its flags for destroying and saving.
         */
        KILLED, DISCARDED, UNLOADED_TO_CHUNK
    }
}
