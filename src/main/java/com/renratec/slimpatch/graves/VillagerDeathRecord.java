/*
 * Holds a snapshot of one villager and converts it to and from a CompoundTag: its identity UUIDs
 * and state, its last known and grave positions, its player links and relationship values, and its
 * skin, health, trade level and raw NBT compounds. load builds a fresh record through the setters,
 * so null strings become empty and compounds are copied in. save writes the fields into a new tag,
 * skipping empty strings, null UUIDs, empty compounds and several values that are not positive.
 * load turns each missing key back into the same empty, null or zero default, so most values
 * survive a round trip unchanged.
 */
package com.renratec.slimpatch.graves;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public class VillagerDeathRecord {
    /**
     * UUID fields may be null: writeUuid writes no key for null and readUuid returns null when no
     * UUID is stored, so null survives a save and load round trip.
     */
    private UUID recordId;
    private UUID historicalEntityUuid;
    private UUID restoredLivingUuid;
    /**
     * Starts as ACTIVE, and setState and load both fall back to ACTIVE, so this field is never
     * null and save can call name() on it directly.
     */
    private VillagerDeathRecordState state = VillagerDeathRecordState.ACTIVE;
    /**
     * Always written by save; a tag without it loads as 0.
     */
    private long createdGameTime;
    /**
     * Every String field starts empty and its setter maps null to empty, so none is ever null and
     * save can test isEmpty without a null check.
     */
    private String displayName = "";
    private String entityKind = "";
    private String gender = "";
    private String ageStage = "";
    private String lastKnownDimension = "";
    /**
     * Position values are always written, 0 included, so a loaded record has all three even when
     * the dimension string beside them was empty and left out.
     */
    private int lastKnownX;
    private int lastKnownY;
    private int lastKnownZ;
    private String graveDimension = "";
    private int graveX;
    private int graveY;
    private int graveZ;
    /**
     * Written as a boolean on every save; load reads a missing key as false.
     */
    private boolean gravePlaced;
    private UUID parentPlayerUuid;
    private String parentPlayerName = "";
    private UUID familyOwnerPlayerUuid;
    private String familyOwnerPlayerName = "";
    private UUID spousePlayerUuid;
    private String spousePlayerName = "";
    private String relationshipStage = "";
    /**
     * relationship is always saved, negatives included, while goldenRelationship is saved only
     * when above zero.
     */
    private float relationship;
    private float goldenRelationship;
    private String personality = "";
    private int skinIndex;
    private String skinResourcePath = "";
    private String savedSkinInput = "";
    private boolean hasCustomSkin;
    /**
     * baseMaxHealth, bonusHealth, villagerLevel and villagerXp are stored only when greater than
     * zero, so any zero or negative value reloads as 0.
     */
    private double baseMaxHealth;
    private float bonusHealth;
    private String villagerType = "";
    private String villagerProfession = "";
    private int villagerLevel;
    private int villagerXp;
    /**
     * The five compound fields start as empty tags and are only ever replaced by copies made in
     * their setters, and their getters hand out copies, so no caller shares the stored instance;
     * editing a returned tag changes nothing until it is passed back to the setter.
     */
    private CompoundTag vanillaVillagerData = new CompoundTag();
    private CompoundTag villagerDataTag = new CompoundTag();
    private CompoundTag offersData = new CompoundTag();
    private CompoundTag relationshipData = new CompoundTag();
    private CompoundTag commandData = new CompoundTag();

    /**
     * Builds a new record from any tag, typically one made by save: every missing key falls back
     * to the field's empty, null or zero default, and every value goes through its setter, so null
     * strings and shared compounds cannot get in.
     */
    public static VillagerDeathRecord load(CompoundTag tag) {
        VillagerDeathRecord record = new VillagerDeathRecord();
        // The record id is read like every other UUID and may be null when the tag carries none.
        record.setRecordId(readUuid(tag, "RecordId"));
        record.setHistoricalEntityUuid(readUuid(tag, "HistoricalEntityUuid"));
        record.setRestoredLivingUuid(readUuid(tag, "RestoredLivingUuid"));
        // Without a State key the record keeps its ACTIVE default; a stored name that matches no
        // constant, such as "active" in lower case, makes valueOf throw and is mapped to ACTIVE
        // too.
        if (tag.contains("State")) {
            try {
                record.setState(VillagerDeathRecordState.valueOf(tag.getString("State")));
            } catch (IllegalArgumentException ignored) {
                record.setState(VillagerDeathRecordState.ACTIVE);
            }
        }
        // Each contains check gives the same default the field starts with; for example a tag
        // lacking LastKnownX yields 0, exactly as a record that saved 0.
        record.setCreatedGameTime(tag.contains("CreatedGameTime") ? tag.getLong("CreatedGameTime") : 0L);
        record.setDisplayName(tag.contains("DisplayName") ? tag.getString("DisplayName") : "");
        record.setEntityKind(tag.contains("EntityKind") ? tag.getString("EntityKind") : "");
        record.setGender(tag.contains("Gender") ? tag.getString("Gender") : "");
        record.setAgeStage(tag.contains("AgeStage") ? tag.getString("AgeStage") : "");
        record.setLastKnownDimension(tag.contains("LastKnownDimension") ? tag.getString("LastKnownDimension") : "");
        record.setLastKnownX(tag.contains("LastKnownX") ? tag.getInt("LastKnownX") : 0);
        record.setLastKnownY(tag.contains("LastKnownY") ? tag.getInt("LastKnownY") : 0);
        record.setLastKnownZ(tag.contains("LastKnownZ") ? tag.getInt("LastKnownZ") : 0);
        record.setGraveDimension(tag.contains("GraveDimension") ? tag.getString("GraveDimension") : "");
        record.setGraveX(tag.contains("GraveX") ? tag.getInt("GraveX") : 0);
        record.setGraveY(tag.contains("GraveY") ? tag.getInt("GraveY") : 0);
        record.setGraveZ(tag.contains("GraveZ") ? tag.getInt("GraveZ") : 0);
        // No contains check is needed here because getBoolean reads a missing key as false, the
        // field's default.
        record.setGravePlaced(tag.getBoolean("GravePlaced"));
        record.setParentPlayerUuid(readUuid(tag, "ParentPlayerUuid"));
        record.setParentPlayerName(tag.contains("ParentPlayerName") ? tag.getString("ParentPlayerName") : "");
        record.setFamilyOwnerPlayerUuid(readUuid(tag, "FamilyOwnerPlayerUuid"));
        record.setFamilyOwnerPlayerName(tag.contains("FamilyOwnerPlayerName")
            ? tag.getString("FamilyOwnerPlayerName") : "");
        record.setSpousePlayerUuid(readUuid(tag, "SpousePlayerUuid"));
        record.setSpousePlayerName(tag.contains("SpousePlayerName") ? tag.getString("SpousePlayerName") : "");
        record.setRelationshipStage(tag.contains("RelationshipStage") ? tag.getString("RelationshipStage") : "");
        record.setRelationship(tag.contains("Relationship") ? tag.getFloat("Relationship") : 0F);
        record.setGoldenRelationship(tag.contains("GoldenRelationship") ? tag.getFloat("GoldenRelationship") : 0F);
        record.setPersonality(tag.contains("Personality") ? tag.getString("Personality") : "");
        record.setSkinIndex(tag.contains("SkinIndex") ? tag.getInt("SkinIndex") : 0);
        record.setSkinResourcePath(tag.contains("SkinResourcePath") ? tag.getString("SkinResourcePath") : "");
        record.setSavedSkinInput(tag.contains("SavedSkinInput") ? tag.getString("SavedSkinInput") : "");
        record.setHasCustomSkin(tag.getBoolean("HasCustomSkin"));
        record.setBaseMaxHealth(tag.contains("BaseMaxHealth") ? tag.getDouble("BaseMaxHealth") : 0D);
        record.setBonusHealth(tag.contains("BonusHealth") ? tag.getFloat("BonusHealth") : 0F);
        record.setVillagerType(tag.contains("VillagerType") ? tag.getString("VillagerType") : "");
        record.setVillagerProfession(tag.contains("VillagerProfession") ? tag.getString("VillagerProfession") : "");
        record.setVillagerLevel(tag.contains("VillagerLevel") ? tag.getInt("VillagerLevel") : 0);
        record.setVillagerXp(tag.contains("VillagerXp") ? tag.getInt("VillagerXp") : 0);
        // Compound keys are checked for the compound type as well as presence, and the setter
        // copies the compound read, so the record does not share it with the input tag.
        record.setVanillaVillagerData(tag.contains("VanillaVillagerData", Tag.TAG_COMPOUND)
            ? tag.getCompound("VanillaVillagerData") : new CompoundTag());
        record.setVillagerDataTag(tag.contains("VillagerDataTag", Tag.TAG_COMPOUND)
            ? tag.getCompound("VillagerDataTag") : new CompoundTag());
        record.setOffersData(tag.contains("OffersData", Tag.TAG_COMPOUND)
            ? tag.getCompound("OffersData") : new CompoundTag());
        record.setRelationshipData(tag.contains("RelationshipData", Tag.TAG_COMPOUND)
            ? tag.getCompound("RelationshipData") : new CompoundTag());
        record.setCommandData(tag.contains("CommandData", Tag.TAG_COMPOUND)
            ? tag.getCompound("CommandData") : new CompoundTag());
        return record;
    }

    /**
     * Returns a new tag on each call. State, CreatedGameTime, all six coordinates, GravePlaced,
     * Relationship, SkinIndex and HasCustomSkin are always written; other strings only when
     * non-empty, UUIDs only when non-null, compounds only when non-empty and the remaining numbers
     * only when above zero.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        writeUuid(tag, "RecordId", recordId);
        writeUuid(tag, "HistoricalEntityUuid", historicalEntityUuid);
        writeUuid(tag, "RestoredLivingUuid", restoredLivingUuid);
        // The enum constant's name is stored so load can resolve it with valueOf; a name that
        // later matches no constant would load as ACTIVE.
        tag.putString("State", state.name());
        tag.putLong("CreatedGameTime", createdGameTime);
        // Empty strings are left out; load reads a missing string key as empty, so the value
        // round-trips unchanged.
        if (!displayName.isEmpty()) {
            tag.putString("DisplayName", displayName);
        }
        if (!entityKind.isEmpty()) {
            tag.putString("EntityKind", entityKind);
        }
        if (!gender.isEmpty()) {
            tag.putString("Gender", gender);
        }
        if (!ageStage.isEmpty()) {
            tag.putString("AgeStage", ageStage);
        }
        if (!lastKnownDimension.isEmpty()) {
            tag.putString("LastKnownDimension", lastKnownDimension);
        }
        // Coordinates are written unconditionally, so for a tag made by save the contains
        // fallbacks in load never apply to them.
        tag.putInt("LastKnownX", lastKnownX);
        tag.putInt("LastKnownY", lastKnownY);
        tag.putInt("LastKnownZ", lastKnownZ);
        if (!graveDimension.isEmpty()) {
            tag.putString("GraveDimension", graveDimension);
        }
        tag.putInt("GraveX", graveX);
        tag.putInt("GraveY", graveY);
        tag.putInt("GraveZ", graveZ);
        tag.putBoolean("GravePlaced", gravePlaced);
        writeUuid(tag, "ParentPlayerUuid", parentPlayerUuid);
        if (!parentPlayerName.isEmpty()) {
            tag.putString("ParentPlayerName", parentPlayerName);
        }
        writeUuid(tag, "FamilyOwnerPlayerUuid", familyOwnerPlayerUuid);
        if (!familyOwnerPlayerName.isEmpty()) {
            tag.putString("FamilyOwnerPlayerName", familyOwnerPlayerName);
        }
        writeUuid(tag, "SpousePlayerUuid", spousePlayerUuid);
        if (!spousePlayerName.isEmpty()) {
            tag.putString("SpousePlayerName", spousePlayerName);
        }
        if (!relationshipStage.isEmpty()) {
            tag.putString("RelationshipStage", relationshipStage);
        }
        tag.putFloat("Relationship", relationship);
        // Only positive values are kept: a goldenRelationship of -2 is not written and reloads as
        // 0, whereas relationship, written unconditionally, keeps a negative value.
        if (goldenRelationship > 0F) {
            tag.putFloat("GoldenRelationship", goldenRelationship);
        }
        if (!personality.isEmpty()) {
            tag.putString("Personality", personality);
        }
        tag.putInt("SkinIndex", skinIndex);
        if (!skinResourcePath.isEmpty()) {
            tag.putString("SkinResourcePath", skinResourcePath);
        }
        if (!savedSkinInput.isEmpty()) {
            tag.putString("SavedSkinInput", savedSkinInput);
        }
        tag.putBoolean("HasCustomSkin", hasCustomSkin);
        // A baseMaxHealth of 20 is stored, while 0 or a negative value is dropped and reloads as
        // 0; bonusHealth follows the same rule.
        if (baseMaxHealth > 0D) {
            tag.putDouble("BaseMaxHealth", baseMaxHealth);
        }
        if (bonusHealth > 0F) {
            tag.putFloat("BonusHealth", bonusHealth);
        }
        if (!villagerType.isEmpty()) {
            tag.putString("VillagerType", villagerType);
        }
        if (!villagerProfession.isEmpty()) {
            tag.putString("VillagerProfession", villagerProfession);
        }
        // Level and XP are stored only when positive; a level of 0 is not written and load
        // supplies 0 for the missing key.
        if (villagerLevel > 0) {
            tag.putInt("VillagerLevel", villagerLevel);
        }
        if (villagerXp > 0) {
            tag.putInt("VillagerXp", villagerXp);
        }
        // Copies are written so later edits to the returned tag cannot reach this record's
        // compounds; empty compounds are omitted because load recreates them as empty tags.
        if (!vanillaVillagerData.isEmpty()) {
            tag.put("VanillaVillagerData", vanillaVillagerData.copy());
        }
        if (!villagerDataTag.isEmpty()) {
            tag.put("VillagerDataTag", villagerDataTag.copy());
        }
        if (!offersData.isEmpty()) {
            tag.put("OffersData", offersData.copy());
        }
        if (!relationshipData.isEmpty()) {
            tag.put("RelationshipData", relationshipData.copy());
        }
        if (!commandData.isEmpty()) {
            tag.put("CommandData", commandData.copy());
        }
        return tag;
    }

    public UUID getRecordId() { return recordId; }
    public void setRecordId(UUID recordId) { this.recordId = recordId; }
    public UUID getHistoricalEntityUuid() { return historicalEntityUuid; }
    public void setHistoricalEntityUuid(UUID historicalEntityUuid) { this.historicalEntityUuid = historicalEntityUuid; }
    public UUID getRestoredLivingUuid() { return restoredLivingUuid; }
    public void setRestoredLivingUuid(UUID restoredLivingUuid) { this.restoredLivingUuid = restoredLivingUuid; }
    public VillagerDeathRecordState getState() { return state; }
    public void setState(VillagerDeathRecordState state) {
        this.state = state == null ? VillagerDeathRecordState.ACTIVE : state;
    }
    public long getCreatedGameTime() { return createdGameTime; }
    public void setCreatedGameTime(long createdGameTime) { this.createdGameTime = createdGameTime; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName == null ? "" : displayName; }
    public String getEntityKind() { return entityKind; }
    public void setEntityKind(String entityKind) { this.entityKind = entityKind == null ? "" : entityKind; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender == null ? "" : gender; }
    public String getAgeStage() { return ageStage; }
    public void setAgeStage(String ageStage) { this.ageStage = ageStage == null ? "" : ageStage; }
    public String getLastKnownDimension() { return lastKnownDimension; }
    public void setLastKnownDimension(String lastKnownDimension) {
        this.lastKnownDimension = lastKnownDimension == null ? "" : lastKnownDimension;
    }
    public int getLastKnownX() { return lastKnownX; }
    public void setLastKnownX(int lastKnownX) { this.lastKnownX = lastKnownX; }
    public int getLastKnownY() { return lastKnownY; }
    public void setLastKnownY(int lastKnownY) { this.lastKnownY = lastKnownY; }
    public int getLastKnownZ() { return lastKnownZ; }
    public void setLastKnownZ(int lastKnownZ) { this.lastKnownZ = lastKnownZ; }
    public String getGraveDimension() { return graveDimension; }
    public void setGraveDimension(String graveDimension) {
        this.graveDimension = graveDimension == null ? "" : graveDimension;
    }
    public int getGraveX() { return graveX; }
    public void setGraveX(int graveX) { this.graveX = graveX; }
    public int getGraveY() { return graveY; }
    public void setGraveY(int graveY) { this.graveY = graveY; }
    public int getGraveZ() { return graveZ; }
    public void setGraveZ(int graveZ) { this.graveZ = graveZ; }
    public boolean isGravePlaced() { return gravePlaced; }
    public void setGravePlaced(boolean gravePlaced) { this.gravePlaced = gravePlaced; }
    public UUID getParentPlayerUuid() { return parentPlayerUuid; }
    public void setParentPlayerUuid(UUID parentPlayerUuid) { this.parentPlayerUuid = parentPlayerUuid; }
    public String getParentPlayerName() { return parentPlayerName; }
    public void setParentPlayerName(String parentPlayerName) {
        this.parentPlayerName = parentPlayerName == null ? "" : parentPlayerName;
    }
    public UUID getFamilyOwnerPlayerUuid() { return familyOwnerPlayerUuid; }
    public void setFamilyOwnerPlayerUuid(UUID familyOwnerPlayerUuid) {
        this.familyOwnerPlayerUuid = familyOwnerPlayerUuid;
    }
    public String getFamilyOwnerPlayerName() { return familyOwnerPlayerName; }
    public void setFamilyOwnerPlayerName(String familyOwnerPlayerName) {
        this.familyOwnerPlayerName = familyOwnerPlayerName == null ? "" : familyOwnerPlayerName;
    }
    public UUID getSpousePlayerUuid() { return spousePlayerUuid; }
    public void setSpousePlayerUuid(UUID spousePlayerUuid) { this.spousePlayerUuid = spousePlayerUuid; }
    public String getSpousePlayerName() { return spousePlayerName; }
    public void setSpousePlayerName(String spousePlayerName) {
        this.spousePlayerName = spousePlayerName == null ? "" : spousePlayerName;
    }
    public String getRelationshipStage() { return relationshipStage; }
    public void setRelationshipStage(String relationshipStage) {
        this.relationshipStage = relationshipStage == null ? "" : relationshipStage;
    }
    public float getRelationship() { return relationship; }
    public void setRelationship(float relationship) { this.relationship = relationship; }
    public float getGoldenRelationship() { return goldenRelationship; }
    public void setGoldenRelationship(float goldenRelationship) { this.goldenRelationship = goldenRelationship; }
    public String getPersonality() { return personality; }
    public void setPersonality(String personality) { this.personality = personality == null ? "" : personality; }
    public int getSkinIndex() { return skinIndex; }
    public void setSkinIndex(int skinIndex) { this.skinIndex = skinIndex; }
    public String getSkinResourcePath() { return skinResourcePath; }
    public void setSkinResourcePath(String skinResourcePath) {
        this.skinResourcePath = skinResourcePath == null ? "" : skinResourcePath;
    }
    public String getSavedSkinInput() { return savedSkinInput; }
    public void setSavedSkinInput(String savedSkinInput) {
        this.savedSkinInput = savedSkinInput == null ? "" : savedSkinInput;
    }
    public boolean hasCustomSkin() { return hasCustomSkin; }
    public void setHasCustomSkin(boolean hasCustomSkin) { this.hasCustomSkin = hasCustomSkin; }
    public double getBaseMaxHealth() { return baseMaxHealth; }
    public void setBaseMaxHealth(double baseMaxHealth) { this.baseMaxHealth = baseMaxHealth; }
    public float getBonusHealth() { return bonusHealth; }
    public void setBonusHealth(float bonusHealth) { this.bonusHealth = bonusHealth; }
    public String getVillagerType() { return villagerType; }
    public void setVillagerType(String villagerType) { this.villagerType = villagerType == null ? "" : villagerType; }
    public String getVillagerProfession() { return villagerProfession; }
    public void setVillagerProfession(String villagerProfession) {
        this.villagerProfession = villagerProfession == null ? "" : villagerProfession;
    }
    public int getVillagerLevel() { return villagerLevel; }
    public void setVillagerLevel(int villagerLevel) { this.villagerLevel = villagerLevel; }
    public int getVillagerXp() { return villagerXp; }
    public void setVillagerXp(int villagerXp) { this.villagerXp = villagerXp; }
    /**
     * Returns a copy, so edits to the result leave the record unchanged; pass the edited tag to
     * setVanillaVillagerData to store them. The other compound getters below behave the same way.
     */
    public CompoundTag getVanillaVillagerData() { return vanillaVillagerData.copy(); }
    /**
     * Stores a copy of the argument, or a new empty tag for null, so the caller keeps its own tag
     * and may keep changing it.
     */
    public void setVanillaVillagerData(CompoundTag tag) {
        this.vanillaVillagerData = tag == null ? new CompoundTag() : tag.copy();
    }
    public CompoundTag getVillagerDataTag() { return villagerDataTag.copy(); }
    public void setVillagerDataTag(CompoundTag tag) {
        this.villagerDataTag = tag == null ? new CompoundTag() : tag.copy();
    }
    public CompoundTag getOffersData() { return offersData.copy(); }
    public void setOffersData(CompoundTag tag) { this.offersData = tag == null ? new CompoundTag() : tag.copy(); }
    public CompoundTag getRelationshipData() { return relationshipData.copy(); }
    public void setRelationshipData(CompoundTag tag) {
        this.relationshipData = tag == null ? new CompoundTag() : tag.copy();
    }
    public CompoundTag getCommandData() { return commandData.copy(); }
    public void setCommandData(CompoundTag tag) { this.commandData = tag == null ? new CompoundTag() : tag.copy(); }

    /**
     * Returns null unless hasUUID reports a UUID under the key, matching writeUuid, which writes
     * nothing for null.
     */
    private static UUID readUuid(CompoundTag tag, String key) {
        return tag.hasUUID(key) ? tag.getUUID(key) : null;
    }

    /**
     * Writing nothing for null keeps absent UUIDs out of the tag entirely; readUuid then restores
     * them as null.
     */
    private static void writeUuid(CompoundTag tag, String key, UUID uuid) {
        if (uuid != null) {
            tag.putUUID(key, uuid);
        }
    }
}
