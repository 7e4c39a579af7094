/*
 * Drives courtship through the player's main-hand interaction with a freshly spawned female
 * villager, then checks the relationship stage, the golden relationship, bonus health and how many
 * held items were used up. Each test builds its own world with TestWorld.fresh, puts a stack in
 * the hand with hold and calls interactOn. The carrot test also lowers Config.MAX_BONUS_HEALTH and
 * sets it back in a finally block, because Config values outlive a single test.
 */
package com.renratec.slimpatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.renratec.slimpatch.entity.FemaleVillagerEntity;
import com.renratec.slimpatch.entity.VillagerRelationshipStage;
import com.renratec.slimpatch.item.ModItems;

import host.GameHost;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Flowers or the bouquet start dating, romantic gifts raise the golden relationship while
 * dating, and golden carrots add bonus health.
 */
class CourtshipTest {
    @Test
    void flowersStartDatingAndRomanticGiftsAddGolden() {
        GameHost host = TestWorld.fresh();
        FemaleVillagerEntity villager = TestWorld.spawn(host, ModEntities.FEMALE_VILLAGER.get(), 2, 0);

        // Too little friendship: the flower is refused and kept.
        hold(host, new ItemStack(Items.POPPY));
        host.player.interactOn(villager, InteractionHand.MAIN_HAND);
        assertEquals(VillagerRelationshipStage.FRIENDSHIP, villager.getRelationshipStage());
        assertEquals(1, host.player.getMainHandItem().getCount());

        // Setting the relationship to 3.0 is enough for the same poppy, still in hand after the
        // refusal, to start dating; the poppy is used up and golden starts at 0.5.
        villager.setRelationship(3.0F);
        host.player.interactOn(villager, InteractionHand.MAIN_HAND);
        assertEquals(VillagerRelationshipStage.DATING, villager.getRelationshipStage());
        assertEquals(0.5F, villager.getGoldenRelationship());
        assertTrue(host.player.getMainHandItem().isEmpty());

        // While dating, a diamond counts as a romantic gift and adds 0.25 golden, taking it from
        // 0.5 to 0.75.
        hold(host, new ItemStack(Items.DIAMOND));
        host.player.interactOn(villager, InteractionHand.MAIN_HAND);
        assertEquals(0.75F, villager.getGoldenRelationship());
    }

    @Test
    void theBouquetStartsDatingHigher() {
        GameHost host = TestWorld.fresh();
        FemaleVillagerEntity villager = TestWorld.spawn(host, ModEntities.FEMALE_VILLAGER.get(), 2, 0);
        villager.setRelationship(3.0F);
        hold(host, new ItemStack(ModItems.ROMANTIC_BOUQUET.get()));
        host.player.interactOn(villager, InteractionHand.MAIN_HAND);
        // Starting with the bouquet gives 1.5 golden, where a flower gave 0.5.
        assertEquals(1.5F, villager.getGoldenRelationship());
    }

    @Test
    void goldenCarrotsAddBonusHealthUpToTheCap() {
        GameHost host = TestWorld.fresh();
        FemaleVillagerEntity villager = TestWorld.spawn(host, ModEntities.FEMALE_VILLAGER.get(), 2, 0);
        float baseMax = villager.getMaxHealth();
        hold(host, new ItemStack(Items.GOLDEN_CARROT, 3));

        // The first use of the stack of three adds 5.0 bonus health and raises max health by the
        // same amount.
        host.player.interactOn(villager, InteractionHand.MAIN_HAND);
        assertEquals(baseMax + 5.0F, villager.getMaxHealth());
        assertEquals(5.0F, villager.getBonusHealth());

        // With the cap at 7.0 the next carrot can add only 2.0 more (5 + 2 = 7). Of the two later
        // uses only one takes a carrot, which leaves 1 of the 3.
        Config.MAX_BONUS_HEALTH.set(7.0D);
        try {
            host.player.interactOn(villager, InteractionHand.MAIN_HAND);
            host.player.interactOn(villager, InteractionHand.MAIN_HAND);
            assertEquals(7.0F, villager.getBonusHealth());
            assertEquals(1, host.player.getMainHandItem().getCount());
        } finally {
            // Restores the cap even when an assertion above fails.
            Config.MAX_BONUS_HEALTH.set(100.0D);
        }
    }

    /**
     * Replaces the main-hand stack outright; interactOn then reads and uses up this stack.
     */
    private static void hold(GameHost host, ItemStack stack) {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
    }
}
