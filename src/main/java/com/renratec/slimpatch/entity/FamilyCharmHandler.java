/*
 * Checks a charm use through getFailureMessage, whose checks run in a fixed order so the player
 * sees the first one that fails. On success it marks the villager as expecting, with this player
 * as parent, a start time and an end time taken from the configured pregnancy length.
 */
package com.renratec.slimpatch.entity;

import com.renratec.slimpatch.Config;
import com.renratec.slimpatch.familytree.FamilyTreeSavedData;
import com.renratec.slimpatch.familytree.FamilyTreeVillagerSnapshot;
import com.renratec.slimpatch.graves.GraveIdentityResolver;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;

/**
 * The family charm: used on the player's spouse, the couple starts expecting a child, up to the
 * configured number of children per couple.
 */
public final class FamilyCharmHandler {
    private FamilyCharmHandler() {
    }

    public static InteractionResult handleUseOnVillager(ServerPlayer player, ItemStack held, AbstractRomanceVillagerEntity villager) {
        String failure = getFailureMessage(player, villager);
        if (failure != null) {
            player.displayClientMessage(Component.translatable(failure), true);
            // A refused use still returns SUCCESS so the interaction counts as handled, and the
            // charm is not consumed.
            return InteractionResult.SUCCESS;
        }
        long now = villager.level().getGameTime();
        villager.setExpectingChild(true);
        villager.setExpectingParentPlayerUuid(player.getUUID());
        villager.setExpectingParentPlayerName(player.getGameProfile().getName());
        villager.setExpectingStartedAt(now);
        // The end is game time plus the configured ticks; for example, a start at 1000 with 24000
        // configured ends at 25000.
        villager.setExpectingEndsAt(now + Config.PREGNANCY_DURATION_TICKS.get());
        // Creative players keep the charm.
        if (!player.getAbilities().instabuild) {
            held.shrink(1);
        }
        villager.playPositiveReactionFeedback();
        player.displayClientMessage(Component.translatable("slimpatch.message.family_charm_used", villager.getName().getString()), true);
        return InteractionResult.SUCCESS;
    }

    @Nullable
    private static String getFailureMessage(ServerPlayer player, AbstractRomanceVillagerEntity villager) {
        if (!Config.ENABLE_HAVING_CHILDREN.get()) {
            return "slimpatch.message.family_charm_disabled";
        }
        // A null player spouse UUID fails equals, so a villager married only to another villager
        // is refused here too.
        if (villager.getRelationshipStage() != VillagerRelationshipStage.MARRIED || !player.getUUID().equals(villager.getSpousePlayerUuid())) {
            return "slimpatch.message.family_charm_not_spouse";
        }
        if (villager.isExpectingChild()) {
            return "slimpatch.message.family_charm_already_expecting";
        }
        // Reaching the limit refuses; with a maximum of 3, three counted children refuse and two
        // allow, and a maximum of 0 always refuses.
        if (countChildren(player, villager) >= Config.FAMILY_CHARM_MAX_CHILDREN_PER_PAIR.get()) {
            return "slimpatch.message.family_charm_max_children";
        }
        return null;
    }

    /** The family tree also knows children that are unloaded or dead, so they count too. */
    private static int countChildren(ServerPlayer player, AbstractRomanceVillagerEntity villager) {
        // The resolved identity is used rather than getUUID, so the count matches the identity the
        // family tree and graves know the villager by.
        UUID villagerUuid = GraveIdentityResolver.resolveHistoricalUuid(villager);
        int children = 0;
        for (FamilyTreeVillagerSnapshot snapshot : FamilyTreeSavedData.get(player.serverLevel().getServer()).getVillagers()) {
            // Only children whose parent player is this player count, so this villager's children
            // with others do not use up this couple's limit.
            if (player.getUUID().equals(snapshot.getParentPlayerUuid()) && snapshot.isChildOf(villagerUuid)) {
                children++;
            }
        }
        return children;
    }
}
