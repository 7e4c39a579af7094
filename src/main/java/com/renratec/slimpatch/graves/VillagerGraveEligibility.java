/*
 * Returns whether a villager qualifies for a death record. Only MaleVillagerEntity and
 * FemaleVillagerEntity instances can pass. For them the checks are joined with OR, so any one is
 * enough: a relationship of at least 3, a sign of dating, a stored parent, family-owner or spouse
 * player UUID, a marriage to a player, or a FOLLOW or STAY command with an owner. Villagers that
 * are not FamilyVillager get only the relationship and command checks.
 */
package com.renratec.slimpatch.graves;

import com.renratec.slimpatch.entity.CommandableVillager;
import com.renratec.slimpatch.entity.FamilyVillager;
import com.renratec.slimpatch.entity.FemaleVillagerEntity;
import com.renratec.slimpatch.entity.MaleVillagerEntity;
import com.renratec.slimpatch.entity.VillagerCommandState;
import com.renratec.slimpatch.entity.VillagerRelationshipData;
import com.renratec.slimpatch.entity.VillagerRelationshipStage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.npc.Villager;

public final class VillagerGraveEligibility {
    /**
     * Keys of compounds in the villager's persistent data whose entries are each read as a float;
     * the entry keys themselves are not checked.
     */
    private static final String PLAYER_RELATIONSHIPS_TAG = "SlimPatchRelationships";
    private static final String PLAYER_GOLDEN_RELATIONSHIPS_TAG = "SlimPatchGoldenRelationships";

    private VillagerGraveEligibility() {
    }

    public static boolean shouldCreateDeathRecord(Villager villager) {
        // Every other villager class is rejected before any data is read.
        if (!(villager instanceof MaleVillagerEntity) && !(villager instanceof FemaleVillagerEntity)) {
            return false;
        }

        if (villager instanceof FamilyVillager familyVillager) {
            return hasEligibleRelationship(villager)
                || hasDirectPlayerFamilyLink(familyVillager)
                || isDatingWithPlayer(villager, familyVillager)
                || isMarriedToPlayer(familyVillager)
                || hasPlayerCommandAttachment(villager);
        }

        // Without FamilyVillager there are no family links, dating stage or spouse to inspect, so
        // only these two checks apply.
        return hasEligibleRelationship(villager) || hasPlayerCommandAttachment(villager);
    }

    // A relationship of at least 3 with any player qualifies
    private static boolean hasEligibleRelationship(Villager villager) {
        // With per-player relationships the single getRelationship value is not consulted; an
        // entry of 3.0 passes while 2.9 does not, and a missing compound yields no keys and so
        // false.
        if (VillagerRelationshipData.usesPerPlayerRelationships(villager)) {
            CompoundTag relationships = villager.getPersistentData().getCompound(PLAYER_RELATIONSHIPS_TAG);
            for (String key : relationships.getAllKeys()) {
                if (relationships.getFloat(key) >= 3F) {
                    return true;
                }
            }
            return false;
        }

        if (villager instanceof MaleVillagerEntity maleVillager) {
            return maleVillager.getRelationship() >= 3F;
        }
        if (villager instanceof FemaleVillagerEntity femaleVillager) {
            return femaleVillager.getRelationship() >= 3F;
        }
        return false;
    }

    private static boolean hasDirectPlayerFamilyLink(FamilyVillager familyVillager) {
        return familyVillager.getParentPlayerUuid() != null
            || familyVillager.getFamilyOwnerPlayerUuid() != null
            || familyVillager.getSpousePlayerUuid() != null;
    }

    private static boolean isDatingWithPlayer(Villager villager, FamilyVillager familyVillager) {
        // In per-player mode any golden entry above zero counts, whatever the relationship stage;
        // otherwise only the DATING stage does.
        if (VillagerRelationshipData.usesPerPlayerRelationships(villager)) {
            CompoundTag goldenRelationships = villager.getPersistentData().getCompound(PLAYER_GOLDEN_RELATIONSHIPS_TAG);
            for (String key : goldenRelationships.getAllKeys()) {
                if (goldenRelationships.getFloat(key) > 0F) {
                    return true;
                }
            }
            return false;
        }

        return familyVillager.getRelationshipStage() == VillagerRelationshipStage.DATING;
    }

    private static boolean isMarriedToPlayer(FamilyVillager familyVillager) {
        return familyVillager.getSpousePlayerUuid() != null
            && (familyVillager.getRelationshipStage() == VillagerRelationshipStage.MARRIED || familyVillager.hasSpouse());
    }

    private static boolean hasPlayerCommandAttachment(Villager villager) {
        if (villager instanceof CommandableVillager commandableVillager) {
            VillagerCommandState commandState = commandableVillager.getCommandState();
            // Only FOLLOW or STAY with a non-null owner UUID counts; any other state, or no owner,
            // leaves this false.
            return (commandState == VillagerCommandState.FOLLOW || commandState == VillagerCommandState.STAY)
                && commandableVillager.getCommandOwnerUuid() != null;
        }
        return false;
    }
}
