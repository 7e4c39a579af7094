package com.renratec.slimpatch.entity;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Chooses the present a villager hands to a player it is fully fond of.
 */
public final class GiftReactionHandler {
    private static final Item[] GIFTS = {Items.EMERALD, Items.BREAD, Items.COOKIE, Items.APPLE};

    private GiftReactionHandler() {
    }

    /** A romantic villager gives a flower half of the time. */
    public static ItemStack getRandomGift(VillagerPersonality personality, RandomSource random) {
        // Other personalities never give a poppy.
        if (personality == VillagerPersonality.ROMANTIC && random.nextBoolean()) {
            return new ItemStack(Items.POPPY);
        }
        // Each gift has a one in four chance, or one in eight for a romantic villager.
        return new ItemStack(GIFTS[random.nextInt(GIFTS.length)]);
    }
}
