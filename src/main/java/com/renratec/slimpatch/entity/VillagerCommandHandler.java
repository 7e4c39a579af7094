package com.renratec.slimpatch.entity;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side logic of the follow, stay and home commands: giving and clearing a command,
 * moving or teleporting the villager for it, the home radius, the night at home, and saving the
 * command fields, which the entity's own save leaves to this class.
 */
public final class VillagerCommandHandler {
    private static final String COMMAND = "SlimPatchCommand";
    private static final String OWNER = "SlimPatchCommandOwnerUuid";
    private static final String OWNER_NAME = "SlimPatchCommandOwnerName";
    private static final String TARGET = "SlimPatchCommandTarget";
    private static final String STAY_POS = "SlimPatchStayPos";
    private static final String STAY_ANCHOR = "SlimPatchStayAnchor";
    private static final String HOME_POS = "SlimPatchHomePos";
    private static final String HOME_DIMENSION = "SlimPatchHomeDimension";
    /** Squared distances: a follower 24 blocks behind is teleported, a free villager 32 blocks from home walks back. */
    private static final double FOLLOW_TELEPORT_DISTANCE_SQR = 24.0 * 24.0;
    private static final double HOME_RADIUS_SQR = 32.0 * 32.0;
    /** At most one automatic teleport to the owner every 5 seconds, so a blocked spot is not retried every tick. */
    private static final long FOLLOW_TELEPORT_COOLDOWN_TICKS = 100L;
    private static final double WALK_SPEED = 0.6D;
    private static final double HOLD_SPEED = 0.5D;
    /** Teleport spots are searched in rings up to this many blocks around the destination. */
    private static final int SAFE_SEARCH_RADIUS = 3;

    private VillagerCommandHandler() {
    }

    /**
     * Also runs inside the entity constructor, so it touches only the navigation, which exists by
     * then. A villager told to stay drops the path it was on.
     */
    public static void updateNavigationForCommand(Villager villager, VillagerCommandState state) {
        if (state == VillagerCommandState.STAY) {
            villager.getNavigation().stop();
        }
    }

    /**
     * A free villager with a home in this dimension spends the night there instead of in its
     * claimed bed: the bed is released for other villagers, the bed memory is dropped so the
     * brain stops walking to it, and any sleep is ended. ReturnHomeAtNightGoal walks it home.
     */
    public static void suppressBedBehaviorForHomeAtNight(Villager villager, CommandableVillager commandable) {
        if (!isNightAtHome(villager, commandable)) {
            return;
        }
        // The bed must be released before its memory is erased, since the release finds the bed
        // through that memory.
        villager.releasePoi(MemoryModuleType.HOME);
        villager.getBrain().eraseMemory(MemoryModuleType.HOME);
        if (villager.isSleeping()) {
            villager.stopSleeping();
        }
    }

    static boolean isNightAtHome(Villager villager, CommandableVillager commandable) {
        // A home in another dimension is ignored, so the villager keeps its bed there.
        return commandable.getCommandState() == VillagerCommandState.NONE
                && commandable.hasHome()
                && villager.level().isNight()
                && villager.level().dimension().equals(commandable.getHomeDimension());
    }

    /**
     * Called every tick of a conversation. Steering the move control back to the hold position
     * overrides any path the brain started, so the villager stays where the talk began.
     */
    public static void holdForDialogue(Villager villager, Vec3 holdPos) {
        villager.getNavigation().stop();
        villager.getMoveControl().setWantedPosition(holdPos.x, holdPos.y, holdPos.z, HOLD_SPEED);
    }

    /**
     * The brain's own walk targets (work, wandering, meeting) would pull a commanded villager
     * away, so they are dropped; VillagerCommandGoal does the walking. A follower left far behind
     * is teleported next to its owner.
     */
    public static void tick(Villager villager, CommandableVillager commandable) {
        // Erased before the FOLLOW check, so STAY loses the brain's walk target too.
        villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        if (commandable.getCommandState() != VillagerCommandState.FOLLOW) {
            return;
        }
        long now = villager.level().getGameTime();
        // The pattern match also rejects a null target. followTarget only returns a player in this
        // level, so the teleport stays in the same level.
        if (followTarget(villager, commandable) instanceof ServerPlayer owner
                && villager.distanceToSqr(owner) > FOLLOW_TELEPORT_DISTANCE_SQR
                && now - commandable.getLastCommandTeleportTick() >= FOLLOW_TELEPORT_COOLDOWN_TICKS) {
            // Stamped before trying, so a failed search for a safe spot also waits the full 100
            // ticks.
            commandable.setLastCommandTeleportTick(now);
            teleportNearPlayer(villager, owner);
        }
    }

    /** The followed player, when alive and in the villager's level; otherwise null. */
    static Player followTarget(Villager villager, CommandableVillager commandable) {
        UUID targetUuid = commandable.getCommandTargetUuid();
        Player player = targetUuid == null ? null : villager.level().getPlayerByUUID(targetUuid);
        // A dead player gives null, which stops both following and teleporting.
        return player != null && player.isAlive() ? player : null;
    }

    /** Only a free villager is kept near its home; a command takes it wherever it leads. */
    public static void enforceHomeRadius(Villager villager, CommandableVillager commandable) {
        BlockPos home = commandable.getHomePos();
        if (commandable.getCommandState() != VillagerCommandState.NONE
                || !commandable.hasHome()
                || !villager.level().dimension().equals(commandable.getHomeDimension())
                || villager.distanceToSqr(home.getX() + 0.5D, home.getY(), home.getZ() + 0.5D) <= HOME_RADIUS_SQR) {
            return;
        }
        villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        // A new path is set only once the old one is done, so walking home is not restarted every
        // tick.
        if (villager.getNavigation().isDone()) {
            villager.getNavigation().moveTo(home.getX() + 0.5D, home.getY(), home.getZ() + 0.5D, WALK_SPEED);
        }
    }

    /** A companion ignores hits from its own owner, such as a sweep or a stray arrow in a shared fight. */
    public static boolean shouldIgnoreDamage(Villager villager, CommandableVillager commandable, DamageSource source) {
        UUID owner = commandable.getCommandOwnerUuid();
        // The owner's hits are ignored only while a command is active.
        return owner != null
                && commandable.getCommandState() != VillagerCommandState.NONE
                && source.getEntity() != null
                && owner.equals(source.getEntity().getUUID());
    }

    /**
     * A villager without an owner is open to everyone; an owned one only to its owner. No message
     * is sent, because callers drop refused requests silently.
     */
    public static boolean canUseProtectedAction(Villager villager, CommandableVillager commandable, ServerPlayer player) {
        UUID owner = commandable.getCommandOwnerUuid();
        return owner == null || owner.equals(player.getUUID());
    }

    /** Returns the villager at its new place, a new entity after a change of level, or null when no safe spot exists. */
    public static Villager teleportNearPlayer(Villager villager, ServerPlayer player) {
        return teleport(villager, player.serverLevel(), player.blockPosition());
    }

    /** The caller checks that a home is set and its chunk is loaded. Returns as teleportNearPlayer does. */
    public static Villager teleportToHome(Villager villager, CommandableVillager commandable) {
        ServerLevel homeLevel = villager.getServer().getLevel(commandable.getHomeDimension());
        // A home dimension the server does not have gives null, and there is no teleport.
        return homeLevel == null ? null : teleport(villager, homeLevel, commandable.getHomePos());
    }

    private static Villager teleport(Villager villager, ServerLevel level, BlockPos center) {
        BlockPos pos = findSafePos(level, center);
        if (pos == null) {
            return null;
        }
        // The old path is dropped, or the villager would walk back toward it after arriving.
        villager.getNavigation().stop();
        // An empty set makes the coordinates absolute. The rotation is kept.
        villager.teleportTo(level, pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, Set.of(), villager.getYRot(), villager.getXRot());
        // Across levels the game replaces the entity with a copy under the same UUID, so the live
        // entity is looked up again.
        return level.getEntity(villager.getUUID()) instanceof Villager moved ? moved : null;
    }

    /** The nearest ring first, at the same height, then one block up and down. */
    private static BlockPos findSafePos(ServerLevel level, BlockPos center) {
        // The centre itself is never tried. Radii 1, 2 and 3 have 8, 16 and 24 border spots, times
        // 3 heights, so at most 144 checks.
        for (int radius = 1; radius <= SAFE_SEARCH_RADIUS; radius++) {
            for (int dy : new int[] {0, 1, -1}) {
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        BlockPos pos = center.offset(dx, dy, dz);
                        // The max test keeps only the ring's border; inner spots were tried at a
                        // smaller radius.
                        if (Math.max(Math.abs(dx), Math.abs(dz)) == radius && isSafe(level, pos)) {
                            return pos;
                        }
                    }
                }
            }
        }
        return null;
    }

    /** Room for a two-block-tall villager, out of liquid, on a block with a sturdy top. */
    private static boolean isSafe(ServerLevel level, BlockPos pos) {
        // Both blocks must be replaceable, such as air or grass, and the block below must have a
        // sturdy top face.
        return !level.getBlockState(pos).liquid()
                && !level.getBlockState(pos.above()).liquid()
                && level.getBlockState(pos).canBeReplaced()
                && level.getBlockState(pos.above()).canBeReplaced()
                && level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }

    /**
     * FOLLOW follows the player; STAY keeps the spot where the command was given. Either way the
     * player becomes the owner, which is what the ledger lists companions by.
     */
    public static void applyCommand(Villager villager, CommandableVillager commandable, VillagerCommandState state, ServerPlayer player) {
        if (state == VillagerCommandState.NONE) {
            resetCommand(villager, commandable);
            return;
        }
        boolean stay = state == VillagerCommandState.STAY;
        // STAY also records the owner, so owner-only actions and the ledger apply to it.
        commandable.setCommandState(state);
        commandable.setCommandOwnerUuid(player.getUUID());
        commandable.setCommandOwnerName(player.getGameProfile().getName());
        // Only FOLLOW has a target. STAY clears it so an earlier follow does not linger.
        commandable.setCommandTargetUuid(state == VillagerCommandState.FOLLOW ? player.getUUID() : null);
        commandable.setStayPos(stay ? villager.blockPosition() : null);
        // Both the block and the exact spot are kept. The goal prefers the exact spot.
        commandable.setStayAnchorPos(stay ? villager.position() : null);
        updateNavigationForCommand(villager, state);
    }

    /** Frees the villager: no command, owner, target or stay spot. The home is kept. */
    public static void resetCommand(Villager villager, CommandableVillager commandable) {
        commandable.setCommandState(VillagerCommandState.NONE);
        commandable.setCommandOwnerUuid(null);
        // The name is cleared to an empty string, not null, since save writes it unconditionally.
        commandable.setCommandOwnerName("");
        commandable.setCommandTargetUuid(null);
        commandable.setStayPos(null);
        commandable.setStayAnchorPos(null);
        villager.getNavigation().stop();
    }

    /** Writes at the tag root; the grave code reads the command, owner and target keys back. */
    public static void save(CompoundTag tag, CommandableVillager commandable) {
        // The state is always written, even NONE.
        tag.putString(COMMAND, commandable.getCommandState().name());
        if (commandable.getCommandOwnerUuid() != null) {
            tag.putUUID(OWNER, commandable.getCommandOwnerUuid());
        }
        // Written unconditionally, unlike the owner UUID above.
        tag.putString(OWNER_NAME, commandable.getCommandOwnerName());
        if (commandable.getCommandTargetUuid() != null) {
            tag.putUUID(TARGET, commandable.getCommandTargetUuid());
        }
        if (commandable.getStayPos() != null) {
            tag.putLong(STAY_POS, commandable.getStayPos().asLong());
        }
        Vec3 anchor = commandable.getStayAnchorPos();
        if (anchor != null) {
            tag.putDouble(STAY_ANCHOR + "X", anchor.x);
            tag.putDouble(STAY_ANCHOR + "Y", anchor.y);
            tag.putDouble(STAY_ANCHOR + "Z", anchor.z);
        }
        if (commandable.hasHome()) {
            tag.putLong(HOME_POS, commandable.getHomePos().asLong());
            // The dimension is stored as its resource location string and parsed back in load.
            tag.putString(HOME_DIMENSION, commandable.getHomeDimension().location().toString());
        }
    }

    /** Goes through the setters, so the synced state, owner and home flag update too. Missing keys clear the field. */
    public static void load(CompoundTag tag, CommandableVillager commandable) {
        VillagerCommandState state = VillagerCommandState.NONE;
        try {
            // A missing or unknown name throws and leaves NONE.
            state = VillagerCommandState.valueOf(tag.getString(COMMAND));
        } catch (IllegalArgumentException ignored) {
        }
        commandable.setCommandState(state);
        commandable.setCommandOwnerUuid(tag.hasUUID(OWNER) ? tag.getUUID(OWNER) : null);
        commandable.setCommandOwnerName(tag.getString(OWNER_NAME));
        commandable.setCommandTargetUuid(tag.hasUUID(TARGET) ? tag.getUUID(TARGET) : null);
        commandable.setStayPos(tag.contains(STAY_POS) ? BlockPos.of(tag.getLong(STAY_POS)) : null);
        // Only X is checked; save writes X, Y and Z together.
        commandable.setStayAnchorPos(tag.contains(STAY_ANCHOR + "X")
                ? new Vec3(tag.getDouble(STAY_ANCHOR + "X"), tag.getDouble(STAY_ANCHOR + "Y"), tag.getDouble(STAY_ANCHOR + "Z"))
                : null);
        // tryParse gives null for text that is not a valid location.
        ResourceLocation dimension = ResourceLocation.tryParse(tag.getString(HOME_DIMENSION));
        // The position, the dimension and a parsable name are all required, or the home is
        // cleared.
        if (tag.contains(HOME_POS) && tag.contains(HOME_DIMENSION) && dimension != null) {
            commandable.setHome(BlockPos.of(tag.getLong(HOME_POS)), ResourceKey.create(Registries.DIMENSION, dimension));
        } else {
            commandable.clearHome();
        }
    }
}
