/*
 * Recognises four romantic gift items. For a gift, it adds a fixed golden amount for the giving
 * player and consumes one item outside creative mode. It then syncs the villager's regular and
 * golden values to that player and runs the caller's feedback.
 */
package com.renratec.slimpatch.entity;

import com.renratec.slimpatch.network.RelationshipSyncPacket;

import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Romantic gifts for a villager the player is dating: each one raises the golden relationship.
 */
public final class RomanticGiftHandler {
    private static final Set<Item> ROMANTIC_GIFTS = Set.of(Items.CAKE, Items.COOKIE, Items.DIAMOND, Items.GOLDEN_APPLE);
    /**
     * For example, a golden value of 0.5 becomes 0.75 after one gift, before any limit the setters
     * apply.
     */
    private static final float GOLDEN_PER_GIFT = 0.25F;

    private RomanticGiftHandler() {
    }

    public static boolean isRomanticGift(ItemStack stack) {
        return ROMANTIC_GIFTS.contains(stack.getItem());
    }

    /**
     * Takes one gift and raises golden in whichever storage mode is active, then tells the
     * client the new values, as every other golden change does.
     */
    public static InteractionResult handleGift(AbstractRomanceVillagerEntity villager, FamilyVillager family, ServerPlayer player,
                                               ItemStack gift, Runnable onPositiveFeedback) {
        float golden;
        // In per-player mode the player's own value is raised and the returned stored value is
        // sent. Otherwise the shared value is raised and read back, so any limit a setter applies
        // shows in the packet.
        if (VillagerRelationshipData.usesPerPlayerRelationships(villager)) {
            float current = VillagerRelationshipData.getGoldenRelationshipForPlayer(villager, player.getUUID(), family.getGoldenRelationship());
            golden = VillagerRelationshipData.setGoldenRelationshipForPlayer(villager, player.getUUID(), current + GOLDEN_PER_GIFT, family.getGoldenRelationship());
        } else {
            family.setGoldenRelationship(family.getGoldenRelationship() + GOLDEN_PER_GIFT);
            golden = family.getGoldenRelationship();
        }
        if (!player.getAbilities().instabuild) {
            gift.shrink(1);
        }
        // The regular relationship is unchanged here but goes out with golden, since the packet
        // carries both.
        float relationship = VillagerRelationshipData.getRelationshipForPlayer(villager, player.getUUID(), villager.getRelationship());
        PacketDistributor.sendToPlayer(player, new RelationshipSyncPacket(villager.getId(), relationship, golden));
        onPositiveFeedback.run();
        return InteractionResult.SUCCESS;
    }
}
