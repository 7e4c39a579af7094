/*
 * Keeps per-player villager ledger state as server saved data: which villagers each player has
 * hidden or suppressed, three display orders (companion, hidden, family), and a snapshot of each
 * companion's last known details. Every collection is a map keyed by player UUID, and mutators
 * mark the data dirty so the game writes it back through save, which load reads on the next start.
 * Snapshots are refreshed either from a live villager or from a family-tree snapshot. markRemoved
 * and removeVillager retire a villager with different amounts of cleanup. Load skips empty
 * per-player entries, and removal paths prune lists that become empty.
 */
package com.renratec.slimpatch.ledger;

import com.renratec.slimpatch.entity.CommandableVillager;
import com.renratec.slimpatch.entity.FemaleVillagerEntity;
import com.renratec.slimpatch.entity.MaleVillagerEntity;
import com.renratec.slimpatch.entity.VillagerCommandState;
import com.renratec.slimpatch.familytree.FamilyTreeVillagerSnapshot;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Linked maps and sets keep insertion order, which decides the order players and set members are
 * written in save and read back in load.
 */
public class VillagerLedgerHiddenSavedData extends SavedData {
	private static final String DATA_ID = "slimpatch_villager_ledger_hidden";

	private final Map<UUID, Set<UUID>> hiddenVillagerUuidsByPlayer = new LinkedHashMap<>();
	/**
	 * A suppressed villager fails isTrackedCompanion even when it still has a snapshot;
	 * markRemoved adds villagers here and the live-villager upsert clears them again.
	 */
	private final Map<UUID, Set<UUID>> suppressedVillagerUuidsByPlayer = new LinkedHashMap<>();
	/**
	 * The order lists are kept apart from the sets. Hiding a villager appends it to the hidden
	 * order, but unhiding leaves the entry in place.
	 */
	private final Map<UUID, List<UUID>> companionOrderByPlayer = new LinkedHashMap<>();
	private final Map<UUID, List<UUID>> hiddenOrderByPlayer = new LinkedHashMap<>();
	private final Map<UUID, List<UUID>> familyOrderByPlayer = new LinkedHashMap<>();
	/**
	 * Inner map is villager UUID to snapshot, so each player holds at most one snapshot per
	 * villager.
	 */
	private final Map<UUID, Map<UUID, LedgerVillagerSnapshot>> companionSnapshotsByPlayer = new LinkedHashMap<>();

	/**
	 * Always stored against the overworld's data storage, so every dimension shares one instance.
	 * computeIfAbsent runs load on existing saved data and otherwise the no-arg constructor.
	 */
	public static VillagerLedgerHiddenSavedData get(MinecraftServer server) {
		return server.overworld().getDataStorage().computeIfAbsent(
				new SavedData.Factory<>(VillagerLedgerHiddenSavedData::new, VillagerLedgerHiddenSavedData::load),
				DATA_ID
		);
	}

	/**
	 * Builds a fresh instance from the tag written by save; registries are not used.
	 */
	public static VillagerLedgerHiddenSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
		VillagerLedgerHiddenSavedData data = new VillagerLedgerHiddenSavedData();
		ListTag players = tag.getList("Players", Tag.TAG_COMPOUND);
		for (int i = 0; i < players.size(); i++) {
			CompoundTag playerTag = players.getCompound(i);
			// A player entry with no UUID cannot be keyed, so it and all its lists are dropped.
			if (!playerTag.hasUUID("PlayerUuid")) {
				continue;
			}

			UUID playerUuid = playerTag.getUUID("PlayerUuid");
			Set<UUID> hiddenVillagerUuids = new LinkedHashSet<>();
			ListTag hidden = playerTag.getList("HiddenVillagers", Tag.TAG_COMPOUND);
			for (int j = 0; j < hidden.size(); j++) {
				CompoundTag villagerTag = hidden.getCompound(j);
				if (villagerTag.hasUUID("VillagerUuid")) {
					hiddenVillagerUuids.add(villagerTag.getUUID("VillagerUuid"));
				}
			}
			// Empty collections are not stored, so a player with nothing hidden has no map entry
			// at all, matching what the getters treat as empty.
			if (!hiddenVillagerUuids.isEmpty()) {
				data.hiddenVillagerUuidsByPlayer.put(playerUuid, hiddenVillagerUuids);
			}

			Set<UUID> suppressedVillagerUuids = new LinkedHashSet<>();
			ListTag suppressed = playerTag.getList("SuppressedVillagers", Tag.TAG_COMPOUND);
			for (int j = 0; j < suppressed.size(); j++) {
				CompoundTag villagerTag = suppressed.getCompound(j);
				if (villagerTag.hasUUID("VillagerUuid")) {
					suppressedVillagerUuids.add(villagerTag.getUUID("VillagerUuid"));
				}
			}
			if (!suppressedVillagerUuids.isEmpty()) {
				data.suppressedVillagerUuidsByPlayer.put(playerUuid, suppressedVillagerUuids);
			}

			// Order lists keep the stored sequence exactly, since that sequence is the display
			// order.
			List<UUID> companionOrder = readUuidList(playerTag.getList("CompanionOrder", Tag.TAG_COMPOUND));
			if (!companionOrder.isEmpty()) {
				data.companionOrderByPlayer.put(playerUuid, companionOrder);
			}

			List<UUID> hiddenOrder = readUuidList(playerTag.getList("HiddenOrder", Tag.TAG_COMPOUND));
			if (!hiddenOrder.isEmpty()) {
				data.hiddenOrderByPlayer.put(playerUuid, hiddenOrder);
			}

			List<UUID> familyOrder = readUuidList(playerTag.getList("FamilyOrder", Tag.TAG_COMPOUND));
			if (!familyOrder.isEmpty()) {
				data.familyOrderByPlayer.put(playerUuid, familyOrder);
			}

			Map<UUID, LedgerVillagerSnapshot> snapshots = new LinkedHashMap<>();
			ListTag snapshotTags = playerTag.getList("CompanionSnapshots", Tag.TAG_COMPOUND);
			for (int j = 0; j < snapshotTags.size(); j++) {
				// Snapshots without a villager UUID are discarded; if two share a UUID, the later
				// one replaces the earlier.
				LedgerVillagerSnapshot snapshot = LedgerVillagerSnapshot.load(snapshotTags.getCompound(j));
				if (snapshot.villagerUuid != null) {
					snapshots.put(snapshot.villagerUuid, snapshot);
				}
			}
			if (!snapshots.isEmpty()) {
				data.companionSnapshotsByPlayer.put(playerUuid, snapshots);
			}
		}
		return data;
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		ListTag players = new ListTag();
		// Union of player keys across all six maps, so a player present in any single map still
		// gets a saved entry.
		Set<UUID> playerUuids = new LinkedHashSet<>();
		playerUuids.addAll(hiddenVillagerUuidsByPlayer.keySet());
		playerUuids.addAll(suppressedVillagerUuidsByPlayer.keySet());
		playerUuids.addAll(companionOrderByPlayer.keySet());
		playerUuids.addAll(hiddenOrderByPlayer.keySet());
		playerUuids.addAll(familyOrderByPlayer.keySet());
		playerUuids.addAll(companionSnapshotsByPlayer.keySet());
		// Each player entry always gets all six lists, empty where the player has no data, and
		// load reads an absent or empty list the same way.
		for (UUID playerUuid : playerUuids) {
			CompoundTag playerTag = new CompoundTag();
			playerTag.putUUID("PlayerUuid", playerUuid);
			ListTag hidden = new ListTag();
			for (UUID villagerUuid : hiddenVillagerUuidsByPlayer.getOrDefault(playerUuid, Set.of())) {
				CompoundTag villagerTag = new CompoundTag();
				villagerTag.putUUID("VillagerUuid", villagerUuid);
				hidden.add(villagerTag);
			}
			playerTag.put("HiddenVillagers", hidden);
			ListTag suppressed = new ListTag();
			for (UUID villagerUuid : suppressedVillagerUuidsByPlayer.getOrDefault(playerUuid, Set.of())) {
				CompoundTag villagerTag = new CompoundTag();
				villagerTag.putUUID("VillagerUuid", villagerUuid);
				suppressed.add(villagerTag);
			}
			playerTag.put("SuppressedVillagers", suppressed);
			// get may return null here; writeUuidList turns that into an empty list.
			playerTag.put("CompanionOrder", writeUuidList(companionOrderByPlayer.get(playerUuid)));
			playerTag.put("HiddenOrder", writeUuidList(hiddenOrderByPlayer.get(playerUuid)));
			playerTag.put("FamilyOrder", writeUuidList(familyOrderByPlayer.get(playerUuid)));
			ListTag snapshots = new ListTag();
			for (LedgerVillagerSnapshot snapshot : companionSnapshotsByPlayer.getOrDefault(playerUuid, Map.of()).values()) {
				snapshots.add(snapshot.save());
			}
			playerTag.put("CompanionSnapshots", snapshots);
			players.add(playerTag);
		}
		tag.put("Players", players);
		return tag;
	}

	/**
	 * Returns an immutable copy, so later changes never show through; Set.copyOf gives no
	 * guaranteed iteration order.
	 */
	public Set<UUID> getHiddenVillagerUuids(UUID playerUuid) {
		Set<UUID> hiddenVillagerUuids = hiddenVillagerUuidsByPlayer.get(playerUuid);
		return hiddenVillagerUuids == null ? Set.of() : Set.copyOf(hiddenVillagerUuids);
	}

	/**
	 * Null UUIDs count as not hidden rather than throwing.
	 */
	public boolean isHidden(UUID playerUuid, UUID villagerUuid) {
		if (playerUuid == null || villagerUuid == null) {
			return false;
		}
		Set<UUID> hiddenVillagerUuids = hiddenVillagerUuidsByPlayer.get(playerUuid);
		return hiddenVillagerUuids != null && hiddenVillagerUuids.contains(villagerUuid);
	}

	public boolean isSuppressed(UUID playerUuid, UUID villagerUuid) {
		if (playerUuid == null || villagerUuid == null) {
			return false;
		}
		Set<UUID> suppressedVillagerUuids = suppressedVillagerUuidsByPlayer.get(playerUuid);
		return suppressedVillagerUuids != null && suppressedVillagerUuids.contains(villagerUuid);
	}

	/**
	 * Adds or removes one villager from the player's hidden set; nothing is marked dirty when the
	 * set already matched the request.
	 */
	public void setHidden(UUID playerUuid, UUID villagerUuid, boolean hidden) {
		if (playerUuid == null || villagerUuid == null) {
			return;
		}

		Set<UUID> hiddenVillagerUuids = hiddenVillagerUuidsByPlayer.computeIfAbsent(playerUuid, ignored -> new LinkedHashSet<>());
		// add and remove return whether the set actually changed, e.g. hiding an already hidden
		// villager yields false and exits early.
		boolean changed = hidden ? hiddenVillagerUuids.add(villagerUuid) : hiddenVillagerUuids.remove(villagerUuid);
		if (!changed) {
			return;
		}

		// Drops the player's entry once the last hidden villager is removed so empty sets are not
		// saved.
		if (hiddenVillagerUuids.isEmpty()) {
			hiddenVillagerUuidsByPlayer.remove(playerUuid);
		}
		// Only hiding touches the order; the villager is appended once and kept on unhide.
		if (hidden) {
			ensureTracked(hiddenOrderByPlayer, playerUuid, villagerUuid);
		}
		setDirty();
	}

	/**
	 * Same add/remove-and-prune pattern as setHidden, but no order list is maintained for
	 * suppression.
	 */
	public void setSuppressed(UUID playerUuid, UUID villagerUuid, boolean suppressed) {
		if (playerUuid == null || villagerUuid == null) {
			return;
		}

		Set<UUID> suppressedVillagerUuids = suppressedVillagerUuidsByPlayer.computeIfAbsent(playerUuid, ignored -> new LinkedHashSet<>());
		boolean changed = suppressed ? suppressedVillagerUuids.add(villagerUuid) : suppressedVillagerUuids.remove(villagerUuid);
		if (!changed) {
			return;
		}

		if (suppressedVillagerUuids.isEmpty()) {
			suppressedVillagerUuidsByPlayer.remove(playerUuid);
		}
		setDirty();
	}

	/**
	 * Null on an unknown player, a null villager UUID or no snapshot.
	 */
	public LedgerVillagerSnapshot getCompanionSnapshot(UUID playerUuid, UUID villagerUuid) {
		Map<UUID, LedgerVillagerSnapshot> snapshots = companionSnapshotsByPlayer.get(playerUuid);
		return snapshots == null || villagerUuid == null ? null : snapshots.get(villagerUuid);
	}

	/**
	 * Immutable copy in insertion order of the player's snapshots; empty when the player has none.
	 */
	public Iterable<LedgerVillagerSnapshot> getCompanionSnapshots(UUID playerUuid) {
		Map<UUID, LedgerVillagerSnapshot> snapshots = companionSnapshotsByPlayer.get(playerUuid);
		return snapshots == null ? List.of() : List.copyOf(snapshots.values());
	}

	/**
	 * A companion counts as tracked only with a snapshot, no suppression, and a FOLLOW or STAY
	 * command state; a NONE state, as set by markRemoved, fails.
	 */
	public boolean isTrackedCompanion(UUID playerUuid, UUID villagerUuid) {
		LedgerVillagerSnapshot snapshot = getCompanionSnapshot(playerUuid, villagerUuid);
		return snapshot != null
				&& !isSuppressed(playerUuid, villagerUuid)
				&& (snapshot.getCommandState() == VillagerCommandState.FOLLOW || snapshot.getCommandState() == VillagerCommandState.STAY);
	}

	/**
	 * Refreshes or creates the snapshot from a live villager, then re-registers it as a companion.
	 * All four arguments must be non-null or nothing happens.
	 */
	public void upsertCompanionSnapshot(UUID playerUuid, UUID villagerUuid, Villager villager, CommandableVillager commandableVillager) {
		if (playerUuid == null || villagerUuid == null || villager == null || commandableVillager == null) {
			return;
		}

		LedgerVillagerSnapshot snapshot = getOrCreateSnapshot(playerUuid, villagerUuid);
		snapshot.villagerUuid = villagerUuid;
		snapshot.displayName = villager.getName().getString();
		// Gender is written only for the male and female entity classes; any other villager keeps
		// its previous value, "" for a new snapshot.
		snapshot.gender = villager instanceof MaleVillagerEntity ? "male" : villager instanceof FemaleVillagerEntity ? "female" : snapshot.gender;
		snapshot.alive = villager.isAlive();
		snapshot.commandState = commandableVillager.getCommandState();
		snapshot.lastKnownDimension = villager.level().dimension().location().toString();
		snapshot.lastKnownX = villager.blockPosition().getX();
		snapshot.lastKnownY = villager.blockPosition().getY();
		snapshot.lastKnownZ = villager.blockPosition().getZ();
		// Health counts as known only while the villager is alive; the raw values are still copied
		// either way.
		snapshot.hasHealth = villager.isAlive();
		snapshot.health = villager.getHealth();
		snapshot.maxHealth = villager.getMaxHealth();
		snapshot.homePos = commandableVillager.getHomePos();
		// A missing home dimension is stored as "", which getHomeDimension turns back into null.
		snapshot.homeDimension = commandableVillager.getHomeDimension() == null ? "" : commandableVillager.getHomeDimension().location().toString();
		// Skin fields change only for the two entity classes; others keep prior values, "" and 0
		// for a new snapshot.
		if (villager instanceof MaleVillagerEntity maleVillager) {
			snapshot.skinIndex = maleVillager.getSkinIndex();
			snapshot.savedSkinInput = maleVillager.getSavedSkinInput();
			snapshot.skinResourcePath = maleVillager.getCustomSkinPath();
		} else if (villager instanceof FemaleVillagerEntity femaleVillager) {
			snapshot.skinIndex = femaleVillager.getSkinIndex();
			snapshot.savedSkinInput = femaleVillager.getSavedSkinInput();
			snapshot.skinResourcePath = femaleVillager.getCustomSkinPath();
		}
		// Custom skin is derived from the saved skin input rather than read from the entity: any
		// non-empty input counts.
		snapshot.hasCustomSkin = !snapshot.savedSkinInput.isEmpty();
		// Clears suppression first so an earlier markRemoved no longer blocks isTrackedCompanion,
		// appends to the companion order, and puts a hidden villager back into the hidden order
		// that markRemoved cleared.
		setSuppressed(playerUuid, villagerUuid, false);
		ensureCompanionTracked(playerUuid, villagerUuid);
		if (isHidden(playerUuid, villagerUuid)) {
			ensureHiddenTracked(playerUuid, villagerUuid);
		}
		setDirty();
	}

	/**
	 * Refreshes or creates a snapshot from family-tree data. Unlike the live variant it leaves
	 * health, home, suppression and all order lists untouched.
	 */
	public void upsertCompanionSnapshot(UUID playerUuid, UUID villagerUuid, FamilyTreeVillagerSnapshot familySnapshot, VillagerCommandState commandState) {
		if (playerUuid == null || villagerUuid == null || familySnapshot == null) {
			return;
		}

		LedgerVillagerSnapshot snapshot = getOrCreateSnapshot(playerUuid, villagerUuid);
		snapshot.villagerUuid = villagerUuid;
		snapshot.displayName = familySnapshot.getName();
		snapshot.gender = familySnapshot.getGender();
		snapshot.alive = familySnapshot.isAlive();
		// A null state keeps the existing one, which is NONE for a newly created snapshot.
		snapshot.commandState = commandState == null ? snapshot.commandState : commandState;
		snapshot.lastKnownDimension = familySnapshot.getLastKnownDimension();
		snapshot.lastKnownX = familySnapshot.getLastKnownX();
		snapshot.lastKnownY = familySnapshot.getLastKnownY();
		snapshot.lastKnownZ = familySnapshot.getLastKnownZ();
		snapshot.skinIndex = familySnapshot.getSkinIndex();
		snapshot.savedSkinInput = familySnapshot.getSavedSkinInput();
		snapshot.skinResourcePath = familySnapshot.getSkinResourcePath();
		snapshot.hasCustomSkin = familySnapshot.hasCustomSkin();
		setDirty();
	}

	/**
	 * Does nothing when no snapshot exists. Marking dead zeroes health and clears hasHealth;
	 * marking alive leaves the health fields as they were.
	 */
	public void updateSnapshotAlive(UUID playerUuid, UUID villagerUuid, boolean alive) {
		LedgerVillagerSnapshot snapshot = getCompanionSnapshot(playerUuid, villagerUuid);
		if (snapshot == null) {
			return;
		}
		snapshot.alive = alive;
		if (!alive) {
			snapshot.hasHealth = false;
			snapshot.health = 0.0F;
			snapshot.maxHealth = 0.0F;
		}
		setDirty();
	}

	/**
	 * Retires a companion but keeps its snapshot and family-order entry: state set to NONE,
	 * unhidden, suppressed, and removed from the companion and hidden orders. Marks dirty even
	 * when nothing changed.
	 */
	public void markRemoved(UUID playerUuid, UUID villagerUuid) {
		LedgerVillagerSnapshot snapshot = getCompanionSnapshot(playerUuid, villagerUuid);
		if (snapshot != null) {
			snapshot.commandState = VillagerCommandState.NONE;
		}
		setHidden(playerUuid, villagerUuid, false);
		setSuppressed(playerUuid, villagerUuid, true);
		removeFromOrder(companionOrderByPlayer, playerUuid, villagerUuid);
		removeFromOrder(hiddenOrderByPlayer, playerUuid, villagerUuid);
		setDirty();
	}

	/**
	 * Immutable copy of the stored order; empty list when the player has none.
	 */
	public List<UUID> getCompanionOrder(UUID playerUuid) {
		return getOrder(companionOrderByPlayer, playerUuid);
	}

	public List<UUID> getHiddenOrder(UUID playerUuid) {
		return getOrder(hiddenOrderByPlayer, playerUuid);
	}

	public List<UUID> getFamilyOrder(UUID playerUuid) {
		return getOrder(familyOrderByPlayer, playerUuid);
	}

	/**
	 * Appends the villager to the end if it is not already in the companion order; an existing
	 * position is kept.
	 */
	public void ensureCompanionTracked(UUID playerUuid, UUID villagerUuid) {
		ensureTracked(companionOrderByPlayer, playerUuid, villagerUuid);
	}

	public void ensureHiddenTracked(UUID playerUuid, UUID villagerUuid) {
		ensureTracked(hiddenOrderByPlayer, playerUuid, villagerUuid);
	}

	public void ensureFamilyTracked(UUID playerUuid, UUID villagerUuid) {
		ensureTracked(familyOrderByPlayer, playerUuid, villagerUuid);
	}

	/**
	 * Moves or inserts the villager relative to targetUuid; see moveInOrder for how a null or
	 * missing target is placed.
	 */
	public void moveCompanion(UUID playerUuid, UUID villagerUuid, UUID targetUuid, boolean placeAfter) {
		moveInOrder(companionOrderByPlayer, playerUuid, villagerUuid, targetUuid, placeAfter);
	}

	public void moveHidden(UUID playerUuid, UUID villagerUuid, UUID targetUuid, boolean placeAfter) {
		moveInOrder(hiddenOrderByPlayer, playerUuid, villagerUuid, targetUuid, placeAfter);
	}

	public void moveFamily(UUID playerUuid, UUID villagerUuid, UUID targetUuid, boolean placeAfter) {
		moveInOrder(familyOrderByPlayer, playerUuid, villagerUuid, targetUuid, placeAfter);
	}

	/**
	 * Removes every trace of the villager for this player except suppression: hidden set, all
	 * three orders and the snapshot. Dirty only if something was actually removed.
	 */
	public void removeVillager(UUID playerUuid, UUID villagerUuid) {
		if (playerUuid == null || villagerUuid == null) {
			return;
		}

		boolean changed = false;
		Set<UUID> hiddenVillagers = hiddenVillagerUuidsByPlayer.get(playerUuid);
		if (hiddenVillagers != null && hiddenVillagers.remove(villagerUuid)) {
			changed = true;
			if (hiddenVillagers.isEmpty()) {
				hiddenVillagerUuidsByPlayer.remove(playerUuid);
			}
		}

		// |= keeps a true from any earlier step, so one successful removal is enough to mark
		// dirty.
		changed |= removeFromOrder(companionOrderByPlayer, playerUuid, villagerUuid);
		changed |= removeFromOrder(hiddenOrderByPlayer, playerUuid, villagerUuid);
		changed |= removeFromOrder(familyOrderByPlayer, playerUuid, villagerUuid);

		Map<UUID, LedgerVillagerSnapshot> snapshots = companionSnapshotsByPlayer.get(playerUuid);
		if (snapshots != null && snapshots.remove(villagerUuid) != null) {
			changed = true;
			if (snapshots.isEmpty()) {
				companionSnapshotsByPlayer.remove(playerUuid);
			}
		}

		if (changed) {
			setDirty();
		}
	}

	/**
	 * Creates the player's map and a default snapshot on first use, so callers can fill fields
	 * without null checks.
	 */
	private LedgerVillagerSnapshot getOrCreateSnapshot(UUID playerUuid, UUID villagerUuid) {
		Map<UUID, LedgerVillagerSnapshot> snapshots = companionSnapshotsByPlayer.computeIfAbsent(playerUuid, ignored -> new LinkedHashMap<>());
		return snapshots.computeIfAbsent(villagerUuid, ignored -> new LedgerVillagerSnapshot(villagerUuid));
	}

	/**
	 * Copy keeps the order but is immutable, so callers must use the move and ensure methods to
	 * change it.
	 */
	private List<UUID> getOrder(Map<UUID, List<UUID>> orders, UUID playerUuid) {
		List<UUID> order = orders.get(playerUuid);
		return order == null ? List.of() : List.copyOf(order);
	}

	/**
	 * No-op on null UUIDs or when the villager is already present; only an actual append marks
	 * dirty.
	 */
	private void ensureTracked(Map<UUID, List<UUID>> orders, UUID playerUuid, UUID villagerUuid) {
		if (playerUuid == null || villagerUuid == null) {
			return;
		}

		List<UUID> order = orders.computeIfAbsent(playerUuid, ignored -> new ArrayList<>());
		if (!order.contains(villagerUuid)) {
			order.add(villagerUuid);
			setDirty();
		}
	}

	/**
	 * Removes the villager, then inserts it relative to the target. A villager not yet in the list
	 * is simply inserted, and the per-player list is created if missing.
	 */
	private void moveInOrder(Map<UUID, List<UUID>> orders, UUID playerUuid, UUID villagerUuid, UUID targetUuid, boolean placeAfter) {
		if (playerUuid == null || villagerUuid == null) {
			return;
		}

		List<UUID> order = orders.computeIfAbsent(playerUuid, ignored -> new ArrayList<>());
		// Removal happens before indexOf so the index already accounts for the shift: with
		// [A,B,C], moving A after C gives [B,C], C at 1, insert at 2, giving [B,C,A].
		order.remove(villagerUuid);
		if (targetUuid == null) {
			order.add(villagerUuid);
		} else {
			int targetIndex = order.indexOf(targetUuid);
			// A target that is absent, or the villager itself (just removed), puts the villager at
			// the end, as does a null target.
			if (targetIndex < 0) {
				order.add(villagerUuid);
			} else {
				order.add(placeAfter ? targetIndex + 1 : targetIndex, villagerUuid);
			}
		}
		setDirty();
	}

	/**
	 * Returns true only when the villager was present; prunes the player's list when it becomes
	 * empty.
	 */
	private boolean removeFromOrder(Map<UUID, List<UUID>> orders, UUID playerUuid, UUID villagerUuid) {
		List<UUID> order = orders.get(playerUuid);
		if (order == null || !order.remove(villagerUuid)) {
			return false;
		}

		if (order.isEmpty()) {
			orders.remove(playerUuid);
		}
		return true;
	}

	/**
	 * Reads compounds carrying a VillagerUuid; entries lacking one are skipped and the rest keep
	 * their stored order.
	 */
	private static List<UUID> readUuidList(ListTag listTag) {
		List<UUID> uuids = new ArrayList<>();
		for (int i = 0; i < listTag.size(); i++) {
			CompoundTag entryTag = listTag.getCompound(i);
			if (entryTag.hasUUID("VillagerUuid")) {
				uuids.add(entryTag.getUUID("VillagerUuid"));
			}
		}
		return uuids;
	}

	/**
	 * Null input yields an empty list, so save can pass a missing order directly.
	 */
	private static ListTag writeUuidList(List<UUID> uuids) {
		ListTag listTag = new ListTag();
		if (uuids == null) {
			return listTag;
		}

		for (UUID uuid : uuids) {
			CompoundTag entryTag = new CompoundTag();
			entryTag.putUUID("VillagerUuid", uuid);
			listTag.add(entryTag);
		}
		return listTag;
	}

	/**
	 * Per-villager record of the last known state shown in the ledger. Strings default to "" and
	 * homePos to null, and save omits exactly those values so load restores the same defaults.
	 */
	public static class LedgerVillagerSnapshot {
		private UUID villagerUuid;
		private String displayName = "";
		private String gender = "";
		/**
		 * Defaults to alive, matching load's treatment of a missing Alive key.
		 */
		private boolean alive = true;
		private boolean hasHealth;
		private float health;
		private float maxHealth;
		private VillagerCommandState commandState = VillagerCommandState.NONE;
		private String lastKnownDimension = "";
		private int lastKnownX;
		private int lastKnownY;
		private int lastKnownZ;
		/**
		 * Null means no home; save then writes no HomePos key.
		 */
		private BlockPos homePos;
		private String homeDimension = "";
		private int skinIndex;
		private String skinResourcePath = "";
		private String savedSkinInput = "";
		private boolean hasCustomSkin;

		/**
		 * Private, so snapshots come only from load or getOrCreateSnapshot.
		 */
		private LedgerVillagerSnapshot(UUID villagerUuid) {
			this.villagerUuid = villagerUuid;
		}

		/**
		 * Each missing key falls back to the field default. A missing VillagerUuid gives a null
		 * UUID, which the outer load then discards.
		 */
		public static LedgerVillagerSnapshot load(CompoundTag tag) {
			UUID villagerUuid = tag.hasUUID("VillagerUuid") ? tag.getUUID("VillagerUuid") : null;
			LedgerVillagerSnapshot snapshot = new LedgerVillagerSnapshot(villagerUuid);
			snapshot.displayName = tag.contains("DisplayName") ? tag.getString("DisplayName") : "";
			snapshot.gender = tag.contains("Gender") ? tag.getString("Gender") : "";
			// Absent Alive counts as alive; otherwise the stored flag is used.
			snapshot.alive = !tag.contains("Alive") || tag.getBoolean("Alive");
			snapshot.hasHealth = tag.getBoolean("HasHealth");
			snapshot.health = tag.contains("Health") ? tag.getFloat("Health") : 0.0F;
			snapshot.maxHealth = tag.contains("MaxHealth") ? tag.getFloat("MaxHealth") : 0.0F;
			// An unknown enum name falls back to NONE instead of failing the load; a missing key
			// keeps the NONE default.
			if (tag.contains("CommandState")) {
				try {
					snapshot.commandState = VillagerCommandState.valueOf(tag.getString("CommandState"));
				} catch (IllegalArgumentException ignored) {
					snapshot.commandState = VillagerCommandState.NONE;
				}
			}
			snapshot.lastKnownDimension = tag.contains("LastKnownDimension") ? tag.getString("LastKnownDimension") : "";
			snapshot.lastKnownX = tag.contains("LastKnownX") ? tag.getInt("LastKnownX") : 0;
			snapshot.lastKnownY = tag.contains("LastKnownY") ? tag.getInt("LastKnownY") : 0;
			snapshot.lastKnownZ = tag.contains("LastKnownZ") ? tag.getInt("LastKnownZ") : 0;
			// HomePos is stored as a packed long from BlockPos.asLong and unpacked with
			// BlockPos.of.
			snapshot.homePos = tag.contains("HomePos") ? BlockPos.of(tag.getLong("HomePos")) : null;
			snapshot.homeDimension = tag.contains("HomeDimension") ? tag.getString("HomeDimension") : "";
			snapshot.skinIndex = tag.contains("SkinIndex") ? tag.getInt("SkinIndex") : 0;
			snapshot.skinResourcePath = tag.contains("SkinResourcePath") ? tag.getString("SkinResourcePath") : "";
			snapshot.savedSkinInput = tag.contains("SavedSkinInput") ? tag.getString("SavedSkinInput") : "";
			snapshot.hasCustomSkin = tag.getBoolean("HasCustomSkin");
			return snapshot;
		}

		/**
		 * Numbers and flags are always written; empty strings and null UUID or homePos are left
		 * out.
		 */
		public CompoundTag save() {
			CompoundTag tag = new CompoundTag();
			if (villagerUuid != null) {
				tag.putUUID("VillagerUuid", villagerUuid);
			}
			if (!displayName.isEmpty()) {
				tag.putString("DisplayName", displayName);
			}
			if (!gender.isEmpty()) {
				tag.putString("Gender", gender);
			}
			tag.putBoolean("Alive", alive);
			tag.putBoolean("HasHealth", hasHealth);
			tag.putFloat("Health", health);
			tag.putFloat("MaxHealth", maxHealth);
			tag.putString("CommandState", commandState.name());
			if (!lastKnownDimension.isEmpty()) {
				tag.putString("LastKnownDimension", lastKnownDimension);
			}
			tag.putInt("LastKnownX", lastKnownX);
			tag.putInt("LastKnownY", lastKnownY);
			tag.putInt("LastKnownZ", lastKnownZ);
			if (homePos != null) {
				tag.putLong("HomePos", homePos.asLong());
			}
			if (!homeDimension.isEmpty()) {
				tag.putString("HomeDimension", homeDimension);
			}
			tag.putInt("SkinIndex", skinIndex);
			if (!skinResourcePath.isEmpty()) {
				tag.putString("SkinResourcePath", skinResourcePath);
			}
			if (!savedSkinInput.isEmpty()) {
				tag.putString("SavedSkinInput", savedSkinInput);
			}
			tag.putBoolean("HasCustomSkin", hasCustomSkin);
			return tag;
		}

		public UUID getVillagerUuid() {
			return villagerUuid;
		}

		public String getDisplayName() {
			return displayName;
		}

		public String getGender() {
			return gender;
		}

		public boolean isAlive() {
			return alive;
		}

		public boolean hasHealth() {
			return hasHealth;
		}

		public float getHealth() {
			return health;
		}

		public float getMaxHealth() {
			return maxHealth;
		}

		public VillagerCommandState getCommandState() {
			return commandState;
		}

		public String getLastKnownDimension() {
			return lastKnownDimension;
		}

		public int getLastKnownX() {
			return lastKnownX;
		}

		public int getLastKnownY() {
			return lastKnownY;
		}

		public int getLastKnownZ() {
			return lastKnownZ;
		}

		public BlockPos getHomePos() {
			return homePos;
		}

		/**
		 * Rebuilds a dimension key from the stored string; "" returns null, the same as the null
		 * home dimension the live upsert stores as "".
		 */
		public ResourceKey<Level> getHomeDimension() {
			return homeDimension.isEmpty() ? null : ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(homeDimension));
		}

		public int getSkinIndex() {
			return skinIndex;
		}

		public String getSkinResourcePath() {
			return skinResourcePath;
		}

		public String getSavedSkinInput() {
			return savedSkinInput;
		}

		public boolean hasCustomSkin() {
			return hasCustomSkin;
		}
	}
}
