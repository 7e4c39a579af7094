/*
 * Defines the payload that carries one villager-ledger action from a player to the server, and
 * carries out that action against live villagers, saved ledger snapshots, family-tree data and
 * grave records. The codec writes and reads the action fields. The server then runs `handle` on
 * its work queue, which picks a handler by action, upserts any villager it returns into the family
 * tree, and always sends the player fresh ledger data. A teleport or send-home whose villager
 * cannot be found goes into a static pending map, and a region ticket keeps its chunk loaded. Each
 * Post server tick then retries loading the villager, and the following Pre tick runs the action
 * once it is found. `init` must be called so those tick handlers are registered.
 */
package com.renratec.slimpatch.network;

import com.renratec.slimpatch.entity.CommandableVillager;
import com.renratec.slimpatch.entity.FemaleVillagerEntity;
import com.renratec.slimpatch.entity.MaleVillagerEntity;
import com.renratec.slimpatch.entity.VillagerCommandHandler;
import com.renratec.slimpatch.entity.VillagerCommandState;
import com.renratec.slimpatch.familytree.FamilyTreeSavedData;
import com.renratec.slimpatch.familytree.FamilyTreeTracker;
import com.renratec.slimpatch.familytree.FamilyTreeVillagerSnapshot;
import com.renratec.slimpatch.graves.GraveIdentityResolver;
import com.renratec.slimpatch.graves.GraveSavedData;
import com.renratec.slimpatch.graves.VillagerDeathRecord;
import com.renratec.slimpatch.graves.VillagerDeathRecordState;
import com.renratec.slimpatch.ledger.VillagerLedgerDataBuilder;
import com.renratec.slimpatch.ledger.VillagerLedgerEntryPayload;
import com.renratec.slimpatch.ledger.VillagerLedgerHiddenSavedData;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VillagerLedgerActionPacket implements CustomPacketPayload {

    private static final Logger LOGGER = LoggerFactory.getLogger(VillagerLedgerActionPacket.class);
    /**
     * Pending teleport and send-home actions, keyed by the same id that is passed as the
     * region-ticket value. The LinkedHashMap keeps insertion order, so both tick handlers walk
     * pending actions in the order they were queued. Entries are added by queueDeferredAction and
     * removed only through the tick handlers' iterators.
     */
    private static final Map<Integer, PendingLedgerAction> PENDING_ACTIONS = new LinkedHashMap<>();

    /**
     * Supplies each pending action's map key and ticket value. It starts at 1 and is only ever
     * incremented here, so ids are unique for the life of the class.
     */
    private static int nextPendingActionId = 1;

    /**
     * Names the ledger list a REORDER applies to; the other actions leave the tab null.
     */
    public enum LedgerTab {
        COMPANIONS,
        FAMILY,
        HIDDEN
    }

    /**
     * Only REORDER reads the target UUID, tab and placeAfter fields. TELEPORT_TO_PLAYER and
     * SEND_HOME are the only actions that can be deferred to the tick handlers.
     */
    public enum Action {
        TELEPORT_TO_PLAYER,
        SEND_HOME,
        HIDE_FROM_COMPANIONS,
        SHOW_IN_COMPANIONS,
        LOCATE,
        REMOVE_FROM_LEDGER,
        REORDER
    }

    public static void init() {
        NeoForge.EVENT_BUS.register(VillagerLedgerActionPacket.class);
    }

    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath(
            "slimpatch", "villager_ledger_action");

    public static final Type<VillagerLedgerActionPacket> TYPE = new Type<>(ID);
    /**
     * Both lambdas forward to the private encode and decode methods, which must write and read the
     * fields in the same order.
     */
    public static final StreamCodec<FriendlyByteBuf, VillagerLedgerActionPacket> CODEC = StreamCodec.of(
            (buf, p) -> VillagerLedgerActionPacket.encode(buf, p),
            buf -> VillagerLedgerActionPacket.decode(buf)
    );

    private final UUID villagerUuid;
    private final Action action;
    private final UUID targetVillagerUuid;
    private final LedgerTab tab;
    private final boolean placeAfter;

    /**
     * Convenience form for every action except REORDER: it sets no target, no tab and placeAfter
     * false. That is exactly what encode then marks as absent.
     */
    public VillagerLedgerActionPacket(UUID villagerUuid, Action action) {
        this(villagerUuid, action, null, null, false);
    }

    public VillagerLedgerActionPacket(UUID villagerUuid, Action action, UUID targetVillagerUuid, LedgerTab tab, boolean placeAfter) {
        this.villagerUuid = villagerUuid;
        this.action = action;
        this.targetVillagerUuid = targetVillagerUuid;
        this.tab = tab;
        this.placeAfter = placeAfter;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Wire layout: villager UUID, action, a presence flag plus the target UUID, a presence flag
     * plus the tab, then placeAfter. FriendlyByteBuf writes enums by ordinal, so reordering the
     * enum constants changes what older senders' bytes mean.
     */
    private static void encode(FriendlyByteBuf buf, VillagerLedgerActionPacket p) {
        buf.writeUUID(p.villagerUuid);
        buf.writeEnum(p.action);
        buf.writeBoolean(p.targetVillagerUuid != null);
        if (p.targetVillagerUuid != null) {
            buf.writeUUID(p.targetVillagerUuid);
        }
        buf.writeBoolean(p.tab != null);
        if (p.tab != null) {
            buf.writeEnum(p.tab);
        }
        buf.writeBoolean(p.placeAfter);
    }

    /**
     * Mirrors encode field for field. The villager UUID is read unconditionally, so packets built
     * here never carry a null villagerUuid. The two optional fields come back null exactly when
     * their presence flag is false.
     */
    private static VillagerLedgerActionPacket decode(FriendlyByteBuf buf) {
        UUID villagerUuid = buf.readUUID();
        Action action = buf.readEnum(Action.class);
        UUID targetVillagerUuid = buf.readBoolean() ? buf.readUUID() : null;
        LedgerTab tab = buf.readBoolean() ? buf.readEnum(LedgerTab.class) : null;
        boolean placeAfter = buf.readBoolean();
        return new VillagerLedgerActionPacket(villagerUuid, action, targetVillagerUuid, tab, placeAfter);
    }

    /**
     * The work is queued so it runs on the server thread, where the tick handlers also touch
     * PENDING_ACTIONS. Each action handler returns the villager it acted on, or null for failures
     * and for actions with no live villager. Only a non-null result is pushed into the family tree
     * before the final ledger refresh.
     */
    public static void handle(VillagerLedgerActionPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Only a server-side player can act; the queued work does nothing for any other player
            // type.
            if (!(ctx.player() instanceof ServerPlayer player)) {
                return;
            }

            Villager villager = switch (msg.action) {
                case TELEPORT_TO_PLAYER -> {
                    // This is captured before resolving, because resolveVillagerForControl may
                    // load chunks to find the villager. A null here means the villager had to be
                    // loaded, and that is what sets the notice's risky flag below.
                    Villager initiallyLoadedVillager = findLoadedVillager(player, msg.villagerUuid);
                    Villager resolvedVillager = resolveVillagerForControl(player, msg.villagerUuid);
                    if (resolvedVillager == null) {
                        // No villager could be found even after loading chunks near its last known
                        // position, so the action is retried over later ticks instead of failing
                        // now.
                        queueDeferredAction(player, msg.villagerUuid, Action.TELEPORT_TO_PLAYER);
                        yield null;
                    }
                    CommandableVillager commandable = validateControlAction(player, resolvedVillager, msg.villagerUuid, true);
                    if (commandable == null) {
                        yield null;
                    }
                    Villager result = handleTeleportToPlayer(player, resolvedVillager, commandable);
                    if (result != null) {
                        // The notice's risky flag is true only when the villager was not already
                        // loaded before this request.
                        sendTeleportNotice(player, OpenVillagerLedgerTeleportNoticePacket.NoticeAction.TELEPORT_TO_PLAYER, initiallyLoadedVillager == null);
                    }
                    yield result;
                }
                case SEND_HOME -> {
                    Villager initiallyLoadedVillager = findLoadedVillager(player, msg.villagerUuid);
                    Villager resolvedVillager = resolveVillagerForControl(player, msg.villagerUuid);
                    if (resolvedVillager == null) {
                        queueDeferredAction(player, msg.villagerUuid, Action.SEND_HOME);
                        yield null;
                    }
                    CommandableVillager commandable = validateControlAction(player, resolvedVillager, msg.villagerUuid, false);
                    if (commandable == null) {
                        yield null;
                    }
                    Villager result = handleSendHome(player, resolvedVillager, commandable);
                    if (result != null) {
                        // For send-home, the risky flag needs two things: the villager had to be
                        // loaded, and after the move the player is among the players watching its
                        // new chunk.
                        sendTeleportNotice(player, OpenVillagerLedgerTeleportNoticePacket.NoticeAction.SEND_HOME, initiallyLoadedVillager == null && shouldShowSendHomeNotice(player, result));
                    }
                    yield result;
                }
                case HIDE_FROM_COMPANIONS -> {
                    Villager resolved = resolveVillagerForCompanion(player, msg.villagerUuid);
                    // Hiding and showing is allowed for any row the player still tracks as a
                    // companion snapshot, or else for a live, owned companion. That lets rows for
                    // unloaded villagers be toggled. In the snapshot-only case resolved may be
                    // null, and the companion checks, with their refusal messages, are skipped.
                    yield hasCompanionSnapshotAccess(player, msg.villagerUuid) || validateCompanionAction(player, resolved) != null
                            ? handleHiddenToggle(player, resolved, msg.villagerUuid, true)
                            : null;
                }
                case SHOW_IN_COMPANIONS -> {
                    Villager resolved = resolveVillagerForCompanion(player, msg.villagerUuid);
                    yield hasCompanionSnapshotAccess(player, msg.villagerUuid) || validateCompanionAction(player, resolved) != null
                            ? handleHiddenToggle(player, resolved, msg.villagerUuid, false)
                            : null;
                }
                // LOCATE, REMOVE_FROM_LEDGER and REORDER run their own access checks and may
                // return null even when they succeed. REORDER always returns null, so it never
                // upserts.
                case LOCATE -> handleLocate(player, msg.villagerUuid);
                case REMOVE_FROM_LEDGER -> handleRemoveFromLedger(player, msg.villagerUuid);
                case REORDER -> handleReorder(player, msg.villagerUuid, msg.targetVillagerUuid, msg.tab, msg.placeAfter);
            };

            if (villager != null) {
                FamilyTreeTracker.upsertVillager(player.serverLevel().getServer(), villager);
            }
            // The refresh runs whether the action succeeded, failed or was deferred, so the
            // client's ledger always matches server state after a request.
            refresh(player);
        });
    }

    /**
     * Checks, in order: commandable, one of the two mod villager classes, owned by this player, in
     * FOLLOW or STAY, and alive. The first failing check sends its action-bar message and returns
     * null. A null villager fails the first check, so callers get a not_available message for it.
     */
    private static CommandableVillager validateCompanionAction(ServerPlayer player, Villager villager) {
        if (!(villager instanceof CommandableVillager commandable)) {
            player.displayClientMessage(Component.translatable("slimpatch.message.ledger.not_available"), true);
            return null;
        }
        if (!(villager instanceof MaleVillagerEntity) && !(villager instanceof FemaleVillagerEntity)) {
            player.displayClientMessage(Component.translatable("slimpatch.message.ledger.not_available"), true);
            return null;
        }
        // Ownership is tested before the command state, so a foreign villager always yields
        // cannot_control rather than not_available.
        if (!player.getUUID().equals(commandable.getCommandOwnerUuid())) {
            player.displayClientMessage(Component.translatable("slimpatch.message.ledger.cannot_control"), true);
            return null;
        }
        VillagerCommandState state = commandable.getCommandState();
        if (state != VillagerCommandState.FOLLOW && state != VillagerCommandState.STAY) {
            player.displayClientMessage(Component.translatable("slimpatch.message.ledger.not_available"), true);
            return null;
        }
        if (!villager.isAlive()) {
            player.displayClientMessage(Component.translatable("slimpatch.message.ledger.not_available"), true);
            return null;
        }
        return commandable;
    }

    /**
     * Gate for teleport and send-home, looser than validateCompanionAction. Either the player owns
     * the villager and it is following or staying, or the villager is one of the player's family
     * entries and passes the command handler's protected-action check. The boolean only picks the
     * operation name used in the log.
     */
    private static CommandableVillager validateControlAction(ServerPlayer player, Villager villager, UUID villagerUuid, boolean forTeleport) {
        if (!(villager instanceof CommandableVillager commandable)) {
            // A null villager also lands here. It is only logged, with no chat message; the tick
            // handler that calls this with a possibly null villager sends its own failure message.
            logUnloadedFailure(forTeleport ? "teleport" : "send_home", player, villagerUuid, "resolved villager is null or not commandable");
            return null;
        }
        if (!(villager instanceof MaleVillagerEntity) && !(villager instanceof FemaleVillagerEntity)) {
            player.displayClientMessage(Component.translatable("slimpatch.message.ledger.not_available"), true);
            return null;
        }
        if (!villager.isAlive()) {
            player.displayClientMessage(Component.translatable("slimpatch.message.ledger.not_available"), true);
            return null;
        }

        // Owners of a following or staying companion skip the family checks
        if (player.getUUID().equals(commandable.getCommandOwnerUuid())) {
            VillagerCommandState state = commandable.getCommandState();
            if (state == VillagerCommandState.FOLLOW || state == VillagerCommandState.STAY) {
                return commandable;
            }
        }
        // Family access is decided from the freshly built ledger data, not from the entity itself.
        if (!isFamilyEntryForPlayer(player, villagerUuid)) {
            player.displayClientMessage(Component.translatable("slimpatch.message.ledger.not_available"), true);
            return null;
        }
        if (!VillagerCommandHandler.canUseProtectedAction(villager, commandable, player)) {
            return null;
        }

        // Missing home data is rejected later in handleSendHome.
        return commandable;
    }

    /**
     * The returned entity is used from here on, rather than the one passed in. A null or
     * non-commandable result means no safe spot was found near the player. On success the villager
     * is switched to FOLLOW, so a teleported companion keeps trailing the player.
     */
    private static Villager handleTeleportToPlayer(ServerPlayer player, Villager villager, CommandableVillager commandable) {
        Villager teleported = VillagerCommandHandler.teleportNearPlayer(villager, player);
        if (!(teleported instanceof CommandableVillager cmd)) {
            player.displayClientMessage(Component.translatable("slimpatch.message.ledger.no_safe_position"), true);
            return null;
        }
        VillagerCommandHandler.applyCommand(teleported, cmd, VillagerCommandState.FOLLOW, player);
        player.displayClientMessage(Component.translatable("slimpatch.message.ledger.teleported_to_player"), true);
        return teleported;
    }

    /**
     * Home data must be complete, with the flag, position and dimension all set, before anything
     * is loaded. The home chunk is then loaded so the target area exists before teleportToHome
     * runs.
     */
    private static Villager handleSendHome(ServerPlayer player, Villager villager, CommandableVillager commandable) {
        if (!commandable.hasHome() || commandable.getHomePos() == null || commandable.getHomeDimension() == null) {
            player.displayClientMessage(Component.translatable("slimpatch.message.ledger.no_home"), true);
            return null;
        }
        ServerLevel homeLevel = player.serverLevel().getServer().getLevel(commandable.getHomeDimension());
        // A home dimension the server no longer has, or a home chunk that cannot be loaded,
        // reports not_available. It does not report no_home.
        if (homeLevel == null || !ensureChunkLoaded(homeLevel, commandable.getHomePos())) {
            player.displayClientMessage(Component.translatable("slimpatch.message.ledger.not_available"), true);
            return null;
        }
        // A null result means no safe position was found at the home. As with teleport, the
        // returned entity replaces the one passed in.
        Villager teleported = VillagerCommandHandler.teleportToHome(villager, commandable);
        if (teleported == null) {
            player.displayClientMessage(Component.translatable("slimpatch.message.ledger.no_safe_position"), true);
            return null;
        }
        player.displayClientMessage(Component.translatable("slimpatch.message.ledger.sent_home"), true);
        return teleported;
    }

    /**
     * Runs only the actions the Post handler has marked ready, meaning the villager was found on
     * an earlier tick. Each ready entry is removed and its ticket released in this pass, whatever
     * the outcome, so it executes at most once. Entries that are not ready are left for the Post
     * handler.
     */
    @SubscribeEvent
    public static void onServerTickPre(ServerTickEvent.Pre event) {
        if (PENDING_ACTIONS.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<Integer, PendingLedgerAction>> iterator = PENDING_ACTIONS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, PendingLedgerAction> entry = iterator.next();
            PendingLedgerAction pending = entry.getValue();
            // Entries still waiting on a load attempt are skipped here; only the Post handler
            // advances them.
            if (!pending.readyToExecute()) {
                continue;
            }

            ServerPlayer player = event.getServer().getPlayerList().getPlayer(pending.playerUuid());
            // If the requesting player has gone offline, the action is dropped and its chunk
            // ticket is released.
            if (player == null) {
                releasePendingTicket(event.getServer(), pending);
                iterator.remove();
                continue;
            }

            Villager loaded = findLoadedVillager(player, pending.villagerUuid());
            // The villager is looked up again because it might have moved, died or changed owner
            // since it was found. A null lookup also fails here and gets the deferred failure
            // message.
            CommandableVillager commandable = validateControlAction(player, loaded, pending.villagerUuid(), pending.action() == Action.TELEPORT_TO_PLAYER);
            if (commandable == null) {
                player.displayClientMessage(Component.translatable(getDeferredFailureMessageKey(pending.action())), true);
                LOGGER.info("Villager Ledger pending action failed before execute: id={}, action={}, player={}, villagerUuid={}",
                        entry.getKey(), pending.action(), player.getGameProfile().getName(), pending.villagerUuid());
                releasePendingTicket(event.getServer(), pending);
                iterator.remove();
                refresh(player);
                continue;
            }

            // Only the two deferrable actions ever reach this map, so anything that is not
            // teleport is send-home.
            Villager result = pending.action() == Action.TELEPORT_TO_PLAYER
                    ? handleTeleportToPlayer(player, loaded, commandable)
                    : handleSendHome(player, loaded, commandable);
            if (result != null) {
                if (pending.action() == Action.TELEPORT_TO_PLAYER) {
                    LOGGER.info("Villager Ledger deferred teleport completed: player={}, level={}, chunk={}, villagerEntityId={}, villagerUuid={}",
                            player.getGameProfile().getName(), result.level().dimension().location(), result.chunkPosition(), result.getId(), result.getUUID());
                    sendTeleportNotice(player, OpenVillagerLedgerTeleportNoticePacket.NoticeAction.TELEPORT_TO_PLAYER, true);
                    // After a deferred teleport the villager's tracker entry is rebuilt and the
                    // player's chunk tracking updated, and the position is sent to the client in a
                    // debug packet. These steps run only for teleports; send-home does none of
                    // them.
                    retrackTeleportedVillager(result);
                    recomputeTrackingForPlayer(player, result);
                    logDeferredTeleportServerState(player, result, commandable);
                    ModNetworking.sendToClient(new VillagerLedgerDeferredDebugPacket(
                            result.getId(),
                            result.getUUID(),
                            result.level().dimension().location().toString(),
                            result.getX(),
                            result.getY(),
                            result.getZ()
                    ), player);
                } else {
                    sendTeleportNotice(player, OpenVillagerLedgerTeleportNoticePacket.NoticeAction.SEND_HOME, shouldShowSendHomeNotice(player, result));
                }
                FamilyTreeTracker.upsertVillager(player.serverLevel().getServer(), result);
                logVisualStateAfterTeleport(player, result, pending.action().name().toLowerCase(Locale.ROOT));
                LOGGER.info("Villager Ledger final state: action={}, villagerUuid={}, playerDistance={}",
                        pending.action(), pending.villagerUuid(), Math.sqrt(result.distanceToSqr(player)));
            }
            // Refresh, ticket release and removal also run when the handler returned null, for
            // example when no safe position was found.
            refresh(player);
            releasePendingTicket(event.getServer(), pending);
            iterator.remove();
        }
    }

    /**
     * Retry loop for actions that are not yet ready. On each tick it tries to load the villager
     * from the stored snapshot and marks the entry ready when that works. Otherwise it spends one
     * attempt and gives up when none remain. It also drops entries whose player is offline,
     * whether they are ready or not.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (PENDING_ACTIONS.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<Integer, PendingLedgerAction>> iterator = PENDING_ACTIONS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, PendingLedgerAction> entry = iterator.next();
            PendingLedgerAction pending = entry.getValue();
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(pending.playerUuid());
            if (player == null) {
                releasePendingTicket(event.getServer(), pending);
                iterator.remove();
                continue;
            }

            // Ready entries wait for the next Pre tick to execute, so they are not retried again.
            if (pending.readyToExecute()) {
                continue;
            }

            LOGGER.info("Villager Ledger pending action retry: id={}, action={}, player={}, villagerUuid={}, attemptsRemaining={}",
                    entry.getKey(), pending.action(), player.getGameProfile().getName(), pending.villagerUuid(), pending.attemptsRemaining());

            // The stored snapshot is reused, so the search starts at the position captured when
            // the action was queued. Each try may load chunks synchronously.
            Villager loaded = tryLoadVillagerFromSnapshot(event.getServer(), pending.snapshot(), pending.villagerUuid(), player.getUUID(), pending.action() == Action.TELEPORT_TO_PLAYER ? "teleport" : "send_home");
            if (loaded != null) {
                LOGGER.info("Villager Ledger pending action deferred resolved: id={}, action={}, player={}, villagerUuid={}",
                        entry.getKey(), pending.action(), player.getGameProfile().getName(), pending.villagerUuid());
                // A found villager is not acted on here. The entry is swapped for a ready copy
                // with attemptsRemaining -1, and the next Pre tick executes it.
                entry.setValue(pending.ready());
                continue;
            }

            // A new entry starts at 6. Failed tries count it down 6→5→4→3→2→1, and the sixth
            // failure computes 0 and gives up. That makes at most six load attempts, one per tick.
            int remaining = pending.attemptsRemaining() - 1;
            if (remaining <= 0) {
                player.displayClientMessage(Component.translatable(getDeferredFailureMessageKey(pending.action())), true);
                LOGGER.info("Villager Ledger pending action failed after timeout: id={}, action={}, player={}, villagerUuid={}",
                        entry.getKey(), pending.action(), player.getGameProfile().getName(), pending.villagerUuid());
                releasePendingTicket(event.getServer(), pending);
                iterator.remove();
                refresh(player);
                continue;
            }

            // Entries are records, so the count is advanced by replacing the map value through the
            // entry. That is allowed while iterating.
            entry.setValue(pending.withAttemptsRemaining(remaining));
        }
    }

    /**
     * Sets or clears the hidden flag for this player's row. The key is the row UUID from the
     * packet; the villager's historical UUID is used only when no row UUID is given. The villager,
     * which may be null in the snapshot-only case, is returned so that a live one gets upserted.
     */
    private static Villager handleHiddenToggle(ServerPlayer player, Villager villager, UUID rowUuid, boolean hidden) {
        UUID trackedUuid = rowUuid != null ? rowUuid : (villager == null ? null : GraveIdentityResolver.resolveHistoricalUuid(villager));
        if (trackedUuid == null) {
            player.displayClientMessage(Component.translatable("slimpatch.message.ledger.not_available"), true);
            return null;
        }

        VillagerLedgerHiddenSavedData data = VillagerLedgerHiddenSavedData.get(player.serverLevel().getServer());
        data.setHidden(player.getUUID(), trackedUuid, hidden);
        return villager;
    }

    /**
     * Family rows cannot be removed. A live, owned companion is released by resetting its command
     * and deleting its ledger row. A companion known only from a snapshot is marked removed
     * instead. Only the live case returns the villager for the family-tree upsert.
     */
    private static Villager handleRemoveFromLedger(ServerPlayer player, UUID villagerUuid) {
        if (villagerUuid == null) {
            player.displayClientMessage(Component.translatable("slimpatch.message.ledger.remove_failed"), true);
            return null;
        }

        // The family check comes first, so a villager that is both family and companion can never
        // be removed.
        if (isFamilyEntryForPlayer(player, villagerUuid)) {
            player.displayClientMessage(Component.translatable("slimpatch.message.ledger.family_cannot_remove"), true);
            return null;
        }

        Villager villager = resolveVillagerForCompanion(player, villagerUuid);
        // validateCompanionAction can send its own failure message here before the snapshot path
        // below is tried.
        CommandableVillager commandable = villager == null ? null : validateCompanionAction(player, villager);

        VillagerLedgerHiddenSavedData data = VillagerLedgerHiddenSavedData.get(player.serverLevel().getServer());
        if (commandable != null) {
            VillagerCommandHandler.resetCommand(villager, commandable);
            data.removeVillager(player.getUUID(), villagerUuid);
            player.displayClientMessage(Component.translatable("slimpatch.message.ledger.removed"), true);
            return villager;
        }

        // With no live, controllable companion, removal still works from the saved snapshot, as
        // long as the player tracks this villager as a companion.
        if (!hasCompanionSnapshotAccess(player, villagerUuid)) {
            player.displayClientMessage(Component.translatable("slimpatch.message.ledger.remove_failed"), true);
            return null;
        }

        data.markRemoved(player.getUUID(), villagerUuid);
        player.displayClientMessage(Component.translatable("slimpatch.message.ledger.removed"), true);
        return null;
    }

    /**
     * Moves the dragged row before or after the target row within one tab. The dragged UUID must
     * appear in that tab of the freshly built ledger. The row is then made sure to be in the saved
     * order list before it is moved, so rows that only appeared in the built data can still be
     * reordered. A null target UUID is passed through unchanged.
     */
    private static Villager handleReorder(ServerPlayer player, UUID draggedUuid, UUID targetUuid, LedgerTab tab, boolean placeAfter) {
        if (draggedUuid == null || tab == null) {
            return null;
        }

        VillagerLedgerHiddenSavedData data = VillagerLedgerHiddenSavedData.get(player.serverLevel().getServer());
        switch (tab) {
            case COMPANIONS -> {
                if (!containsEntry(VillagerLedgerDataBuilder.build(player).companions(), draggedUuid)) {
                    return null;
                }
                data.ensureCompanionTracked(player.getUUID(), draggedUuid);
                data.moveCompanion(player.getUUID(), draggedUuid, targetUuid, placeAfter);
            }
            case FAMILY -> {
                if (!containsEntry(VillagerLedgerDataBuilder.build(player).family(), draggedUuid)) {
                    return null;
                }
                data.ensureFamilyTracked(player.getUUID(), draggedUuid);
                data.moveFamily(player.getUUID(), draggedUuid, targetUuid, placeAfter);
            }
            case HIDDEN -> {
                if (!containsEntry(VillagerLedgerDataBuilder.build(player).hidden(), draggedUuid)) {
                    return null;
                }
                data.ensureHiddenTracked(player.getUUID(), draggedUuid);
                data.moveHidden(player.getUUID(), draggedUuid, targetUuid, placeAfter);
            }
        }
        // Reordering changes only saved ordering, so there is never a villager to upsert.
        return null;
    }

    /**
     * Tries sources from most to least exact. First comes a live villager, possibly loaded from
     * its snapshot, that the player may locate. Then comes the last seen position in the companion
     * snapshot, and then the death record's grave or last known position. The first source with a
     * usable dimension sends its clickable message; if none has one, the player gets
     * locate_failed.
     */
    private static Villager handleLocate(ServerPlayer player, UUID villagerUuid) {
        Villager villager = resolveVillagerForLocate(player, villagerUuid);
        // A villager that resolves but fails canLocateVillager falls through to the saved-data
        // branches, which run their own access check.
        if (villager != null && canLocateVillager(player, villager, villagerUuid)) {
            int targetX = villager.blockPosition().getX();
            int targetY = villager.blockPosition().getY();
            int targetZ = villager.blockPosition().getZ();
            // Adding 0.5 before flooring rounds to the nearest block: 12.4 becomes 12, and 12.5
            // becomes 13.
            int distance = Mth.floor(player.position().distanceTo(villager.position()) + 0.5D);
            MutableComponent coords = createCoordinatesComponent(
                    villager.level().dimension().location().toString(),
                    targetX,
                    targetY,
                    targetZ
            );
            player.sendSystemMessage(Component.translatable(
                    "slimpatch.message.ledger.located",
                    villager.getDisplayName(),
                    coords,
                    distance
            ));
            return villager;
        }

        // Without companion-snapshot or family access, the saved positions and grave records are
        // not revealed.
        if (!hasLedgerAccess(player, villagerUuid)) {
            player.sendSystemMessage(Component.translatable("slimpatch.message.ledger.locate_failed"));
            return null;
        }

        VillagerLedgerHiddenSavedData ledgerData = VillagerLedgerHiddenSavedData.get(player.serverLevel().getServer());
        VillagerLedgerHiddenSavedData.LedgerVillagerSnapshot companionSnapshot = ledgerData.getCompanionSnapshot(player.getUUID(), villagerUuid);
        // An empty dimension string marks a snapshot with no recorded position, so it is skipped.
        if (companionSnapshot != null && !companionSnapshot.getLastKnownDimension().isEmpty()) {
            int distance = distanceToBlock(player, companionSnapshot.getLastKnownX(), companionSnapshot.getLastKnownY(), companionSnapshot.getLastKnownZ());
            MutableComponent coords = createCoordinatesComponent(
                    companionSnapshot.getLastKnownDimension(),
                    companionSnapshot.getLastKnownX(),
                    companionSnapshot.getLastKnownY(),
                    companionSnapshot.getLastKnownZ()
            );
            player.sendSystemMessage(Component.translatable(
                    "slimpatch.message.ledger.last_seen",
                    Component.literal(companionSnapshot.getDisplayName().isEmpty() ? "Villager" : companionSnapshot.getDisplayName()),
                    coords,
                    distance
            ));
            return null;
        }

        VillagerDeathRecord record = GraveSavedData.get(player.serverLevel().getServer()).getRecordByHistoricalEntityUuid(villagerUuid);
        if (record != null) {
            // A placed grave takes priority over the death position. The message key follows the
            // same choice, so the text says grave when grave coordinates are shown.
            String dimension = record.isGravePlaced() ? record.getGraveDimension() : record.getLastKnownDimension();
            int x = record.isGravePlaced() ? record.getGraveX() : record.getLastKnownX();
            int y = record.isGravePlaced() ? record.getGraveY() : record.getLastKnownY();
            int z = record.isGravePlaced() ? record.getGraveZ() : record.getLastKnownZ();
            if (!dimension.isEmpty()) {
                int distance = distanceToBlock(player, x, y, z);
                MutableComponent coords = createCoordinatesComponent(dimension, x, y, z);
                player.sendSystemMessage(Component.translatable(
                        record.isGravePlaced() ? "slimpatch.message.ledger.grave_located" : "slimpatch.message.ledger.last_seen",
                        Component.literal(record.getDisplayName().isEmpty() ? "Villager" : record.getDisplayName()),
                        coords,
                        distance
                ));
                return null;
            }
        }

        player.sendSystemMessage(Component.translatable("slimpatch.message.ledger.locate_failed"));
        return null;
    }

    /**
     * The owner of a following or staying companion may always locate it. Otherwise the UUID must
     * be one of the player's family entries. Both paths match what validateControlAction accepts,
     * without the protected-action check.
     */
    private static boolean canLocateVillager(ServerPlayer player, Villager villager, UUID targetVillagerUuid) {
        if (villager instanceof CommandableVillager commandable
                && player.getUUID().equals(commandable.getCommandOwnerUuid())) {
            VillagerCommandState state = commandable.getCommandState();
            if (state == VillagerCommandState.FOLLOW || state == VillagerCommandState.STAY) {
                return true;
            }
        }
        return isFamilyEntryForPlayer(player, targetVillagerUuid);
    }

    /**
     * Rebuilds the player's full ledger data on every call and scans its family list for the UUID.
     * A null UUID is never family.
     */
    private static boolean isFamilyEntryForPlayer(ServerPlayer player, UUID targetVillagerUuid) {
        if (targetVillagerUuid == null) {
            return false;
        }
        for (VillagerLedgerEntryPayload family : VillagerLedgerDataBuilder.build(player).family()) {
            if (targetVillagerUuid.equals(family.getNode().getUuid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The caller must pass a non-null UUID, because equals is called on it. handleReorder checks
     * for null before calling this.
     */
    private static boolean containsEntry(List<VillagerLedgerEntryPayload> entries, UUID targetVillagerUuid) {
        for (VillagerLedgerEntryPayload entry : entries) {
            if (targetVillagerUuid.equals(entry.getNode().getUuid())) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasCompanionSnapshotAccess(ServerPlayer player, UUID villagerUuid) {
        VillagerLedgerHiddenSavedData ledgerData = VillagerLedgerHiddenSavedData.get(player.serverLevel().getServer());
        return ledgerData.isTrackedCompanion(player.getUUID(), villagerUuid);
    }

    /**
     * A null UUID fails before any saved data is read.
     */
    private static boolean hasLedgerAccess(ServerPlayer player, UUID villagerUuid) {
        return villagerUuid != null
                && (hasCompanionSnapshotAccess(player, villagerUuid) || isFamilyEntryForPlayer(player, villagerUuid));
    }

    /**
     * Checks loaded entities first, matching by historical UUID. An unloaded villager is loaded
     * from its snapshot only when the player tracks it as a companion.
     */
    private static Villager resolveVillagerForCompanion(ServerPlayer player, UUID villagerUuid) {
        Villager loaded = findLoadedVillager(player, villagerUuid);
        if (loaded != null) {
            return loaded;
        }

        if (!hasCompanionSnapshotAccess(player, villagerUuid)) {
            return null;
        }

        return tryLoadVillagerFromSnapshot(player.serverLevel().getServer(), resolveSnapshot(player, villagerUuid), villagerUuid, player.getUUID(), "companion");
    }

    /**
     * Tries the companion path first, then allows family entries. For family entries,
     * resolveSnapshot may create a companion snapshot from family-tree data before the load
     * attempt. A companion that fails to load is looked up again here if it is also family.
     */
    private static Villager resolveVillagerForControl(ServerPlayer player, UUID villagerUuid) {
        Villager companion = resolveVillagerForCompanion(player, villagerUuid);
        if (companion != null) {
            return companion;
        }

        if (!isFamilyEntryForPlayer(player, villagerUuid)) {
            return null;
        }

        return tryLoadVillagerFromSnapshot(player.serverLevel().getServer(), resolveSnapshot(player, villagerUuid), villagerUuid, player.getUUID(), "control");
    }

    /**
     * Like the companion resolver, but any ledger access, companion or family, allows loading an
     * unloaded villager.
     */
    private static Villager resolveVillagerForLocate(ServerPlayer player, UUID villagerUuid) {
        Villager loaded = findLoadedVillager(player, villagerUuid);
        if (loaded != null) {
            return loaded;
        }

        if (!hasLedgerAccess(player, villagerUuid)) {
            return null;
        }

        return tryLoadVillagerFromSnapshot(player.serverLevel().getServer(), resolveSnapshot(player, villagerUuid), villagerUuid, player.getUUID(), "locate");
    }

    /**
     * Finds a villager by ledger UUID, loading chunks near its last known position when needed.
     * Position comes from the ledger snapshot when that names an existing dimension, otherwise
     * from the family-tree snapshot. It tries a direct entity lookup first, then loads the
     * surrounding chunks one by one, checking both by entity UUID and by historical UUID. Returns
     * null when no position is known or nothing matches.
     */
    private static Villager tryLoadVillagerFromSnapshot(MinecraftServer server, VillagerLedgerHiddenSavedData.LedgerVillagerSnapshot snapshot, UUID villagerUuid, UUID playerUuid, String operation) {
        ServerLevel level = null;
        BlockPos pos = null;
        // The UUID as requested is kept for log lines, because villagerUuid may be replaced below.
        UUID requestedVillagerUuid = villagerUuid;

        // An unparseable dimension or a level the server does not have leaves level null, which
        // triggers the family-tree fallback.
        if (snapshot != null && !snapshot.getLastKnownDimension().isEmpty()) {
            ResourceLocation dimensionId = ResourceLocation.tryParse(snapshot.getLastKnownDimension());
            if (dimensionId != null) {
                level = server.getLevel(ResourceKey.create(Registries.DIMENSION, dimensionId));
                pos = new BlockPos(snapshot.getLastKnownX(), snapshot.getLastKnownY(), snapshot.getLastKnownZ());
            }
        }

        LOGGER.info("Villager Ledger {} unloaded resolve start: player={}, villagerUuid={}, snapshotDimension={}, snapshotPos={}",
                operation,
                playerUuid,
                requestedVillagerUuid,
                snapshot == null ? "null" : snapshot.getLastKnownDimension(),
                snapshot == null ? "null" : snapshot.getLastKnownX() + "," + snapshot.getLastKnownY() + "," + snapshot.getLastKnownZ());

        if (level == null) {
            VillagerDeathRecord record = GraveSavedData.get(server).getRecordByHistoricalEntityUuid(villagerUuid);
            // For a restored villager, the search continues with the record's historical UUID.
            // That UUID is used for the family-tree lookup, the entity lookups and the snapshot
            // sync.
            if (record != null && record.getState() == VillagerDeathRecordState.RESTORED && record.getRestoredLivingUuid() != null) {
                villagerUuid = record.getHistoricalEntityUuid();
            }

            FamilyTreeSavedData familyData = FamilyTreeSavedData.get(server);
            FamilyTreeVillagerSnapshot familySnapshot = familyData.getVillager(villagerUuid);
            if (familySnapshot != null && !familySnapshot.getLastKnownDimension().isEmpty()) {
                ResourceLocation dimensionId = ResourceLocation.tryParse(familySnapshot.getLastKnownDimension());
                if (dimensionId != null) {
                    level = server.getLevel(ResourceKey.create(Registries.DIMENSION, dimensionId));
                    pos = new BlockPos(familySnapshot.getLastKnownX(), familySnapshot.getLastKnownY(), familySnapshot.getLastKnownZ());
                }
            }
        }

        // Both the ledger snapshot and the family-tree snapshot lacked a usable dimension, so
        // there is nowhere to search.
        if (level == null || pos == null) {
            LOGGER.info("Villager Ledger {} unloaded resolve failed: player={}, villagerUuid={}, reason=no dimension or position",
                    operation, playerUuid, requestedVillagerUuid);
            return null;
        }

        LOGGER.info("Villager Ledger {} unloaded resolve target: player={}, villagerUuid={}, dimension={}, chunk={}, blockPos={}",
                operation,
                playerUuid,
                requestedVillagerUuid,
                level.dimension().location(),
                new ChunkPos(pos),
                pos);

        // The villager may already be loaded, for example in a chunk held by a ticket. If so, no
        // chunk is loaded, and the snapshot is not re-synced on this path.
        Entity directLoaded = level.getEntity(villagerUuid);
        if (directLoaded instanceof Villager villager && (villager instanceof MaleVillagerEntity || villager instanceof FemaleVillagerEntity)) {
            LOGGER.info("Villager Ledger {} unloaded resolve success before chunk load: player={}, villagerUuid={}, entityUuid={}",
                    operation, playerUuid, requestedVillagerUuid, villager.getUUID());
            return villager;
        }

        LOGGER.info("Villager Ledger {} unloaded resolve direct lookup miss before chunk load: player={}, villagerUuid={}",
                operation, playerUuid, requestedVillagerUuid);

        ChunkPos centerPos = new ChunkPos(pos);
        int radius = 1;
        // Radius 0 loads the center chunk; radius 1 then covers the 3×3 square around it,
        // revisiting the center. That is ten loads and nine distinct chunks at most.
        for (int searchRadius = 0; searchRadius <= radius; searchRadius++) {
            for (int chunkX = centerPos.x - searchRadius; chunkX <= centerPos.x + searchRadius; chunkX++) {
                for (int chunkZ = centerPos.z - searchRadius; chunkZ <= centerPos.z + searchRadius; chunkZ++) {
                    // The final true makes the call load, or generate, the chunk synchronously on
                    // the server thread, so each step can stall the tick.
                    ChunkAccess loadedChunk = level.getChunkSource().getChunk(chunkX, chunkZ, ChunkStatus.FULL, true);
                    LOGGER.info("Villager Ledger {} unloaded resolve chunk load: player={}, villagerUuid={}, chunk={}, loaded={}",
                            operation, playerUuid, requestedVillagerUuid, new ChunkPos(chunkX, chunkZ), loadedChunk != null);

                    directLoaded = level.getEntity(villagerUuid);
                    if (directLoaded instanceof Villager directVillager
                            && (directVillager instanceof MaleVillagerEntity || directVillager instanceof FemaleVillagerEntity)) {
                        LOGGER.info("Villager Ledger {} unloaded resolve success after chunk load: player={}, villagerUuid={}, entityUuid={}, foundChunk={}",
                                operation, playerUuid, requestedVillagerUuid, directVillager.getUUID(), new ChunkPos(chunkX, chunkZ));
                        syncResolvedSnapshot(server, playerUuid, villagerUuid, directVillager);
                        return directVillager;
                    }

                    // The box spans the whole chunk column. Shifting by 4 multiplies by 16: chunk
                    // x = 3 gives block x 48 to 64, and chunk x = -2 gives -32 to -16.
                    AABB area = new AABB(
                            chunkX << 4,
                            level.getMinBuildHeight(),
                            chunkZ << 4,
                            (chunkX << 4) + 16,
                            level.getMaxBuildHeight(),
                            (chunkZ << 4) + 16
                    );
                    List<Villager> nearby = level.getEntitiesOfClass(
                            Villager.class,
                            area,
                            candidate -> candidate instanceof MaleVillagerEntity || candidate instanceof FemaleVillagerEntity
                    );
                    if (!nearby.isEmpty()) {
                        LOGGER.info("Villager Ledger {} unloaded resolve nearby search: player={}, villagerUuid={}, chunk={}, candidates={}",
                                operation, playerUuid, requestedVillagerUuid, new ChunkPos(chunkX, chunkZ), nearby.size());
                    }
                    // The historical UUID is compared, so a villager whose entity UUID differs
                    // from its ledger UUID is still found.
                    for (Villager villager : nearby) {
                        if (villagerUuid.equals(GraveIdentityResolver.resolveHistoricalUuid(villager))) {
                            LOGGER.info("Villager Ledger {} unloaded resolve success in nearby search: player={}, villagerUuid={}, entityUuid={}, foundChunk={}",
                                    operation, playerUuid, requestedVillagerUuid, villager.getUUID(), new ChunkPos(chunkX, chunkZ));
                            // The ledger snapshot is refreshed with the live villager's state, so
                            // the next search starts at its real position.
                            syncResolvedSnapshot(server, playerUuid, villagerUuid, villager);
                            return villager;
                        }
                    }
                }
            }
        }

        LOGGER.info("Villager Ledger {} unloaded resolve failed: player={}, villagerUuid={}, reason=entity not found after limited chunk search",
                operation, playerUuid, requestedVillagerUuid);
        return null;
    }

    /**
     * Prefers the player's companion snapshot. If there is none, it copies the family-tree
     * snapshot into a new companion snapshot with command state NONE and returns the stored
     * result. This writes ledger saved data as a side effect. It returns null only when neither
     * source knows the UUID.
     */
    private static VillagerLedgerHiddenSavedData.LedgerVillagerSnapshot resolveSnapshot(ServerPlayer player, UUID villagerUuid) {
        VillagerLedgerHiddenSavedData ledgerData = VillagerLedgerHiddenSavedData.get(player.serverLevel().getServer());
        VillagerLedgerHiddenSavedData.LedgerVillagerSnapshot companionSnapshot = ledgerData.getCompanionSnapshot(player.getUUID(), villagerUuid);
        if (companionSnapshot != null) {
            return companionSnapshot;
        }

        FamilyTreeSavedData familyData = FamilyTreeSavedData.get(player.serverLevel().getServer());
        FamilyTreeVillagerSnapshot familySnapshot = familyData.getVillager(villagerUuid);
        if (familySnapshot == null) {
            return null;
        }

        ledgerData.upsertCompanionSnapshot(player.getUUID(), villagerUuid, familySnapshot, VillagerCommandState.NONE);
        return ledgerData.getCompanionSnapshot(player.getUUID(), villagerUuid);
    }

    /**
     * Null arguments and non-commandable villagers are ignored, because the snapshot upsert needs
     * the commandable state.
     */
    private static void syncResolvedSnapshot(MinecraftServer server, UUID playerUuid, UUID villagerUuid, Villager villager) {
        if (server == null || playerUuid == null || villagerUuid == null || villager == null) {
            return;
        }

        if (!(villager instanceof CommandableVillager commandable)) {
            return;
        }

        VillagerLedgerHiddenSavedData.get(server).upsertCompanionSnapshot(playerUuid, villagerUuid, villager, commandable);
    }

    private static void logUnloadedFailure(String operation, ServerPlayer player, UUID villagerUuid, String reason) {
        LOGGER.info("Villager Ledger {} failed: player={}({}), villagerUuid={}, reason={}",
                operation, player.getGameProfile().getName(), player.getUUID(), villagerUuid, reason);
    }

    /**
     * Queues a teleport or send-home only after these checks pass: ledger access, a snapshot with
     * a parseable dimension, a level that exists, and a home position in the snapshot for
     * send-home. Each refusal messages the player. A region ticket then keeps the villager's last
     * known chunk loaded while the tick handlers retry.
     */
    private static void queueDeferredAction(ServerPlayer player, UUID villagerUuid, Action action) {
        if (!hasLedgerAccess(player, villagerUuid)) {
            player.displayClientMessage(Component.translatable(getDeferredFailureMessageKey(action)), true);
            logUnloadedFailure(action == Action.TELEPORT_TO_PLAYER ? "teleport" : "send_home", player, villagerUuid, "villager is not a companion or family entry");
            return;
        }

        VillagerLedgerHiddenSavedData.LedgerVillagerSnapshot snapshot = resolveSnapshot(player, villagerUuid);
        if (snapshot == null || snapshot.getLastKnownDimension().isEmpty()) {
            player.displayClientMessage(Component.translatable(getDeferredFailureMessageKey(action)), true);
            logUnloadedFailure(action == Action.TELEPORT_TO_PLAYER ? "teleport" : "send_home", player, villagerUuid, "no snapshot or dimension for deferred resolve");
            return;
        }

        // The home check uses the snapshot's home position, since the live villager is not
        // available. This refusal is not logged.
        if (action == Action.SEND_HOME && snapshot.getHomePos() == null) {
            player.displayClientMessage(Component.translatable("slimpatch.message.ledger.no_home"), true);
            return;
        }

        ResourceLocation dimensionId = ResourceLocation.tryParse(snapshot.getLastKnownDimension());
        if (dimensionId == null) {
            player.displayClientMessage(Component.translatable(getDeferredFailureMessageKey(action)), true);
            logUnloadedFailure(action == Action.TELEPORT_TO_PLAYER ? "teleport" : "send_home", player, villagerUuid, "invalid snapshot dimension for deferred resolve");
            return;
        }

        ServerLevel level = player.serverLevel().getServer().getLevel(ResourceKey.create(Registries.DIMENSION, dimensionId));
        if (level == null) {
            player.displayClientMessage(Component.translatable(getDeferredFailureMessageKey(action)), true);
            logUnloadedFailure(action == Action.TELEPORT_TO_PLAYER ? "teleport" : "send_home", player, villagerUuid, "snapshot dimension does not exist for deferred resolve");
            return;
        }

        // The same id is the map key and the ticket value. releasePendingTicket must pass it back
        // unchanged to remove this exact ticket.
        int ticketId = nextPendingActionId++;
        ChunkPos chunkPos = new ChunkPos(new BlockPos(snapshot.getLastKnownX(), snapshot.getLastKnownY(), snapshot.getLastKnownZ()));
        // A POST_TELEPORT region ticket with distance 1, centered on the chunk of the snapshot's
        // last known position.
        level.getChunkSource().addRegionTicket(TicketType.POST_TELEPORT, chunkPos, 1, ticketId);

        // Six tries are allowed; the Post tick handler counts them down.
        PENDING_ACTIONS.put(ticketId, new PendingLedgerAction(player.getUUID(), villagerUuid, action, snapshot, 6, ticketId));
        LOGGER.info("Villager Ledger pending action queued: id={}, action={}, player={}, villagerUuid={}, dimension={}, chunk={}",
                ticketId, action, player.getGameProfile().getName(), villagerUuid, snapshot.getLastKnownDimension(), chunkPos);
    }

    /**
     * Works out the ticket's chunk from the same stored snapshot used when it was added, so the
     * arguments match. A dimension that no longer parses or resolves leaves the ticket in place.
     */
    private static void releasePendingTicket(MinecraftServer server, PendingLedgerAction pending) {
        ResourceLocation dimensionId = ResourceLocation.tryParse(pending.snapshot().getLastKnownDimension());
        if (dimensionId == null) {
            return;
        }

        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, dimensionId));
        if (level == null) {
            return;
        }

        ChunkPos chunkPos = new ChunkPos(new BlockPos(pending.snapshot().getLastKnownX(), pending.snapshot().getLastKnownY(), pending.snapshot().getLastKnownZ()));
        level.getChunkSource().removeRegionTicket(TicketType.POST_TELEPORT, chunkPos, 1, pending.ticketId());
    }

    private static void logVisualStateAfterTeleport(ServerPlayer player, Villager villager, String action) {
        LOGGER.info(
                "Villager Ledger visual state after teleport: action={}, entityId={}, uuid={}, type={}, level={}, pos={},{},{}, bb={}, alive={}, removed={}, invisible={}, invisibleToPlayer={}, noPhysics={}, passenger={}, passengers={}, pose={}, customName={}",
                action,
                villager.getId(),
                villager.getUUID(),
                villager.getType(),
                villager.level().dimension().location(),
                villager.getX(), villager.getY(), villager.getZ(),
                villager.getBoundingBox(),
                villager.isAlive(),
                villager.isRemoved(),
                villager.isInvisible(),
                villager.isInvisibleTo(player),
                villager.noPhysics,
                villager.isPassenger(),
                villager.getPassengers().size(),
                villager.getPose(),
                villager.getCustomName() == null ? "null" : villager.getCustomName().getString()
        );
    }

    /**
     * On a failed deferred action, teleport reports not_available and send-home reports
     * too_far_home.
     */
    private static String getDeferredFailureMessageKey(Action action) {
        return action == Action.TELEPORT_TO_PLAYER
                ? "slimpatch.message.ledger.not_available"
                : "slimpatch.message.ledger.too_far_home";
    }

    /**
     * Skipped for a player already removed from the world. The chunk map's move step is re-run for
     * the player so its view of tracked chunks and entities is brought up to date after the
     * villager arrives nearby.
     */
    private static void recomputeTrackingForPlayer(ServerPlayer player, Villager villager) {
        if (player.isRemoved()) {
            return;
        }
        player.serverLevel().getChunkSource().move(player);
        LOGGER.info("Villager Ledger tracking recomputation executed: player={}, level={}, chunk={}, villagerEntityId={}, villagerUuid={}",
                player.getGameProfile().getName(), villager.level().dimension().location(), villager.chunkPosition(), villager.getId(), villager.getUUID());
    }

    /**
     * The cast holds because this runs only in server tick handlers on server-side entities.
     */
    private static void retrackTeleportedVillager(Villager villager) {
        ServerLevel level = (ServerLevel) villager.level();
        // Removing and re-adding the entity on the chunk source rebuilds its tracked entry, so
        // players watching it are sent the entity again at its new position.
        level.getChunkSource().removeEntity(villager);
        level.getChunkSource().addEntity(villager);
        LOGGER.info("Villager Ledger tracking refresh executed: level={}, chunk={}, villagerEntityId={}, villagerUuid={}",
                level.dimension().location(), villager.chunkPosition(), villager.getId(), villager.getUUID());
    }

    /**
     * True when the player is among the players the chunk map lists for the villager's current
     * chunk, passing false for the boundary-only flag. A non-server level gives false.
     */
    private static boolean shouldShowSendHomeNotice(ServerPlayer player, Villager villager) {
        if (!(villager.level() instanceof ServerLevel level)) {
            return false;
        }
        return level.getChunkSource().chunkMap.getPlayers(villager.chunkPosition(), false).contains(player);
    }

    /**
     * Sends an up-to-date ledger first, then the notice packet. The risky flag is passed straight
     * through to the client.
     */
    private static void sendTeleportNotice(ServerPlayer player, OpenVillagerLedgerTeleportNoticePacket.NoticeAction action, boolean risky) {
        // The ledger gets its data first: while the notice covers it, the later refresh is dropped.
        refresh(player);
        ModNetworking.sendToClient(new OpenVillagerLedgerTeleportNoticePacket(action, risky), player);
    }

    private static void logDeferredTeleportServerState(ServerPlayer player, Villager villager, CommandableVillager commandable) {
        LOGGER.info(
                "Villager Ledger deferred debug server: player={}, entityId={}, uuid={}, type={}, level={}, pos={},{},{}, alive={}, removed={}, invisible={}, bb={}, commandState={}, homePos={}, homeDimension={}",
                player.getGameProfile().getName(),
                villager.getId(),
                villager.getUUID(),
                villager.getType(),
                villager.level().dimension().location(),
                villager.getX(), villager.getY(), villager.getZ(),
                villager.isAlive(),
                villager.isRemoved(),
                villager.isInvisible(),
                villager.getBoundingBox(),
                commandable.getCommandState(),
                commandable.getHomePos(),
                commandable.getHomeDimension() == null ? "null" : commandable.getHomeDimension().location()
        );
    }

    /**
     * Loads the chunk at FULL status with load enabled, and reports whether a chunk came back.
     */
    private static boolean ensureChunkLoaded(ServerLevel level, BlockPos pos) {
        ChunkPos chunkPos = new ChunkPos(pos);
        return level.getChunkSource().getChunk(chunkPos.x, chunkPos.z, ChunkStatus.FULL, true) != null;
    }

    /**
     * Scans every entity in every level, so cost grows with the server's entity count. It matches
     * on historical UUID rather than entity UUID, and only the two mod villager classes count. The
     * UUID must be non-null.
     */
    private static Villager findLoadedVillager(ServerPlayer player, UUID villagerUuid) {
        for (ServerLevel level : player.serverLevel().getServer().getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (!(entity instanceof Villager villager) || !(villager instanceof MaleVillagerEntity || villager instanceof FemaleVillagerEntity)) {
                    continue;
                }
                UUID effectiveUuid = GraveIdentityResolver.resolveHistoricalUuid(villager);
                if (villagerUuid.equals(effectiveUuid)) {
                    return villager;
                }
            }
        }
        return null;
    }

    private static void refresh(ServerPlayer player) {
        // Rebuilds the player's ledger data from scratch and sends all of it.
        ModNetworking.sendToClient(new VillagerLedgerDataPacket(VillagerLedgerDataBuilder.build(player), false), player);
    }

    private static MutableComponent createCoordinatesComponent(String dimensionId, int x, int y, int z) {
        return Component.literal("[" + x + ", " + y + ", " + z + "]")
                .withStyle(style -> style
                        .withColor(ChatFormatting.GREEN)
                        .withClickEvent(new ClickEvent(
                                ClickEvent.Action.RUN_COMMAND,
                                "/execute in " + dimensionId + " run tp @s " + x + " " + y + " " + z
                        ))
                        .withHoverEvent(new HoverEvent(
                                HoverEvent.Action.SHOW_TEXT,
                                Component.translatable("slimpatch.message.ledger.click_to_teleport")
                        )));
    }

    /**
     * Full 3D distance to the block, centred horizontally, rounded to the nearest block.
     */
    private static int distanceToBlock(ServerPlayer player, int x, int y, int z) {
        // Example: player at (0, 64, 0) and block (3, 68, 0) give the target (3.5, 68, 0.5). The
        // distance is √(12.25 + 16 + 0.25) ≈ 5.34, and floor(5.84) gives 5.
        return Mth.floor(player.position().distanceTo(new Vec3(x + 0.5D, y, z + 0.5D)) + 0.5D);
    }

    /**
     * One queued deferred action. attemptsRemaining doubles as a state: a positive value is the
     * number of load tries left, and -1 means the villager was found and the action should run on
     * the next Pre tick. The snapshot fixes the chunk used both for searching and for releasing
     * the ticket.
     */
    private record PendingLedgerAction(
            UUID playerUuid,
            UUID villagerUuid,
            Action action,
            VillagerLedgerHiddenSavedData.LedgerVillagerSnapshot snapshot,
            int attemptsRemaining,
            int ticketId
    ) {
        /**
         * Any negative count means ready; ready() always sets -1.
         */
        private boolean readyToExecute() {
            return this.attemptsRemaining < 0;
        }

        /**
         * Returns a copy that differs only in attemptsRemaining, because records are immutable.
         * The caller must store the copy back into the map.
         */
        private PendingLedgerAction ready() {
            return new PendingLedgerAction(this.playerUuid, this.villagerUuid, this.action, this.snapshot, -1, this.ticketId);
        }

        /**
         * Returns a copy with the new count, so the tick handler can store the reduced attempts
         * without changing the other fields.
         */
        private PendingLedgerAction withAttemptsRemaining(int attemptsRemaining) {
            return new PendingLedgerAction(this.playerUuid, this.villagerUuid, this.action, this.snapshot, attemptsRemaining, this.ticketId);
        }
    }
}
