/*
 * Declares the family state the handlers read and write: marriage links to a player or a villager,
 * growth timers, a pending child, parent links and natural family grouping. FamilyCharmHandler and
 * BabyGenderCharmHandler fill the expectancy fields, and FamilyAgingHandler moves the age stage
 * along its timers. NaturalFamilySpawnHandler sets the group id and links spouses and children in
 * both directions.
 */
package com.renratec.slimpatch.entity;

import java.util.UUID;

/**
 * A villager with a family: spouse, former spouse, parents, age stage and expectancy.
 */
public interface FamilyVillager {
    /**
     * True with any spouse, player or villager. No separate flag is stored, so the spouse UUIDs
     * are the record.
     */
    default boolean hasSpouse() {
        return this.getSpousePlayerUuid() != null || this.getSpouseVillagerUuid() != null;
    }

    /**
     * In per-player relationship mode, this shared value is passed as the default for a player who
     * has no value of their own.
     */
    float getGoldenRelationship();
    void setGoldenRelationship(float goldenRelationship);
    UUID getSpousePlayerUuid();
    void setSpousePlayerUuid(UUID spousePlayerUuid);
    String getSpousePlayerName();
    void setSpousePlayerName(String spousePlayerName);
    UUID getFormerSpousePlayerUuid();
    void setFormerSpousePlayerUuid(UUID formerSpousePlayerUuid);
    String getFormerSpousePlayerName();
    void setFormerSpousePlayerName(String formerSpousePlayerName);
    /**
     * NaturalFamilySpawnHandler sets this on both spouses, each pointing at the other.
     */
    UUID getSpouseVillagerUuid();
    void setSpouseVillagerUuid(UUID spouseVillagerUuid);
    String getSpouseVillagerName();
    void setSpouseVillagerName(String spouseVillagerName);
    VillagerRelationshipStage getRelationshipStage();
    void setRelationshipStage(VillagerRelationshipStage relationshipStage);

    // Timestamps of 0 mean unset.
    VillagerAgeStage getAgeStage();
    void setAgeStage(VillagerAgeStage ageStage);
    long getAgeStageStartedAt();
    void setAgeStageStartedAt(long ageStageStartedAt);
    /**
     * FamilyAgingHandler sets this to 0 for an adult, and a young villager found at 0 starts its
     * current stage on its next tick.
     */
    long getNextAgeStageAt();
    void setNextAgeStageAt(long nextAgeStageAt);

    boolean isExpectingChild();
    void setExpectingChild(boolean expectingChild);
    /**
     * FamilyCharmHandler records the using player here and refuses another use while
     * isExpectingChild is true.
     */
    UUID getExpectingParentPlayerUuid();
    void setExpectingParentPlayerUuid(UUID expectingParentPlayerUuid);
    String getExpectingParentPlayerName();
    void setExpectingParentPlayerName(String expectingParentPlayerName);
    UUID getExpectingOtherParentVillagerUuid();
    void setExpectingOtherParentVillagerUuid(UUID expectingOtherParentVillagerUuid);
    String getExpectingOtherParentVillagerName();
    void setExpectingOtherParentVillagerName(String expectingOtherParentVillagerName);
    /**
     * BabyGenderCharmHandler stores "male" or "female"; BirthScreenData.normalizeGender counts
     * anything but "female" as male.
     */
    String getForcedBabyGender();
    void setForcedBabyGender(String forcedBabyGender);
    long getExpectingStartedAt();
    void setExpectingStartedAt(long expectingStartedAt);
    long getExpectingEndsAt();
    void setExpectingEndsAt(long expectingEndsAt);

    boolean isBornFromFamilySystem();
    void setBornFromFamilySystem(boolean bornFromFamilySystem);
    UUID getParentPlayerUuid();
    void setParentPlayerUuid(UUID parentPlayerUuid);
    String getParentPlayerName();
    void setParentPlayerName(String parentPlayerName);
    /**
     * Natural family children get the spawning villager here and its spouse, when one spawned, in
     * the second parent slot.
     */
    UUID getParentVillagerUuid();
    void setParentVillagerUuid(UUID parentVillagerUuid);
    String getParentVillagerName();
    void setParentVillagerName(String parentVillagerName);
    UUID getParentVillager2Uuid();
    void setParentVillager2Uuid(UUID parentVillager2Uuid);
    String getParentVillager2Name();
    void setParentVillager2Name(String parentVillager2Name);
    /**
     * Set to one random id shared by a whole natural family; a villager that has one, or is marked
     * a member, never starts another.
     */
    UUID getNaturalFamilyGroupId();
    void setNaturalFamilyGroupId(UUID naturalFamilyGroupId);
    boolean isNaturalFamilyMember();
    void setNaturalFamilyMember(boolean naturalFamilyMember);
    UUID getFamilyOwnerPlayerUuid();
    void setFamilyOwnerPlayerUuid(UUID familyOwnerPlayerUuid);
    String getFamilyOwnerPlayerName();
    void setFamilyOwnerPlayerName(String familyOwnerPlayerName);
}
