/*
 * Sends packets through PacketDistributor and checks their effects straight after each call:
 * server-bound ones on the villager, client-bound ones on client state. Because each assertion
 * directly follows its send with no ticks, a send must be handled before the call returns. The
 * edit packets name the villager by entity id and are checked against owner and distance rules.
 */
package com.renratec.slimpatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.renratec.slimpatch.entity.FemaleVillagerEntity;
import com.renratec.slimpatch.entity.VillagerPersonality;
import com.renratec.slimpatch.network.MultiplayerSkinSettingsSyncPacket;
import com.renratec.slimpatch.network.QuestPacket;
import com.renratec.slimpatch.network.QuestSyncPacket;
import com.renratec.slimpatch.network.SpouseCookingLinePacket;
import com.renratec.slimpatch.network.VillagerEditDataPacket;
import com.renratec.slimpatch.network.VillagerNamePacket;

import host.GameHost;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The packets nothing else in the tree sends do what their names state.
 */
class PacketsTest {
    @Test
    void editPacketsChangeANearbyVillagerForAnAllowedSender() {
        GameHost host = TestWorld.fresh();
        FemaleVillagerEntity villager = TestWorld.spawn(host, ModEntities.FEMALE_VILLAGER.get(), 2, 0);
        int id = villager.getId();
        villager.setPersonality(VillagerPersonality.FRIENDLY);
        // Sent with 200 and 10, the sizes end as height 150 and width 50, so 200 is lowered to 150
        // and 10 is raised to 50.
        PacketDistributor.sendToServer(new VillagerNamePacket(id, "Rosa"), new VillagerEditDataPacket(id, 3, "ROMANTIC", 200, 10),
                new QuestPacket(id, true, "wheat"));
        assertEquals("Rosa", villager.getCustomName().getString());
        assertEquals(3, villager.getSkinIndex());
        assertEquals(VillagerPersonality.ROMANTIC, villager.getPersonality());
        assertEquals(150, villager.getVisualHeight());
        assertEquals(50, villager.getVisualWidth());
        assertTrue(villager.hasQuest());
        assertEquals("wheat", villager.getQuestId());

        // Here the skin index changes to 4 while the personality stays ROMANTIC, and a blank name
        // clears the custom name.
        PacketDistributor.sendToServer(new VillagerEditDataPacket(id, 4, "GRUMPY", 100, 100), new VillagerNamePacket(id, " "));
        assertEquals(VillagerPersonality.ROMANTIC, villager.getPersonality());
        assertEquals(4, villager.getSkinIndex());
        assertFalse(villager.hasCustomName());

        // Someone else's villager, or one too far away, is left alone.
        villager.setCommandOwnerUuid(UUID.randomUUID());
        PacketDistributor.sendToServer(new VillagerNamePacket(id, "Mine"));
        villager.setCommandOwnerUuid(null);
        villager.moveTo(20.0D, 64.0D, 0.0D);
        // At x 20 the villager is out of range, so neither the rename nor the quest clear takes
        // effect.
        PacketDistributor.sendToServer(new VillagerNamePacket(id, "Far"), new QuestPacket(id, false, ""));
        assertFalse(villager.hasCustomName());
        assertTrue(villager.hasQuest());
    }

    @Test
    void clientBoundPacketsReachTheClient() {
        GameHost host = TestWorld.fresh();
        FemaleVillagerEntity villager = TestWorld.spawn(host, ModEntities.FEMALE_VILLAGER.get(), 2, 0);
        // The finally block sends the default skin settings, true and 256, back, because the
        // static values read by serverAllowsCustomSkins outlive this test.
        try {
            PacketDistributor.sendToPlayer(host.player, new QuestSyncPacket(villager.getId(), true, "fish"),
                    new MultiplayerSkinSettingsSyncPacket(false, 64), new SpouseCookingLinePacket(villager.getId(), "slimpatch.cooking.line"));
            assertEquals("fish", villager.getQuestId());
            assertFalse(MultiplayerSkinSettingsSyncPacket.serverAllowsCustomSkins());
            assertEquals(64, MultiplayerSkinSettingsSyncPacket.serverMaxCustomSkinSizeKb());
            assertEquals("slimpatch.cooking.line", Minecraft.getInstance().player.receivedMessages.getLast().getString());
        } finally {
            PacketDistributor.sendToPlayer(host.player, new MultiplayerSkinSettingsSyncPacket(true, 256));
        }
    }
}
