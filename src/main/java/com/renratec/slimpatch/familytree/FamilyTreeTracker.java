package com.renratec.slimpatch.familytree;

import com.renratec.slimpatch.entity.AbstractRomanceVillagerEntity;
import com.renratec.slimpatch.entity.FamilyVillager;
import com.renratec.slimpatch.entity.FemaleVillagerEntity;
import com.renratec.slimpatch.graves.GraveIdentityResolver;
import com.renratec.slimpatch.network.FamilyTreeDataPacket;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.npc.Villager;

/**
 * Keeps the family tree's snapshots in step with live villagers. Snapshots are keyed by
 * historical UUID, so a resurrected villager updates the record it had before death.
 */
public final class FamilyTreeTracker {
    /** A tree stops growing at this many villagers and is then marked truncated. */
    private static final int MAX_TREE_VILLAGERS = 64;

    private FamilyTreeTracker() {
    }

    /**
     * Creates or refreshes the villager's snapshot from the live entity, including its last
     * known position, so an unloaded villager can be found again later.
     */
    public static void upsertVillager(MinecraftServer server, Villager villager) {
        FamilyTreeSavedData data = FamilyTreeSavedData.get(server);
        // Snapshots are keyed by the historical UUID rather than the entity's current one, so a
        // resurrected villager reuses the record it had before death.
        UUID villagerUuid = GraveIdentityResolver.resolveHistoricalUuid(villager);
        // The first sighting creates the snapshot. Each later call overwrites its fields from the
        // live entity.
        FamilyTreeVillagerSnapshot snapshot = data.getOrCreate(villagerUuid);
        snapshot.name = villager.getName().getString();
        // Any villager that is not a FemaleVillagerEntity is recorded as "male", plain villagers
        // included.
        snapshot.gender = villager instanceof FemaleVillagerEntity ? "female" : "male";
        snapshot.alive = villager.isAlive();
        snapshot.lastKnownDimension = villager.level().dimension().location().toString();
        snapshot.lastKnownX = villager.blockPosition().getX();
        snapshot.lastKnownY = villager.blockPosition().getY();
        snapshot.lastKnownZ = villager.blockPosition().getZ();
        // Only romance villagers carry family and skin data. For other villagers these fields keep
        // their previous values, or the defaults on a new snapshot.
        if (villager instanceof AbstractRomanceVillagerEntity romance) {
            snapshot.ageStage = romance.getAgeStage();
            snapshot.bornFromFamilySystem = romance.isBornFromFamilySystem();
            snapshot.spousePlayerUuid = romance.getSpousePlayerUuid();
            snapshot.spousePlayerName = romance.getSpousePlayerName();
            snapshot.parentPlayerUuid = romance.getParentPlayerUuid();
            snapshot.parentPlayerName = romance.getParentPlayerName();
            // Links to other villagers are stored as historical UUIDs too, so they match snapshot keys.
            snapshot.spouseVillagerUuid = GraveIdentityResolver.resolveHistoricalUuid(server, romance.getSpouseVillagerUuid());
            snapshot.parentVillagerUuid = GraveIdentityResolver.resolveHistoricalUuid(server, romance.getParentVillagerUuid());
            snapshot.parentVillager2Uuid = GraveIdentityResolver.resolveHistoricalUuid(server, romance.getParentVillager2Uuid());
            snapshot.skinIndex = romance.getSkinIndex();
            snapshot.savedSkinInput = romance.getSavedSkinInput();
            snapshot.skinResourcePath = romance.getCustomSkinPath();
            // The custom-skin flag comes from the saved skin input, not from the resource path. A
            // villager can have a resource path and still not count as custom.
            snapshot.hasCustomSkin = !snapshot.savedSkinInput.isEmpty();
        }
        // Child links live on the parent's snapshot. They are added from both sides, so it does
        // not matter whether parent or child was seen first.
        for (FamilyTreeVillagerSnapshot other : data.getVillagers()) {
            // childVillagerUuids is a set, so repeated upserts of the same pair add no duplicates.
            if (other.isChildOf(villagerUuid)) {
                snapshot.childVillagerUuids.add(other.villagerUuid);
            }
            if (snapshot.isChildOf(other.villagerUuid)) {
                other.childVillagerUuids.add(villagerUuid);
            }
        }
        // Without this the changed snapshots would not be written on the next save.
        data.setDirty();
    }

    /**
     * This also runs while a villager is loaded from disk or generated with the world, before it
     * is in a level, so it only updates a snapshot that already exists. World generation runs
     * off the server thread, where the saved data must not be touched at all.
     */
    public static void onVillagerAgeStageChanged(MinecraftServer server, Villager villager) {
        // The family-villager check also gives access to getAgeStage, which plain villagers lack.
        if (!server.isSameThread() || !(villager instanceof FamilyVillager familyVillager)) {
            return;
        }
        FamilyTreeSavedData data = FamilyTreeSavedData.get(server);
        FamilyTreeVillagerSnapshot snapshot = data.getVillager(GraveIdentityResolver.resolveHistoricalUuid(villager));
        if (snapshot != null) {
            snapshot.ageStage = familyVillager.getAgeStage();
            data.setDirty();
        }
    }

    /** The entity already holds the new spouse when this runs, so a refresh records it. */
    public static void onMarriageToPlayer(MinecraftServer server, Villager villager, UUID playerUuid, String playerName) {
        upsertVillager(server, villager);
    }

    /** The entity's spouse is already cleared when this runs, so a refresh records the divorce. */
    public static void onDivorceFromPlayer(MinecraftServer server, Villager villager, UUID playerUuid, String playerName) {
        upsertVillager(server, villager);
    }

    /**
     * The family around one villager: every villager reachable through parent, child and spouse
     * links, up to MAX_TREE_VILLAGERS, plus the players they are married to or children of.
     * Edges only join nodes that made it into the tree.
     */
    public static FamilyTreeDataPacket buildTree(MinecraftServer server, UUID rootVillagerUuid) {
        FamilyTreeSavedData data = FamilyTreeSavedData.get(server);
        Map<UUID, FamilyTreeVillagerSnapshot> members = new LinkedHashMap<>();
        // Ids go into seen when they are queued, not when they are visited. Each villager is
        // queued once, even though spouses list each other and parents and children link both
        // ways.
        Set<UUID> seen = new LinkedHashSet<>(List.of(rootVillagerUuid));
        Deque<UUID> queue = new ArrayDeque<>(seen);
        boolean truncated = false;
        while (!queue.isEmpty()) {
            // Ids with no snapshot are skipped and do not count toward the limit.
            FamilyTreeVillagerSnapshot snapshot = data.getVillager(queue.removeFirst());
            if (snapshot == null) {
                continue;
            }
            // The limit is checked only after a real snapshot is found. A family of exactly 64 is
            // therefore not marked truncated; only a 65th existing relative sets the flag.
            if (members.size() == MAX_TREE_VILLAGERS) {
                truncated = true;
                break;
            }
            members.put(snapshot.villagerUuid, snapshot);
            // The walk is breadth-first, so nearer relatives are taken before distant ones and
            // truncation drops the farthest.
            List<UUID> relatives = new ArrayList<>(snapshot.childVillagerUuids);
            relatives.add(snapshot.parentVillagerUuid);
            relatives.add(snapshot.parentVillager2Uuid);
            relatives.add(snapshot.spouseVillagerUuid);
            for (UUID relative : relatives) {
                if (relative != null && seen.add(relative)) {
                    queue.addLast(relative);
                }
            }
        }

        // Villager nodes are added before any player node, so they come first in the packet's node
        // list.
        Map<String, FamilyTreeNodePayload> nodes = new LinkedHashMap<>();
        List<FamilyTreeEdgePayload> edges = new ArrayList<>();
        for (FamilyTreeVillagerSnapshot snapshot : members.values()) {
            nodes.put(villagerNodeId(snapshot.villagerUuid), villagerNode(snapshot, rootVillagerUuid));
        }
        for (FamilyTreeVillagerSnapshot snapshot : members.values()) {
            String nodeId = villagerNodeId(snapshot.villagerUuid);
            for (UUID parent : new UUID[] {snapshot.parentVillagerUuid, snapshot.parentVillager2Uuid}) {
                // containsKey(null) is false here, so a missing parent link adds no edge.
                if (members.containsKey(parent)) {
                    edges.add(new FamilyTreeEdgePayload(villagerNodeId(parent), nodeId, FamilyTreeEdgePayload.EdgeType.PARENT));
                }
            }
            // A couple of villagers lists each other, so only one side adds the edge.
            UUID spouse = snapshot.spouseVillagerUuid;
            // A null spouse fails containsKey before compareTo is reached.
            if (members.containsKey(spouse) && snapshot.villagerUuid.compareTo(spouse) < 0) {
                edges.add(new FamilyTreeEdgePayload(nodeId, villagerNodeId(spouse), FamilyTreeEdgePayload.EdgeType.SPOUSE));
            }
            // Player nodes are not counted against MAX_TREE_VILLAGERS. They are added for every
            // member whatever the limit.
            if (snapshot.parentPlayerUuid != null) {
                edges.add(new FamilyTreeEdgePayload(playerNode(nodes, snapshot.parentPlayerUuid, snapshot.parentPlayerName), nodeId,
                        FamilyTreeEdgePayload.EdgeType.PARENT));
            }
            if (snapshot.spousePlayerUuid != null) {
                edges.add(new FamilyTreeEdgePayload(playerNode(nodes, snapshot.spousePlayerUuid, snapshot.spousePlayerName), nodeId,
                        FamilyTreeEdgePayload.EdgeType.SPOUSE));
            }
        }
        return new FamilyTreeDataPacket(rootVillagerUuid, new ArrayList<>(nodes.values()), edges, truncated);
    }

    /**
     * The prefix keeps villager and player ids apart in the shared node map.
     */
    private static String villagerNodeId(UUID villagerUuid) {
        return "villager:" + villagerUuid;
    }

    /** The portrait type follows the same rules as the ledger's, so a villager looks the same in both. */
    private static FamilyTreeNodePayload villagerNode(FamilyTreeVillagerSnapshot snapshot, UUID rootVillagerUuid) {
        // A custom skin takes precedence over a resource path. The default portrait is used only
        // when both are absent.
        FamilyTreePortraitPayload.PortraitType portraitType = snapshot.hasCustomSkin
                ? FamilyTreePortraitPayload.PortraitType.VILLAGER_CUSTOM_PNG
                : snapshot.skinResourcePath.isEmpty()
                        ? FamilyTreePortraitPayload.PortraitType.VILLAGER_DEFAULT
                        : FamilyTreePortraitPayload.PortraitType.VILLAGER_RESOURCE;
        return new FamilyTreeNodePayload(villagerNodeId(snapshot.villagerUuid), FamilyTreeNodePayload.NodeType.VILLAGER,
                snapshot.villagerUuid, snapshot.name, snapshot.gender, snapshot.ageStage.name(), snapshot.alive,
                snapshot.villagerUuid.equals(rootVillagerUuid), snapshot.bornFromFamilySystem,
                new FamilyTreePortraitPayload(portraitType, snapshot.skinIndex, snapshot.skinResourcePath,
                        snapshot.savedSkinInput, !snapshot.alive, new byte[0]));
    }

    /** Adds the player's node once, however many villagers link to it, and returns its id. */
    private static String playerNode(Map<String, FamilyTreeNodePayload> nodes, UUID playerUuid, String playerName) {
        String nodeId = "player:" + playerUuid;
        // putIfAbsent keeps the first name seen for a player when several villagers link to it
        // with different names.
        nodes.putIfAbsent(nodeId, new FamilyTreeNodePayload(nodeId, FamilyTreeNodePayload.NodeType.PLAYER, playerUuid,
                playerName, "", "", true, false, false, new FamilyTreePortraitPayload(
                        FamilyTreePortraitPayload.PortraitType.PLAYER_PLACEHOLDER, 0, "", "", false, new byte[0])));
        return nodeId;
    }
}
