/*
 * Assembles the three villager lists a player's ledger shows: companions, family, and hidden
 * companions. build first re-records loaded spouse and child villagers into the family tree. It
 * then merges saved companion snapshots with loaded villagers the player commands to FOLLOW or
 * STAY. It also walks family-tree child links breadth-first from the player's children. Each entry
 * comes from a family-tree snapshot, with the live villager supplying health and home state when
 * it is loaded. Building also writes back to VillagerLedgerHiddenSavedData, refreshing companion
 * snapshots and adding UUIDs to its saved order lists.
 */
package com.renratec.slimpatch.ledger;

import com.renratec.slimpatch.entity.CommandableVillager;
import com.renratec.slimpatch.entity.FamilyVillager;
import com.renratec.slimpatch.entity.FemaleVillagerEntity;
import com.renratec.slimpatch.entity.MaleVillagerEntity;
import com.renratec.slimpatch.entity.VillagerCommandState;
import com.renratec.slimpatch.familytree.FamilyTreeNodePayload;
import com.renratec.slimpatch.familytree.FamilyTreePortraitPayload;
import com.renratec.slimpatch.familytree.FamilyTreeSavedData;
import com.renratec.slimpatch.familytree.FamilyTreeTracker;
import com.renratec.slimpatch.familytree.FamilyTreeVillagerSnapshot;
import com.renratec.slimpatch.graves.GraveIdentityResolver;
import com.renratec.slimpatch.graves.GraveSavedData;
import com.renratec.slimpatch.graves.VillagerDeathRecord;
import com.renratec.slimpatch.graves.VillagerDeathRecordState;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;

public final class VillagerLedgerDataBuilder {
	private VillagerLedgerDataBuilder() {}

	public static VillagerLedgerData build(ServerPlayer player) {
		MinecraftServer server = player.serverLevel().getServer();
		UUID playerUuid = player.getUUID();
		// Refreshing first means buildFamily reads snapshots updated from any loaded spouse or
		// child villager rather than older saved values.
		refreshRelevantSnapshots(server, playerUuid);
		CompanionLists companionLists = buildCompanionLists(server, playerUuid);
		return new VillagerLedgerData(
				companionLists.companions(),
				buildFamily(server, playerUuid),
				companionLists.hidden()
		);
	}

	/**
	 * Two passes fill maps keyed by villager UUID: saved snapshots first, then loaded entities.
	 * Because put replaces by key, a loaded villager's live entry overrides its saved-snapshot
	 * entry, and the same isHidden check puts both in the same map.
	 */
	private static CompanionLists buildCompanionLists(MinecraftServer server, UUID playerUuid) {
		Map<UUID, VillagerLedgerEntryPayload> companions = new LinkedHashMap<>();
		Map<UUID, VillagerLedgerEntryPayload> hidden = new LinkedHashMap<>();
		VillagerLedgerHiddenSavedData hiddenData = VillagerLedgerHiddenSavedData.get(server);
		FamilyTreeSavedData familyData = FamilyTreeSavedData.get(server);

		for (VillagerLedgerHiddenSavedData.LedgerVillagerSnapshot snapshot : hiddenData.getCompanionSnapshots(playerUuid)) {
			// Suppressed villagers are left out of both lists, not just moved to hidden.
			if (snapshot.getVillagerUuid() == null || hiddenData.isSuppressed(playerUuid, snapshot.getVillagerUuid())) {
				continue;
			}

			VillagerCommandState commandState = snapshot.getCommandState();
			// Only saved FOLLOW or STAY states are listed; any other saved command state drops the
			// villager from this pass.
			if (commandState != VillagerCommandState.FOLLOW && commandState != VillagerCommandState.STAY) {
				continue;
			}

			FamilyTreeVillagerSnapshot familySnapshot = familyData.getVillager(snapshot.getVillagerUuid());
			// When the family tree knows the villager, the saved companion snapshot is refreshed
			// from it while keeping the saved command state.
			if (familySnapshot != null) {
				hiddenData.upsertCompanionSnapshot(playerUuid, snapshot.getVillagerUuid(), familySnapshot, commandState);
			}

			VillagerLedgerEntryPayload entry = createCompanionSnapshotEntry(
					server,
					familySnapshot,
					snapshot,
					commandState == VillagerCommandState.FOLLOW
							? VillagerLedgerEntryPayload.EntryType.FOLLOW
							: VillagerLedgerEntryPayload.EntryType.STAY
			);
			if (hiddenData.isHidden(playerUuid, snapshot.getVillagerUuid())) {
				hidden.put(snapshot.getVillagerUuid(), entry);
			} else {
				companions.put(snapshot.getVillagerUuid(), entry);
			}
		}

		// The second pass scans every loaded entity in every level, so its cost grows with the
		// total entity count.
		for (ServerLevel level : server.getAllLevels()) {
			for (Entity entity : level.getAllEntities()) {
				if (!(entity instanceof Villager villager) || !(entity instanceof CommandableVillager commandableVillager)) {
					continue;
				}
				if (!(villager instanceof MaleVillagerEntity) && !(villager instanceof FemaleVillagerEntity)) {
					continue;
				}
				if (!playerUuid.equals(commandableVillager.getCommandOwnerUuid())) {
					continue;
				}

				VillagerCommandState commandState = commandableVillager.getCommandState();
				if (commandState != VillagerCommandState.FOLLOW && commandState != VillagerCommandState.STAY) {
					continue;
				}

				// This runs before the family-tree lookup below, which skips any villager that
				// still has no snapshot.
				FamilyTreeTracker.upsertVillager(server, villager);
				// Entries are keyed by this resolved historical UUID, the same key the family tree
				// and the first pass use; null means the villager cannot be listed.
				UUID villagerUuid = GraveIdentityResolver.resolveHistoricalUuid(villager);
				if (villagerUuid == null || hiddenData.isSuppressed(playerUuid, villagerUuid)) {
					continue;
				}

				FamilyTreeVillagerSnapshot snapshot = familyData.getVillager(villagerUuid);
				if (snapshot == null) {
					continue;
				}

				// The saved snapshot is refreshed from the live villager and its command
				// interface, so the first pass has current data on later builds.
				hiddenData.upsertCompanionSnapshot(playerUuid, villagerUuid, villager, commandableVillager);
				VillagerLedgerEntryPayload entry = createEntry(
						snapshot,
						villager,
						commandState == VillagerCommandState.FOLLOW
								? VillagerLedgerEntryPayload.EntryType.FOLLOW
								: VillagerLedgerEntryPayload.EntryType.STAY
				);
				// The ensure calls keep the UUID in the matching saved order list before the lists
				// are sorted below.
				if (hiddenData.isHidden(playerUuid, villagerUuid)) {
					hiddenData.ensureHiddenTracked(playerUuid, villagerUuid);
					hidden.put(villagerUuid, entry);
				} else {
					hiddenData.ensureCompanionTracked(playerUuid, villagerUuid);
					companions.put(villagerUuid, entry);
				}
			}
		}

		List<VillagerLedgerEntryPayload> companionEntries = sortCompanionEntries(companions, hiddenData.getCompanionOrder(playerUuid));
		List<VillagerLedgerEntryPayload> hiddenEntries = sortCompanionEntries(hidden, hiddenData.getHiddenOrder(playerUuid));
		return new CompanionLists(companionEntries, hiddenEntries);
	}

	/**
	 * Saved position sorts first, then FOLLOW before STAY, then case-insensitive name. For
	 * example, with savedOrder [B, A, B], putIfAbsent keeps B=0 and A=1. Unsaved entries get
	 * Integer.MAX_VALUE and fall after them. An unsaved FOLLOW named "zed" therefore comes before
	 * an unsaved STAY named "amy".
	 */
	private static List<VillagerLedgerEntryPayload> sortCompanionEntries(
			Map<UUID, VillagerLedgerEntryPayload> entriesByUuid,
			List<UUID> savedOrder
	) {
		Map<UUID, Integer> orderIndex = new HashMap<>();
		for (int i = 0; i < savedOrder.size(); i++) {
			orderIndex.putIfAbsent(savedOrder.get(i), i);
		}

		List<VillagerLedgerEntryPayload> entries = new ArrayList<>(entriesByUuid.values());
		entries.sort(Comparator
				.comparingInt((VillagerLedgerEntryPayload entry) -> orderIndex.getOrDefault(entry.getNode().getUuid(), Integer.MAX_VALUE))
				.thenComparing(entry -> entry.getEntryType() == VillagerLedgerEntryPayload.EntryType.FOLLOW ? 0 : 1)
				.thenComparing(entry -> entry.getNode().getDisplayName(), String.CASE_INSENSITIVE_ORDER));
		return entries;
	}

	/**
	 * Spouse and child entries come from a scan of all family-tree snapshots. Grandchildren and
	 * deeper descendants come from a breadth-first walk over child links. The combined list is
	 * ordered by saved family order, then relation rank, then name.
	 */
	private static List<VillagerLedgerEntryPayload> buildFamily(MinecraftServer server, UUID playerUuid) {
		FamilyTreeSavedData data = FamilyTreeSavedData.get(server);
		VillagerLedgerHiddenSavedData hiddenData = VillagerLedgerHiddenSavedData.get(server);
		Map<UUID, VillagerLedgerEntryPayload> entries = new LinkedHashMap<>();
		// Sorting by UUID string gives the breadth-first walk the same start order on every build.
		Set<UUID> children = new TreeSet<>(Comparator.comparing(UUID::toString));

		for (FamilyTreeVillagerSnapshot snapshot : data.getVillagers()) {
			if (playerUuid.equals(snapshot.getSpousePlayerUuid())) {
				entries.put(snapshot.getVillagerUuid(),
						createEntry(snapshot, findLoadedVillager(server, snapshot.getVillagerUuid()), VillagerLedgerEntryPayload.EntryType.SPOUSE));
				hiddenData.ensureFamilyTracked(playerUuid, snapshot.getVillagerUuid());
			}
			// If one villager is both spouse and child of the player, this CHILD entry replaces
			// the SPOUSE entry under the same key.
			if (playerUuid.equals(snapshot.getParentPlayerUuid())) {
				children.add(snapshot.getVillagerUuid());
				entries.put(snapshot.getVillagerUuid(),
						createEntry(snapshot, findLoadedVillager(server, snapshot.getVillagerUuid()), VillagerLedgerEntryPayload.EntryType.CHILD));
				hiddenData.ensureFamilyTracked(playerUuid, snapshot.getVillagerUuid());
			}
		}

		// Depth 1 means a direct child of the player, so that child's children become GRANDCHILD
		// and anything deeper becomes DESCENDANT.
		Deque<QueuedRelative> queue = new ArrayDeque<>();
		for (UUID childUuid : children) {
			queue.addLast(new QueuedRelative(childUuid, 1));
		}

		// Seeding visited with the direct children keeps a child that is also another child's
		// child labelled CHILD. It also stops a cycle in the child links from requeuing anyone.
		Set<UUID> visited = new HashSet<>(children);
		while (!queue.isEmpty()) {
			QueuedRelative current = queue.removeFirst();
			// The queued UUID is resolved again so that the family-tree lookup uses the historical
			// key.
			FamilyTreeVillagerSnapshot snapshot = data.getVillager(GraveIdentityResolver.resolveHistoricalUuid(server, current.uuid()));
			if (snapshot == null) {
				continue;
			}

			for (UUID childUuid : snapshot.getChildVillagerUuids()) {
				childUuid = GraveIdentityResolver.resolveHistoricalUuid(server, childUuid);
				// A false result from add means this relative was already reached, whether by
				// duplicate links, several parents, or a cycle.
				if (childUuid == null || !visited.add(childUuid)) {
					continue;
				}
				FamilyTreeVillagerSnapshot childSnapshot = data.getVillager(childUuid);
				if (childSnapshot == null) {
					continue;
				}
				VillagerLedgerEntryPayload.EntryType entryType = current.depth() == 1
						? VillagerLedgerEntryPayload.EntryType.GRANDCHILD
						: VillagerLedgerEntryPayload.EntryType.DESCENDANT;
				// A spouse is not in visited, so a spouse also found as a descendant is replaced
				// here by the descendant entry.
				entries.put(childUuid, createEntry(childSnapshot, findLoadedVillager(server, childUuid), entryType));
				hiddenData.ensureFamilyTracked(playerUuid, childUuid);
				queue.addLast(new QueuedRelative(childUuid, current.depth() + 1));
			}
		}

		List<VillagerLedgerEntryPayload> result = new ArrayList<>(entries.values());
		// Earliest saved position wins for duplicate UUIDs, and unsaved entries sort last, as in
		// sortCompanionEntries.
		Map<UUID, Integer> orderIndex = new HashMap<>();
		List<UUID> savedOrder = hiddenData.getFamilyOrder(playerUuid);
		for (int i = 0; i < savedOrder.size(); i++) {
			orderIndex.putIfAbsent(savedOrder.get(i), i);
		}
		result.sort(Comparator
				.comparingInt((VillagerLedgerEntryPayload entry) -> orderIndex.getOrDefault(entry.getNode().getUuid(), Integer.MAX_VALUE))
				.thenComparingInt(VillagerLedgerDataBuilder::familySortOrder)
				.thenComparing(entry -> entry.getNode().getDisplayName(), String.CASE_INSENSITIVE_ORDER));
		return result;
	}

	/**
	 * Ranks family relations nearest first for the tie-break after saved order.
	 */
	private static int familySortOrder(VillagerLedgerEntryPayload entry) {
		return switch (entry.getEntryType()) {
			case SPOUSE -> 0;
			case CHILD -> 1;
			case GRANDCHILD -> 2;
			case DESCENDANT -> 3;
			// Covers FOLLOW, STAY and FAMILY, which buildFamily does not assign.
			default -> 4;
		};
	}

	/**
	 * Builds an entry from a family-tree snapshot, using the live villager when one is passed
	 * (null when not loaded). Home state stays UNKNOWN unless the villager is loaded and
	 * commandable.
	 */
	private static VillagerLedgerEntryPayload createEntry(
			FamilyTreeVillagerSnapshot snapshot,
			Villager villager,
			VillagerLedgerEntryPayload.EntryType entryType
	) {
		// Because alive is always true when villager is non-null, hasHealth is true exactly when
		// the villager is loaded. Unloaded entries report health 0 of 0.
		boolean alive = villager != null || snapshot.isAlive();
		boolean hasHealth = villager != null && alive;
		float health = hasHealth ? villager.getHealth() : 0.0F;
		float maxHealth = hasHealth ? villager.getMaxHealth() : 0.0F;
		VillagerLedgerEntryPayload.HomeState homeState = VillagerLedgerEntryPayload.HomeState.UNKNOWN;
		if (villager instanceof CommandableVillager commandableVillager) {
			homeState = commandableVillager.hasHome()
					? VillagerLedgerEntryPayload.HomeState.HOME_SET
					: VillagerLedgerEntryPayload.HomeState.NO_HOME;
		}

		return new VillagerLedgerEntryPayload(
				new FamilyTreeNodePayload(
						"ledger:" + snapshot.getVillagerUuid(),
						FamilyTreeNodePayload.NodeType.VILLAGER,
						snapshot.getVillagerUuid(),
						snapshot.getName(),
						snapshot.getGender(),
						snapshot.getAgeStage().name(),
						alive,
						false,
						snapshot.isBornFromFamilySystem(),
						createPortrait(snapshot)
				),
				entryType,
				hasHealth,
				health,
				maxHealth,
				homeState
		);
	}

	/**
	 * Builds a companion entry from a saved ledger snapshot. Family-tree values are preferred
	 * where present and non-empty, and saved values fill the rest.
	 */
	private static VillagerLedgerEntryPayload createCompanionSnapshotEntry(
			MinecraftServer server,
			FamilyTreeVillagerSnapshot familySnapshot,
			VillagerLedgerHiddenSavedData.LedgerVillagerSnapshot snapshot,
			VillagerLedgerEntryPayload.EntryType entryType
	) {
		boolean alive = snapshot.isAlive();
		VillagerDeathRecord deathRecord = GraveSavedData.get(server).getRecordByHistoricalEntityUuid(snapshot.getVillagerUuid());
		// An ACTIVE death record overrides the saved alive flag. This also hides health, because
		// the health fields below require alive.
		if (deathRecord != null && deathRecord.getState() == VillagerDeathRecordState.ACTIVE) {
			alive = false;
		}

		String displayName = familySnapshot != null && !familySnapshot.getName().isEmpty()
				? familySnapshot.getName()
				: snapshot.getDisplayName();
		String gender = familySnapshot != null && !familySnapshot.getGender().isEmpty()
				? familySnapshot.getGender()
				: snapshot.getGender();
		// With no family-tree snapshot, the age stage falls back to "ADULT", as the ledger
		// snapshot supplies none here.
		String ageStage = familySnapshot != null
				? familySnapshot.getAgeStage().name()
				: "ADULT";
		boolean bornFromFamilySystem = familySnapshot != null && familySnapshot.isBornFromFamilySystem();
		// Home counts as set only when both position and dimension were saved.
		VillagerLedgerEntryPayload.HomeState homeState = snapshot.getHomePos() != null && snapshot.getHomeDimension() != null
				? VillagerLedgerEntryPayload.HomeState.HOME_SET
				: VillagerLedgerEntryPayload.HomeState.NO_HOME;

		return new VillagerLedgerEntryPayload(
				new FamilyTreeNodePayload(
						"ledger:" + snapshot.getVillagerUuid(),
						FamilyTreeNodePayload.NodeType.VILLAGER,
						snapshot.getVillagerUuid(),
						displayName,
						gender,
						ageStage,
						alive,
						false,
						bornFromFamilySystem,
						createPortrait(familySnapshot, snapshot)
				),
				entryType,
				snapshot.hasHealth() && alive,
				snapshot.hasHealth() && alive ? snapshot.getHealth() : 0.0F,
				snapshot.hasHealth() && alive ? snapshot.getMaxHealth() : 0.0F,
				homeState
		);
	}

	/**
	 * Picks the portrait type in priority order: custom skin, then non-empty resource path, then
	 * default. The dead flag comes from the snapshot alone, not from the loaded-villager or
	 * death-record checks used for the entry's alive value.
	 */
	private static FamilyTreePortraitPayload createPortrait(FamilyTreeVillagerSnapshot snapshot) {
		FamilyTreePortraitPayload.PortraitType portraitType;
		if (snapshot.hasCustomSkin()) {
			portraitType = FamilyTreePortraitPayload.PortraitType.VILLAGER_CUSTOM_PNG;
		} else if (!snapshot.getSkinResourcePath().isEmpty()) {
			portraitType = FamilyTreePortraitPayload.PortraitType.VILLAGER_RESOURCE;
		} else {
			portraitType = FamilyTreePortraitPayload.PortraitType.VILLAGER_DEFAULT;
		}
		return new FamilyTreePortraitPayload(
				portraitType,
				snapshot.getSkinIndex(),
				snapshot.getSkinResourcePath(),
				snapshot.getSavedSkinInput(),
				!snapshot.isAlive(),
				new byte[0]
		);
	}

	/**
	 * Prefers the family-tree snapshot's portrait; otherwise it applies the same type priority to
	 * the saved ledger snapshot.
	 */
	private static FamilyTreePortraitPayload createPortrait(
			FamilyTreeVillagerSnapshot familySnapshot,
			VillagerLedgerHiddenSavedData.LedgerVillagerSnapshot snapshot
	) {
		if (familySnapshot != null) {
			return createPortrait(familySnapshot);
		}
		FamilyTreePortraitPayload.PortraitType portraitType;
		if (snapshot.hasCustomSkin()) {
			portraitType = FamilyTreePortraitPayload.PortraitType.VILLAGER_CUSTOM_PNG;
		} else if (!snapshot.getSkinResourcePath().isEmpty()) {
			portraitType = FamilyTreePortraitPayload.PortraitType.VILLAGER_RESOURCE;
		} else {
			portraitType = FamilyTreePortraitPayload.PortraitType.VILLAGER_DEFAULT;
		}
		return new FamilyTreePortraitPayload(
				portraitType,
				snapshot.getSkinIndex(),
				snapshot.getSkinResourcePath(),
				snapshot.getSavedSkinInput(),
				!snapshot.isAlive(),
				new byte[0]
		);
	}

	/**
	 * Returns the first loaded villager of the two villager classes whose resolved historical UUID
	 * matches. It returns null when none is loaded or the UUID is null. buildFamily calls this per
	 * entry, so it rescans all entities each time.
	 */
	private static Villager findLoadedVillager(MinecraftServer server, UUID historicalUuid) {
		if (historicalUuid == null) {
			return null;
		}
		for (ServerLevel level : server.getAllLevels()) {
			for (Entity entity : level.getAllEntities()) {
				if (entity instanceof Villager villager
						&& (villager instanceof MaleVillagerEntity || villager instanceof FemaleVillagerEntity)) {
					UUID effectiveUuid = GraveIdentityResolver.resolveHistoricalUuid(villager);
					if (historicalUuid.equals(effectiveUuid)) {
						return villager;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Re-records into the family tree every loaded villager whose spouse or parent player is this
	 * player.
	 */
	private static void refreshRelevantSnapshots(MinecraftServer server, UUID playerUuid) {
		for (ServerLevel level : server.getAllLevels()) {
			for (Entity entity : level.getAllEntities()) {
				if (!(entity instanceof Villager villager)) {
					continue;
				}
				if (!(villager instanceof MaleVillagerEntity) && !(villager instanceof FemaleVillagerEntity)) {
					continue;
				}
				if (!(villager instanceof FamilyVillager familyVillager)) {
					continue;
				}
				if (playerUuid.equals(familyVillager.getSpousePlayerUuid())
						|| playerUuid.equals(familyVillager.getParentPlayerUuid())) {
					FamilyTreeTracker.upsertVillager(server, villager);
				}
			}
		}
	}

	/**
	 * depth is 1 for the player's direct children and grows by one per generation.
	 */
	private record QueuedRelative(UUID uuid, int depth) {}
	private record CompanionLists(List<VillagerLedgerEntryPayload> companions, List<VillagerLedgerEntryPayload> hidden) {}

	/**
	 * The result of build: companions, family and hidden lists, each already sorted.
	 */
	public record VillagerLedgerData(
			List<VillagerLedgerEntryPayload> companions,
			List<VillagerLedgerEntryPayload> family,
			List<VillagerLedgerEntryPayload> hidden
	) {}
}
