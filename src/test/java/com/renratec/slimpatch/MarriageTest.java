/*
 * Checks the wedding ring and divorce papers on female villagers. Each item use runs the server's
 * rules, and either a refusal message comes back or a confirmation screen opens on the client.
 * That screen's yes button, found by the key YES through DialogueTest.press, carries out the
 * change. The dating helper builds a villager that passes the ring's checks, and lastClientMessage
 * reads the newest chat line on the client. Config flags are changed inside try blocks and set
 * back in finally so later tests see the defaults again.
 */
package com.renratec.slimpatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.renratec.slimpatch.client.cutscene.WeddingCutsceneMusicInstance;
import com.renratec.slimpatch.client.gui.DivorceConfirmationScreen;
import com.renratec.slimpatch.client.gui.MarriageProposalScreen;
import com.renratec.slimpatch.entity.FemaleVillagerEntity;
import com.renratec.slimpatch.entity.VillagerAgeStage;
import com.renratec.slimpatch.entity.VillagerRelationshipStage;
import com.renratec.slimpatch.familytree.FamilyTreeSavedData;
import com.renratec.slimpatch.item.ModItems;

import host.GameHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

/**
 * A wedding ring opens the proposal screen and confirming it marries, with the family
 * tree, the cutscene music or the plain message; the rules refuse with their messages. Divorce
 * papers open the confirmation screen and confirming it divorces.
 */
class MarriageTest {
    /**
     * Translation key of the confirm button, passed to DialogueTest.press to pick which button to
     * click.
     */
    private static final String YES = "slimpatch.screen.confirm.yes";

    @Test
    void ringOpensTheProposalAndConfirmingMarries() {
        GameHost host = TestWorld.fresh();
        FemaleVillagerEntity villager = dating(host, 2);
        SoundManager sounds = Minecraft.getInstance().getSoundManager();
        // Records how many sounds were played before the wedding, so the test can check that
        // exactly one new sound follows and that it is the wedding music.
        int played = sounds.played.size();

        TestWorld.use(host, villager, ModItems.WEDDING_RING.get());
        assertInstanceOf(MarriageProposalScreen.class, Minecraft.getInstance().screen);
        DialogueTest.press(Minecraft.getInstance().screen, YES);

        // Confirming closes the screen, marries with the player's name Dev, records the spouse in
        // the family tree, and takes the ring from the hand.
        assertNull(Minecraft.getInstance().screen);
        assertEquals(VillagerRelationshipStage.MARRIED, villager.getRelationshipStage());
        assertEquals(host.player.getUUID(), villager.getSpousePlayerUuid());
        assertEquals("Dev", villager.getSpousePlayerName());
        assertTrue(host.player.getMainHandItem().isEmpty());
        assertEquals(host.player.getUUID(), FamilyTreeSavedData.get(host.server).getVillager(villager.getUUID()).getSpousePlayerUuid());
        assertEquals(played + 1, sounds.played.size());
        assertInstanceOf(WeddingCutsceneMusicInstance.class, sounds.played.get(played));
        // The success line is read from the client player's received messages.
        assertEquals("slimpatch.message.marriage_success", lastClientMessage());

        // The cutscene holds the villager still for ten seconds.
        villager.getNavigation().moveTo(9.0D, 64.0D, 9.0D, 1.0D);
        // Ten seconds is 200 ticks at 20 per second. One tick after the move order, the path is
        // already done, which shows the order was dropped.
        host.tick(1);
        assertTrue(villager.getNavigation().isDone());
        // After 200 more ticks the hold is over, and the same order stays in progress.
        host.tick(200);
        villager.getNavigation().moveTo(9.0D, 64.0D, 9.0D, 1.0D);
        host.tick(1);
        assertTrue(villager.getNavigation().isInProgress());
    }

    @Test
    void refusalsAndTheMessageWithoutCutscene() {
        GameHost host = TestWorld.fresh();
        // A fresh villager is not dating, so the ring is refused. As a teen it is refused as too
        // young, and no screen opens either time.
        FemaleVillagerEntity villager = TestWorld.spawn(host, ModEntities.FEMALE_VILLAGER.get(), 2, 0);
        TestWorld.use(host, villager, ModItems.WEDDING_RING.get());
        assertEquals("slimpatch.message.marriage_requires_dating", TestWorld.lastMessage(host).getString());
        villager.setAgeStage(VillagerAgeStage.TEEN);
        TestWorld.use(host, villager, ModItems.WEDDING_RING.get());
        assertEquals("slimpatch.message.marriage_too_young", TestWorld.lastMessage(host).getString());
        assertNull(Minecraft.getInstance().screen);

        FemaleVillagerEntity first = dating(host, -2);
        TestWorld.use(host, first, ModItems.WEDDING_RING.get());
        DialogueTest.press(Minecraft.getInstance().screen, YES);
        // A ring used on a villager already married to this player is refused.
        TestWorld.use(host, first, ModItems.WEDDING_RING.get());
        assertEquals("slimpatch.message.marriage_already_married", TestWorld.lastMessage(host).getString());
        FemaleVillagerEntity second = dating(host, 3);
        // With multiple player spouses off, a player who is already married can't wed a second
        // villager.
        Config.ALLOW_MULTIPLE_PLAYER_SPOUSES.set(false);
        try {
            TestWorld.use(host, second, ModItems.WEDDING_RING.get());
            assertEquals("slimpatch.message.marriage_player_already_married", TestWorld.lastMessage(host).getString());
        } finally {
            Config.ALLOW_MULTIPLE_PLAYER_SPOUSES.set(true);
        }

        SoundManager sounds = Minecraft.getInstance().getSoundManager();
        int played = sounds.played.size();
        // With the cutscene off, the wedding still happens and the same success message appears,
        // but no sound is played.
        Config.ENABLE_WEDDING_CUTSCENE.set(false);
        try {
            TestWorld.use(host, second, ModItems.WEDDING_RING.get());
            DialogueTest.press(Minecraft.getInstance().screen, YES);
        } finally {
            Config.ENABLE_WEDDING_CUTSCENE.set(true);
        }
        assertEquals(VillagerRelationshipStage.MARRIED, second.getRelationshipStage());
        assertEquals(played, sounds.played.size());
        assertEquals("slimpatch.message.marriage_success", lastClientMessage());
    }

    @Test
    void divorcePapersOpenTheConfirmationAndConfirmingDivorces() {
        GameHost host = TestWorld.fresh();
        FemaleVillagerEntity villager = TestWorld.spawn(host, ModEntities.FEMALE_VILLAGER.get(), 2, 0);
        // Papers on an unmarried villager are refused. Married to a random UUID, the villager
        // refuses them as not the spouse.
        TestWorld.use(host, villager, ModItems.DIVORCE_PAPERS.get());
        assertEquals("slimpatch.message.divorce_requires_marriage", TestWorld.lastMessage(host).getString());
        villager.setRelationshipStage(VillagerRelationshipStage.MARRIED);
        villager.setSpousePlayerUuid(UUID.randomUUID());
        TestWorld.use(host, villager, ModItems.DIVORCE_PAPERS.get());
        assertEquals("slimpatch.message.divorce_not_spouse", TestWorld.lastMessage(host).getString());
        assertNull(Minecraft.getInstance().screen);

        villager.setSpousePlayerUuid(host.player.getUUID());
        // The values are set so the divorce shows its effect: relationship falls from 5 to 2,
        // golden from 3 to 0, the stage drops to FRIENDSHIP, and the player is kept as former
        // spouse.
        villager.setGoldenRelationship(3.0F);
        villager.setRelationship(5.0F);
        TestWorld.use(host, villager, ModItems.DIVORCE_PAPERS.get());
        assertInstanceOf(DivorceConfirmationScreen.class, Minecraft.getInstance().screen);
        DialogueTest.press(Minecraft.getInstance().screen, YES);

        assertEquals(VillagerRelationshipStage.FRIENDSHIP, villager.getRelationshipStage());
        assertNull(villager.getSpousePlayerUuid());
        assertEquals(host.player.getUUID(), villager.getFormerSpousePlayerUuid());
        assertEquals(2.0F, villager.getRelationship());
        assertEquals(0.0F, villager.getGoldenRelationship());
        assertTrue(host.player.getMainHandItem().isEmpty());
        assertEquals("slimpatch.message.divorce_success", TestWorld.lastMessage(host).getString());
    }

    /**
     * Spawns a female villager at x in the DATING stage with golden relationship 1.0, which is
     * enough for the ring to open the proposal.
     */
    private static FemaleVillagerEntity dating(GameHost host, double x) {
        FemaleVillagerEntity villager = TestWorld.spawn(host, ModEntities.FEMALE_VILLAGER.get(), x, 0);
        villager.setRelationshipStage(VillagerRelationshipStage.DATING);
        villager.setGoldenRelationship(1.0F);
        return villager;
    }

    /**
     * Returns the newest chat line on the client player; it throws if no message has arrived.
     */
    private static String lastClientMessage() {
        List<Component> messages = Minecraft.getInstance().player.receivedMessages;
        return messages.get(messages.size() - 1).getString();
    }
}
