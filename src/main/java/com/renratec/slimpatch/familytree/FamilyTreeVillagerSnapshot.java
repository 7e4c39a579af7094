/*
 * Holds one villager's family-tree record as package-private mutable fields behind public getters,
 * and turns it into an NBT compound and back. save writes every field under a fixed key and load
 * reads the same keys, so a key added to one must be added to the other. Optional UUIDs go through
 * putUuid and getUuid, so a null link is left out on write and comes back as null. Any other
 * missing key loads as the tag's default: an empty string, zero or false.
 */
package com.renratec.slimpatch.familytree;

import com.renratec.slimpatch.entity.VillagerAgeStage;
import com.renratec.slimpatch.entity.VillagerFamilyData;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * The family tree's last known record of one villager, kept while the villager is unloaded or
 * dead. Villager UUIDs here are historical ones, so a resurrected villager keeps its record.
 * FamilyTreeTracker fills the fields; everyone else only reads them.
 */
public class FamilyTreeVillagerSnapshot {
    /**
     * The key of this record; it is set only by the constructor, and buildTree compares it with
     * the spouse's UUID so that each villager couple gets only one spouse edge.
     */
    final UUID villagerUuid;
    String name = "";
    String gender = "";
    /**
     * Stays ADULT until a refresh, an age-stage change or load sets it.
     */
    VillagerAgeStage ageStage = VillagerAgeStage.ADULT;
    /**
     * Starts true; upsertVillager copies the entity's isAlive, and a false value draws the
     * portrait as dead.
     */
    boolean alive = true;
    boolean bornFromFamilySystem;
    /**
     * Null means no player spouse; buildTree adds a player node and edge only when this is set.
     */
    UUID spousePlayerUuid;
    String spousePlayerName = "";
    UUID spouseVillagerUuid;
    UUID parentPlayerUuid;
    String parentPlayerName = "";
    /**
     * Both parent fields may be null; isChildOf and buildTree skip a null parent.
     */
    UUID parentVillagerUuid;
    UUID parentVillager2Uuid;
    /**
     * A set, so a child added from both sides in upsertVillager is kept once; it also keeps
     * insertion order, which save and load preserve.
     */
    final Set<UUID> childVillagerUuids = new LinkedHashSet<>();
    /**
     * upsertVillager sets this from a non-empty savedSkinInput, and it picks the custom portrait
     * ahead of skinResourcePath.
     */
    boolean hasCustomSkin;
    String skinResourcePath = "";
    int skinIndex;
    String savedSkinInput = "";
    String lastKnownDimension = "";
    int lastKnownX;
    int lastKnownY;
    int lastKnownZ;

    /**
     * Package-private, so only this package creates records, through the saved data or load.
     */
    FamilyTreeVillagerSnapshot(UUID villagerUuid) {
        this.villagerUuid = villagerUuid;
    }

    public UUID getVillagerUuid() {
        return villagerUuid;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public VillagerAgeStage getAgeStage() {
        return ageStage;
    }

    public boolean isAlive() {
        return alive;
    }

    public boolean isBornFromFamilySystem() {
        return bornFromFamilySystem;
    }

    public UUID getSpousePlayerUuid() {
        return spousePlayerUuid;
    }

    public UUID getSpouseVillagerUuid() {
        return spouseVillagerUuid;
    }

    public UUID getParentPlayerUuid() {
        return parentPlayerUuid;
    }

    public UUID getParentVillagerUuid() {
        return parentVillagerUuid;
    }

    public UUID getParentVillager2Uuid() {
        return parentVillager2Uuid;
    }

    /**
     * Returns the live set rather than a copy, so anything added or removed through it changes
     * this record.
     */
    public Set<UUID> getChildVillagerUuids() {
        return childVillagerUuids;
    }

    public boolean hasCustomSkin() {
        return hasCustomSkin;
    }

    public String getSkinResourcePath() {
        return skinResourcePath;
    }

    public int getSkinIndex() {
        return skinIndex;
    }

    public String getSavedSkinInput() {
        return savedSkinInput;
    }

    /** Empty when the villager was never seen in a level. */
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

    /** Whether the given villager is one of this villager's two parents. */
    public boolean isChildOf(UUID villagerUuid) {
        // The argument must not be null, since equals is called on it; null parent fields never
        // match. With parents A and null, isChildOf(A) is true and isChildOf(B) is false.
        return villagerUuid.equals(parentVillagerUuid) || villagerUuid.equals(parentVillager2Uuid);
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("VillagerUuid", villagerUuid);
        tag.putString("Name", name);
        tag.putString("Gender", gender);
        tag.putString("AgeStage", ageStage.name());
        tag.putBoolean("Alive", alive);
        tag.putBoolean("BornFromFamilySystem", bornFromFamilySystem);
        putUuid(tag, "SpousePlayerUuid", spousePlayerUuid);
        tag.putString("SpousePlayerName", spousePlayerName);
        putUuid(tag, "SpouseVillagerUuid", spouseVillagerUuid);
        putUuid(tag, "ParentPlayerUuid", parentPlayerUuid);
        tag.putString("ParentPlayerName", parentPlayerName);
        putUuid(tag, "ParentVillagerUuid", parentVillagerUuid);
        putUuid(tag, "ParentVillager2Uuid", parentVillager2Uuid);
        // Children are stored as the keys of a compound, which needs no list tag type.
        CompoundTag children = new CompoundTag();
        for (UUID child : childVillagerUuids) {
            // The value is never read back; load uses only the keys.
            children.putBoolean(child.toString(), true);
        }
        tag.put("Children", children);
        tag.putBoolean("HasCustomSkin", hasCustomSkin);
        tag.putString("SkinResourcePath", skinResourcePath);
        tag.putInt("SkinIndex", skinIndex);
        tag.putString("SavedSkinInput", savedSkinInput);
        tag.putString("LastKnownDimension", lastKnownDimension);
        tag.putInt("LastKnownX", lastKnownX);
        tag.putInt("LastKnownY", lastKnownY);
        tag.putInt("LastKnownZ", lastKnownZ);
        return tag;
    }

    static FamilyTreeVillagerSnapshot load(CompoundTag tag) {
        // VillagerUuid is always written by save, so this read expects it to be present.
        FamilyTreeVillagerSnapshot snapshot = new FamilyTreeVillagerSnapshot(tag.getUUID("VillagerUuid"));
        snapshot.name = tag.getString("Name");
        snapshot.gender = tag.getString("Gender");
        snapshot.ageStage = VillagerFamilyData.parseAgeStage(tag.getString("AgeStage"));
        snapshot.alive = tag.getBoolean("Alive");
        snapshot.bornFromFamilySystem = tag.getBoolean("BornFromFamilySystem");
        snapshot.spousePlayerUuid = getUuid(tag, "SpousePlayerUuid");
        snapshot.spousePlayerName = tag.getString("SpousePlayerName");
        snapshot.spouseVillagerUuid = getUuid(tag, "SpouseVillagerUuid");
        snapshot.parentPlayerUuid = getUuid(tag, "ParentPlayerUuid");
        snapshot.parentPlayerName = tag.getString("ParentPlayerName");
        snapshot.parentVillagerUuid = getUuid(tag, "ParentVillagerUuid");
        snapshot.parentVillager2Uuid = getUuid(tag, "ParentVillager2Uuid");
        // A missing Children compound reads as empty and yields no children; a key that is not a
        // UUID string makes UUID.fromString throw.
        for (String child : tag.getCompound("Children").getAllKeys()) {
            snapshot.childVillagerUuids.add(UUID.fromString(child));
        }
        snapshot.hasCustomSkin = tag.getBoolean("HasCustomSkin");
        snapshot.skinResourcePath = tag.getString("SkinResourcePath");
        snapshot.skinIndex = tag.getInt("SkinIndex");
        snapshot.savedSkinInput = tag.getString("SavedSkinInput");
        snapshot.lastKnownDimension = tag.getString("LastKnownDimension");
        snapshot.lastKnownX = tag.getInt("LastKnownX");
        snapshot.lastKnownY = tag.getInt("LastKnownY");
        snapshot.lastKnownZ = tag.getInt("LastKnownZ");
        return snapshot;
    }

    /**
     * Skipping null leaves the key absent, which getUuid reads back as null.
     */
    private static void putUuid(CompoundTag tag, String key, UUID value) {
        if (value != null) {
            tag.putUUID(key, value);
        }
    }

    private static UUID getUuid(CompoundTag tag, String key) {
        return tag.hasUUID(key) ? tag.getUUID(key) : null;
    }
}
