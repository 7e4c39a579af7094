package com.renratec.slimpatch.entity;

import com.renratec.slimpatch.item.ModItems;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;

/**
 * The sun and moon charms: used on a villager expecting a child, they choose the baby's gender,
 * the sun a boy and the moon a girl.
 */
public final class BabyGenderCharmHandler {
    private BabyGenderCharmHandler() {
    }

    /** The choice belongs to the expectancy and is cleared with it, so a villager must be expecting. */
    public static InteractionResult handleUseOnVillager(ServerPlayer player, ItemStack held, AbstractRomanceVillagerEntity villager) {
        if (!villager.isExpectingChild()) {
            player.displayClientMessage(Component.translatable("slimpatch.message.baby_charm_not_expecting"), true);
            // A refused use still returns SUCCESS and keeps the charm.
            return InteractionResult.SUCCESS;
        }
        // Any item other than the sun charm picks female, so only the two charms may be passed in.
        String gender = held.is(ModItems.SUN_CHARM.get()) ? "male" : "female";
        villager.setForcedBabyGender(gender);
        // Creative players keep the charm.
        if (!player.getAbilities().instabuild) {
            held.shrink(1);
        }
        villager.playPositiveReactionFeedback();
        player.displayClientMessage(Component.translatable("slimpatch.message.baby_charm_used",
                Component.translatable("slimpatch.dialogue.gender." + gender)), true);
        return InteractionResult.SUCCESS;
    }
}
