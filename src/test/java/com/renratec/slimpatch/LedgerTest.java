/*
 * Drives the villager ledger screen through its command and through mouse clicks at fixed screen
 * points. It also sends VillagerLedgerActionPacket directly to reach server answers the buttons
 * can't provoke. The villager helper spawns a named male villager and applies a command for the
 * host player, which puts it on the ledger. open runs the player command and returns the screen,
 * and press clicks the first child of a notice or confirmation screen. TAB_Y, ROW_Y and the x
 * values in the tests only match the layout named in the field comment, so moving a widget means
 * updating them.
 */
package com.renratec.slimpatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.renratec.slimpatch.client.gui.ledger.VillagerLedgerScreen;
import com.renratec.slimpatch.client.gui.ledger.VillagerLedgerTeleportNoticeScreen;
import com.renratec.slimpatch.entity.FemaleVillagerEntity;
import com.renratec.slimpatch.entity.MaleVillagerEntity;
import com.renratec.slimpatch.entity.VillagerCommandHandler;
import com.renratec.slimpatch.entity.VillagerCommandState;
import com.renratec.slimpatch.network.VillagerLedgerActionPacket;

import host.GameHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The ledger lists the player's companions, family and hidden villagers, and its buttons
 * teleport, send home, hide, show, locate, reorder and remove them.
 */
class LedgerTest {
    // Screen points for a 427x240 window: tabs, then row 0's buttons T, H, hide and L.
    static final int TAB_Y = 56, ROW_Y = 88;

    /**
     * The same command returns 0 and opens no screen when run from the console, but opens the
     * ledger listing Pal when run by the player.
     */
    @Test
    void theLedgerCommandOpensTheLedgerForPlayersOnly() {
        GameHost host = TestWorld.fresh();
        villager(host, "Pal", 3, VillagerCommandState.FOLLOW);
        assertEquals(0, host.runConsoleCommand("villagersreborn ledger"));
        assertNull(Minecraft.getInstance().screen);
        assertTrue(TestWorld.drawn(open(host)).contains("Pal"));
    }

    @Test
    void theLedgerListsAndCommandsTheCompanionsAndFamily() {
        GameHost host = TestWorld.fresh();
        ServerLevel level = host.server.overworld();
        Minecraft client = Minecraft.getInstance();
        // Far starts at x 200 with STAY, away from the player, with a home at (3, 64, 0) as the
        // target for send-home.
        MaleVillagerEntity far = villager(host, "Far", 200, VillagerCommandState.STAY);
        far.setHome(new BlockPos(3, 64, 0), level.dimension());
        FemaleVillagerEntity wife = TestWorld.spawn(host, ModEntities.FEMALE_VILLAGER.get(), 5, 5);
        wife.setSpousePlayerUuid(host.player.getUUID());

        VillagerLedgerScreen ledger = open(host);
        assertTrue(TestWorld.drawn(ledger).containsAll(List.of("Far", "slimpatch.screen.ledger.status.stay", "slimpatch.screen.ledger.home.set")));
        // On the tab row, x 160 selects the family tab and x 100 goes back to companions; x 270 is
        // used later for the hidden tab.
        ledger.mouseClicked(160, TAB_Y, 0);
        assertTrue(TestWorld.drawn(ledger).containsAll(List.of(wife.getCustomName().getString(), "slimpatch.screen.ledger.family.spouse")));
        ledger.mouseClicked(100, TAB_Y, 0);

        // Sent home while its chunk is unloaded: the request is finished over the next ticks.
        level.unloadChunk(far.chunkPosition());
        // Row 0's buttons sit at x 274, 296, 318 and 340 for T, H, hide and L; this click sends
        // Far home. The entity is not in the level right after the click, and two ticks later it
        // stands within 4 blocks of home.
        ledger.mouseClicked(296, ROW_Y, 0);
        assertNull(level.getEntity(far.getUUID()));
        host.tick(2);
        Villager home = (Villager) level.getEntity(far.getUUID());
        // A distSqr under 16 means within 4 blocks of the home block.
        assertTrue(home.blockPosition().distSqr(new BlockPos(3, 64, 0)) < 16);
        assertTrue(TestWorld.lastMessage(host).toString().contains("slimpatch.message.ledger.sent_home"));
        // Sending an unloaded villager home shows the teleport notice, and press dismisses it so
        // the ledger returns.
        press(assertInstanceOf(VillagerLedgerTeleportNoticeScreen.class, client.screen));

        // The player moves to x 40.5 so that teleporting Far to them is measurable: Far must end
        // within 5 blocks and switch to follow.
        host.player.moveTo(40.5D, 64.0D, 0.5D);
        ledger.mouseClicked(274, ROW_Y, 0);
        assertTrue(home.distanceTo(host.player) < 5);
        press(assertInstanceOf(VillagerLedgerTeleportNoticeScreen.class, client.screen));
        assertTrue(TestWorld.drawn(ledger).contains("slimpatch.screen.ledger.status.follow"));

        // Hiding the only companion empties the companions tab. The hidden tab then lists Far, and
        // the same row button there shows it again.
        ledger.mouseClicked(318, ROW_Y, 0);
        assertTrue(TestWorld.drawn(ledger).contains("slimpatch.screen.ledger.empty.companions"));
        ledger.mouseClicked(270, TAB_Y, 0);
        assertTrue(TestWorld.drawn(ledger).contains("Far"));
        ledger.mouseClicked(318, ROW_Y, 0);
        ledger.mouseClicked(100, TAB_Y, 0);

        // Near is spawned at x 38, beside the player, and is listed after Far.
        MaleVillagerEntity near = villager(host, "Near", 38, VillagerCommandState.FOLLOW);
        // Locate on row 0 answers with the located message.
        ledger.mouseClicked(340, ROW_Y, 0);
        assertTrue(TestWorld.lastMessage(host).toString().contains("slimpatch.message.ledger.located"));
        List<String> shown = TestWorld.drawn(ledger);
        assertTrue(shown.indexOf("Far") < shown.indexOf("Near"));
        // Near, on row 1, is dragged above Far.
        ledger.mouseClicked(100, ROW_Y + 33, 0);
        ledger.mouseDragged(100, ROW_Y - 12, 0, 0, -45);
        ledger.mouseReleased(100, ROW_Y - 12, 0);
        shown = TestWorld.drawn(ledger);
        assertTrue(shown.indexOf("Near") < shown.indexOf("Far"));

        // The point at x 330 on the tab row opens a confirmation. Accepting it returns to the
        // ledger with Near, now first, cleared to NONE and no longer listed.
        ledger.mouseClicked(330, TAB_Y, 0);
        press(client.screen);
        assertEquals(ledger, client.screen);
        assertEquals(VillagerCommandState.NONE, near.getCommandState());
        assertFalse(TestWorld.drawn(ledger).contains("Near"));
    }

    /**
     * Covers server refusals, the rule that only some teleports show a notice, and how dead
     * villagers are listed.
     */
    @Test
    void refusedActionsAndDeadVillagersShowAsSuch() {
        GameHost host = TestWorld.fresh();
        ServerLevel level = host.server.overworld();
        MaleVillagerEntity pal = villager(host, "Pal", 3, VillagerCommandState.FOLLOW);
        FemaleVillagerEntity wife = TestWorld.spawn(host, ModEntities.FEMALE_VILLAGER.get(), 5, 5);
        wife.setSpousePlayerUuid(host.player.getUUID());
        MaleVillagerEntity stranger = TestWorld.spawn(host, ModEntities.MALE_VILLAGER.get(), 8, 0);
        stranger.setCommandState(VillagerCommandState.FOLLOW);
        // The stranger follows a random owner rather than the host player, so teleporting it is
        // refused as not available.
        stranger.setCommandOwnerUuid(UUID.randomUUID());
        VillagerLedgerScreen ledger = open(host);

        send(stranger, VillagerLedgerActionPacket.Action.TELEPORT_TO_PLAYER);
        assertTrue(TestWorld.lastMessage(host).toString().contains("slimpatch.message.ledger.not_available"));
        send(wife, VillagerLedgerActionPacket.Action.REMOVE_FROM_LEDGER);
        // Family can't be taken off the ledger, so removing the spouse is refused with its own
        // message.
        assertTrue(TestWorld.lastMessage(host).toString().contains("slimpatch.message.ledger.family_cannot_remove"));
        // Only the first teleport of a session, or one of an unloaded villager, shows the notice.
        send(pal, VillagerLedgerActionPacket.Action.TELEPORT_TO_PLAYER);
        press(Minecraft.getInstance().screen);
        send(pal, VillagerLedgerActionPacket.Action.TELEPORT_TO_PLAYER);
        // The second teleport of a loaded villager leaves the ledger open, with no notice.
        assertEquals(ledger, Minecraft.getInstance().screen);

        pal.hurt(level.damageSources().generic(), 1000.0F);
        wife.hurt(level.damageSources().generic(), 1000.0F);
        // Both villagers die, then 25 ticks run before the ledger is read again.
        host.tick(25);
        // A dead companion, known only by its snapshot, can still be hidden.
        send(pal, VillagerLedgerActionPacket.Action.HIDE_FROM_COMPANIONS);
        ledger.mouseClicked(270, TAB_Y, 0);
        // The hidden tab shows Pal as deceased, with 0/0 beside it.
        assertTrue(TestWorld.drawn(ledger).containsAll(List.of("Pal", "slimpatch.screen.ledger.deceased", "0/0")));
        ledger.mouseClicked(160, TAB_Y, 0);
        assertTrue(TestWorld.drawn(ledger).containsAll(List.of(wife.getCustomName().getString(), "slimpatch.screen.ledger.deceased")));
    }

    /**
     * Sends a ledger action as the client would, without the screen. It is keyed by UUID, so a
     * dead villager can still be named.
     */
    private static void send(Villager villager, VillagerLedgerActionPacket.Action action) {
        PacketDistributor.sendToServer(new VillagerLedgerActionPacket(villager.getUUID(), action));
    }

    /**
     * Spawns a male villager at x, names it, and applies the command with the host player as the
     * one giving it.
     */
    private static MaleVillagerEntity villager(GameHost host, String name, double x, VillagerCommandState command) {
        MaleVillagerEntity villager = TestWorld.spawn(host, ModEntities.MALE_VILLAGER.get(), x, 0);
        villager.setCustomName(Component.literal(name));
        VillagerCommandHandler.applyCommand(villager, villager, command, host.player);
        return villager;
    }

    /**
     * Package-visible so other tests can open the ledger. It fails unless the player command left
     * a VillagerLedgerScreen open.
     */
    static VillagerLedgerScreen open(GameHost host) {
        host.runPlayerCommand("villagersreborn ledger");
        return assertInstanceOf(VillagerLedgerScreen.class, Minecraft.getInstance().screen);
    }

    /**
     * The cast fails if the screen's first child is not a Button.
     */
    private static void press(Screen screen) {
        ((Button) screen.children().get(0)).onPress();
    }
}
