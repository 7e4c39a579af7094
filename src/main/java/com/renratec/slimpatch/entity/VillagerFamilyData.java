package com.renratec.slimpatch.entity;

import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;

/**
 * Family and romance rules plus the NBT helpers for the family fields. The same helpers write the
 * entity's persistent data and its save tag, and the grave code reads a dead villager's saved tag
 * back through them, so each read and write pair shares one key.
 */
public final class VillagerFamilyData {
    /** The relationship at which flowers can start dating; graves also count a villager as close from here. */
    private static final float DATING_MIN_RELATIONSHIP = 3.0F;
    /** The same cap as the normal relationship. */
    private static final float MAX_GOLDEN_RELATIONSHIP = 5.0F;

    private VillagerFamilyData() {
    }

    /**
     * Every writer below removes its key for null, so a later read gives null again instead of a
     * stale UUID.
     */
    public static void writeSpousePlayerUuid(CompoundTag tag, @Nullable UUID uuid) {
        writeUuid(tag, "SlimPatchSpousePlayerUuid", uuid);
    }

    @Nullable
    public static UUID readSpousePlayerUuid(CompoundTag tag) {
        return readUuid(tag, "SlimPatchSpousePlayerUuid");
    }

    public static void writeFormerSpousePlayerUuid(CompoundTag tag, @Nullable UUID uuid) {
        writeUuid(tag, "SlimPatchFormerSpousePlayerUuid", uuid);
    }

    @Nullable
    public static UUID readFormerSpousePlayerUuid(CompoundTag tag) {
        return readUuid(tag, "SlimPatchFormerSpousePlayerUuid");
    }

    public static void writeSpouseVillagerUuid(CompoundTag tag, @Nullable UUID uuid) {
        writeUuid(tag, "SlimPatchSpouseVillagerUuid", uuid);
    }

    @Nullable
    public static UUID readSpouseVillagerUuid(CompoundTag tag) {
        return readUuid(tag, "SlimPatchSpouseVillagerUuid");
    }

    public static void writeExpectingParentPlayerUuid(CompoundTag tag, @Nullable UUID uuid) {
        writeUuid(tag, "SlimPatchExpectingParentPlayerUuid", uuid);
    }

    @Nullable
    public static UUID readExpectingParentPlayerUuid(CompoundTag tag) {
        return readUuid(tag, "SlimPatchExpectingParentPlayerUuid");
    }

    public static void writeExpectingOtherParentVillagerUuid(CompoundTag tag, @Nullable UUID uuid) {
        writeUuid(tag, "SlimPatchExpectingOtherParentVillagerUuid", uuid);
    }

    @Nullable
    public static UUID readExpectingOtherParentVillagerUuid(CompoundTag tag) {
        return readUuid(tag, "SlimPatchExpectingOtherParentVillagerUuid");
    }

    public static void writeParentPlayerUuid(CompoundTag tag, @Nullable UUID uuid) {
        writeUuid(tag, "SlimPatchParentPlayerUuid", uuid);
    }

    @Nullable
    public static UUID readParentPlayerUuid(CompoundTag tag) {
        return readUuid(tag, "SlimPatchParentPlayerUuid");
    }

    public static void writeParentVillagerUuid(CompoundTag tag, @Nullable UUID uuid) {
        writeUuid(tag, "SlimPatchParentVillagerUuid", uuid);
    }

    @Nullable
    public static UUID readParentVillagerUuid(CompoundTag tag) {
        return readUuid(tag, "SlimPatchParentVillagerUuid");
    }

    public static void writeParentVillager2Uuid(CompoundTag tag, @Nullable UUID uuid) {
        writeUuid(tag, "SlimPatchParentVillager2Uuid", uuid);
    }

    @Nullable
    public static UUID readParentVillager2Uuid(CompoundTag tag) {
        return readUuid(tag, "SlimPatchParentVillager2Uuid");
    }

    public static void writeNaturalFamilyGroupId(CompoundTag tag, @Nullable UUID uuid) {
        writeUuid(tag, "SlimPatchNaturalFamilyGroupId", uuid);
    }

    @Nullable
    public static UUID readNaturalFamilyGroupId(CompoundTag tag) {
        return readUuid(tag, "SlimPatchNaturalFamilyGroupId");
    }

    public static void writeFamilyOwnerPlayerUuid(CompoundTag tag, @Nullable UUID uuid) {
        writeUuid(tag, "SlimPatchFamilyOwnerPlayerUuid", uuid);
    }

    @Nullable
    public static UUID readFamilyOwnerPlayerUuid(CompoundTag tag) {
        return readUuid(tag, "SlimPatchFamilyOwnerPlayerUuid");
    }

    /**
     * A missing key reads as "", the value the setters and records treat as unset.
     */
    public static String readOptionalString(CompoundTag tag, String key) {
        return tag.contains(key) ? tag.getString(key) : "";
    }

    /**
     * Null and "" remove the key, so an unset value reads back as "" rather than being stored.
     */
    public static void writeOptionalString(CompoundTag tag, String key, @Nullable String value) {
        if (value == null || value.isEmpty()) {
            tag.remove(key);
        } else {
            tag.putString(key, value);
        }
    }

    /**
     * Null, empty or unknown names give FRIENDSHIP; case is ignored.
     */
    public static VillagerRelationshipStage parseRelationshipStage(@Nullable String name) {
        try {
            // Locale.ROOT keeps upper-casing the same on every system locale; "" matches no
            // constant and lands in the catch.
            return name == null ? VillagerRelationshipStage.FRIENDSHIP : VillagerRelationshipStage.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return VillagerRelationshipStage.FRIENDSHIP;
        }
    }

    /**
     * Null, empty or unknown names give ADULT; case is ignored.
     */
    public static VillagerAgeStage parseAgeStage(@Nullable String name) {
        try {
            // Same parsing rules as parseRelationshipStage, with ADULT as the fallback.
            return name == null ? VillagerAgeStage.ADULT : VillagerAgeStage.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return VillagerAgeStage.ADULT;
        }
    }

    /**
     * Returns the personality to store: null becomes FRIENDLY, and so does ROMANTIC for a villager
     * too young for romance.
     */
    public static VillagerPersonality sanitizePersonality(FamilyVillager villager, @Nullable VillagerPersonality personality) {
        // The age stage is read now, so ROMANTIC is only kept once the villager is already an
        // adult.
        if (personality == null || (personality == VillagerPersonality.ROMANTIC && !canHaveRomanticPersonality(villager))) {
            return VillagerPersonality.FRIENDLY;
        }
        return personality;
    }

    /** Romance belongs to adults only. */
    public static boolean canHaveRomanticPersonality(FamilyVillager villager) {
        return villager.getAgeStage() == VillagerAgeStage.ADULT;
    }

    /**
     * For example, 6.2 becomes 5.0 and -1.0 becomes 0.0.
     */
    public static float clampGoldenRelationship(float value) {
        return Math.max(0.0F, Math.min(MAX_GOLDEN_RELATIONSHIP, value));
    }

    /**
     * Romance with this player needs an adult villager that the player did not raise and that is
     * not married to someone else.
     */
    public static boolean canUseRomanticInteraction(FamilyVillager villager, ServerPlayer player) {
        // If hasSpouse is true but no spouse player UUID is set, the equals test fails and the
        // interaction is refused. A player recorded as the parent is refused even when it is also
        // the spouse.
        UUID playerUuid = player.getUUID();
        return canHaveRomanticPersonality(villager)
                && !playerUuid.equals(villager.getParentPlayerUuid())
                && (!villager.hasSpouse() || playerUuid.equals(villager.getSpousePlayerUuid()));
    }

    /**
     * The caller has already checked canUseRomanticInteraction, so only the player's relationship
     * is left to decide.
     */
    public static boolean canStartDating(Villager villager, FamilyVillager familyVillager, ServerPlayer player, float playerRelationship) {
        // The bound is inclusive: a relationship of exactly 3.0 is enough, while 2.99 is not.
        return playerRelationship >= DATING_MIN_RELATIONSHIP;
    }

    /** Younger villagers speak higher. */
    public static float getAgeStagePitch(FamilyVillager villager) {
        // The switch expression must cover every stage, so a new VillagerAgeStage constant will
        // not compile until it has a pitch.
        return switch (villager.getAgeStage()) {
            case TODDLER -> 1.4F;
            case CHILD -> 1.25F;
            case TEEN -> 1.1F;
            case ADULT -> 1.0F;
        };
    }

    /**
     * Removing the key keeps hasUUID false, which readUuid turns back into null.
     */
    private static void writeUuid(CompoundTag tag, String key, @Nullable UUID uuid) {
        if (uuid == null) {
            tag.remove(key);
        } else {
            tag.putUUID(key, uuid);
        }
    }

    @Nullable
    private static UUID readUuid(CompoundTag tag, String key) {
        // hasUUID accepts only the form putUUID writes, so a key holding any other type reads as
        // null.
        return tag.hasUUID(key) ? tag.getUUID(key) : null;
    }
}
