/*
 * Drives a male villager through the equipment screen's toggles and commands, a night at home and
 * armed combat, with each test starting from TestWorld.fresh and a villager spawned at x=3, z=0.
 * Screen steps go through the shared Minecraft instance: the dialogue screen is set,
 * FamilyTest.click opens the equipment screen, and later clicks act on whichever screen is
 * current. Results are read straight off the villager after a click, a packet or a number of
 * ticks, so the order of steps is part of what each test checks.
 */
package com.renratec.slimpatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.renratec.slimpatch.client.gui.VillagerDialogueScreen;
import com.renratec.slimpatch.client.gui.VillagerEquipmentScreen;
import com.renratec.slimpatch.client.gui.ledger.VillagerLedgerScreen;
import com.renratec.slimpatch.entity.MaleVillagerEntity;
import com.renratec.slimpatch.entity.VillagerCombatMode;
import com.renratec.slimpatch.entity.VillagerCommandState;
import com.renratec.slimpatch.menu.VillagerEquipmentMenu;
import com.renratec.slimpatch.network.VillagerEquipmentPacket;
import com.renratec.slimpatch.network.VillagerMutePacket;

import host.GameHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Commands and toggles from the equipment screen, the night at home, armed combat, the
 * shield and passive healing.
 */
class VillagerCommandsTest {
    /**
     * Joined with a command name, as in COMMAND + "stay", to name the equipment screen button that
     * FamilyTest.click presses.
     */
    private static final String COMMAND = "slimpatch.screen.villager_equipment.command.";

    @Test
    void equipmentScreenCommandsAndToggles() {
        GameHost host = TestWorld.fresh();
        Minecraft mc = Minecraft.getInstance();
        MaleVillagerEntity villager = TestWorld.spawn(host, ModEntities.MALE_VILLAGER.get(), 3, 0);

        // The toggles' packets are refused unless the villager's equipment menu is open.
        PacketDistributor.sendToServer(new VillagerMutePacket(villager.getId(), true));
        // The packet was sent with no menu open, so the villager must still be unmuted.
        assertFalse(villager.isMuted());

        mc.setScreen(new VillagerDialogueScreen(villager));
        FamilyTest.click(mc, "slimpatch.dialogue.button.equipment");
        assertInstanceOf(VillagerEquipmentScreen.class, mc.screen);
        // The icon toggles: three combat modes, two follow modes, armor, sound.
        List<AbstractWidget> toggles = mc.screen.children().stream().filter(c -> c instanceof AbstractWidget w
                && w.getMessage().getString().isEmpty()).map(AbstractWidget.class::cast).toList();
        // The toggles are the widgets with an empty label, in child order: indices 0 to 2 are the
        // combat modes, 3 and 4 the follow modes, 5 armor and 6 sound. So 2 picks the third combat
        // mode (PASSIVE), 5 hides the armor and 6 mutes; clicking at +1,+1 lands inside each
        // widget.
        for (int i : new int[] {2, 5, 6}) {
            mc.screen.mouseClicked(toggles.get(i).getX() + 1, toggles.get(i).getY() + 1, 0);
        }
        assertEquals(VillagerCombatMode.PASSIVE, villager.getCombatMode());
        assertTrue(villager.isArmorHidden());
        assertTrue(villager.isMuted());

        FamilyTest.click(mc, COMMAND + "follow");
        assertEquals(VillagerCommandState.FOLLOW, villager.getCommandState());
        assertEquals(host.player.getUUID(), villager.getCommandOwnerUuid());
        // A follower takes no hit from its owner: hurt returns false.
        assertFalse(villager.hurt(host.server.overworld().damageSources().playerAttack(host.player), 1.0F));
        host.player.moveTo(-3.5D, 64.0D, 0.5D);
        host.tick(1);
        // One tick after the owner moves, the navigation target is the owner's exact position.
        assertEquals(host.player.position(), villager.getNavigation().getTargetPos());
        // A follower left far behind is brought to its owner.
        host.player.moveTo(40.5D, 64.0D, 0.5D);
        host.tick(100);
        // A squared distance of at most 8 means within about 2.83 blocks, although the owner moved
        // 40 blocks away.
        assertTrue(villager.distanceToSqr(host.player) <= 8.0D);

        FamilyTest.click(mc, COMMAND + "stay");
        assertEquals(VillagerCommandState.STAY, villager.getCommandState());
        // The spot is saved before the villager is pushed 3 blocks off it, so the check below
        // shows the walk is aimed back at this spot.
        Vec3 spot = villager.position();
        villager.moveTo(spot.x + 3.0D, spot.y, spot.z);
        // The walk is re-aimed every 10 ticks.
        host.tick(10);
        assertEquals(spot, villager.getNavigation().getTargetPos());

        FamilyTest.click(mc, COMMAND + "none");
        assertEquals(VillagerCommandState.NONE, villager.getCommandState());
        // Clearing the command also clears the owner.
        assertNull(villager.getCommandOwnerUuid());

        // Another player's companion, or one out of reach, takes no commands.
        villager.setCommandOwnerUuid(UUID.randomUUID());
        // Neither follow click may take effect: the first is made while another UUID owns the
        // villager, the second from 9 blocks away once the owner is cleared.
        FamilyTest.click(mc, COMMAND + "follow");
        villager.setCommandOwnerUuid(null);
        host.player.moveTo(villager.getX() + 9.0D, 64.0D, villager.getZ());
        FamilyTest.click(mc, COMMAND + "follow");
        assertEquals(VillagerCommandState.NONE, villager.getCommandState());
    }

    @Test
    void aHomeSetOnTheEquipmentScreenServesTheNightAndTheLedger() {
        GameHost host = TestWorld.fresh();
        ServerLevel level = host.server.overworld();
        Minecraft mc = Minecraft.getInstance();
        MaleVillagerEntity villager = TestWorld.spawn(host, ModEntities.MALE_VILLAGER.get(), 3, 0);
        // The HOME memory points at (0, 64, 9), away from the villager's block, so the target
        // checked at night shows which home wins.
        villager.getBrain().setMemory(MemoryModuleType.HOME, GlobalPos.of(Level.OVERWORLD, new BlockPos(0, 64, 9)));
        mc.setScreen(new VillagerDialogueScreen(villager));
        FamilyTest.click(mc, "slimpatch.dialogue.button.equipment");
        FamilyTest.click(mc, COMMAND + "home");
        // The villager is moved off its block so that going home needs a walk.
        villager.moveTo(10.0D, 64.0D, 0.0D);

        level.setDayTime(1000L);
        host.tick(1);
        // By day there is no walk home while the villager is this close.
        assertNull(villager.getNavigation().getTargetPos());
        level.setDayTime(13000L);
        host.tick(1);
        // At night the target is the centre of block (3, 64, 0), where the villager stood when
        // home was clicked, not the HOME memory, which is now cleared.
        assertEquals(new Vec3(3.5D, 64.0D, 0.5D), villager.getNavigation().getTargetPos());
        assertFalse(villager.getBrain().hasMemoryValue(MemoryModuleType.HOME));

        // By day a villager that strayed too far walks back.
        level.setDayTime(1000L);
        villager.moveTo(50.0D, 64.0D, 0.0D);
        // Stopping the navigation first means any target seen after the tick was set by the
        // daytime check.
        villager.getNavigation().stop();
        host.tick(1);
        assertEquals(new Vec3(3.5D, 64.0D, 0.5D), villager.getNavigation().getTargetPos());

        // Once a companion, its home shows in the ledger, whose send-home takes it there.
        host.player.moveTo(48.5D, 64.0D, 0.5D);
        FamilyTest.click(mc, COMMAND + "follow");
        VillagerLedgerScreen ledger = LedgerTest.open(host);
        assertTrue(TestWorld.drawn(ledger).contains("slimpatch.screen.ledger.home.set"));
        // This click position on the ledger row is where the test expects the send-home control.
        ledger.mouseClicked(296, LedgerTest.ROW_Y, 0);
        // No tick runs between the click and this check, so the villager must be placed within 4
        // blocks (distSqr below 16) of block (3, 64, 0) at once.
        assertTrue(villager.blockPosition().distSqr(new BlockPos(3, 64, 0)) < 16);
    }

    @Test
    void armedVillagersFightBlockWithTheShieldAndHeal() {
        GameHost host = TestWorld.fresh();
        ServerLevel level = host.server.overworld();
        MaleVillagerEntity villager = TestWorld.spawn(host, ModEntities.MALE_VILLAGER.get(), 3, 0);
        Zombie zombie = TestWorld.spawn(host, EntityType.ZOMBIE, 4, 0);
        // Unarmed and one block from the zombie, the villager picks no target in 21 ticks.
        host.tick(21);
        assertNull(villager.getTarget());

        PacketDistributor.sendToServer(new VillagerEquipmentPacket(villager.getId()));
        VillagerEquipmentMenu menu = (VillagerEquipmentMenu) host.player.containerMenu;
        // Slot 0 refuses a sword; the sword goes into slot 4 and the shield into slot 5.
        assertFalse(menu.getSlot(0).mayPlace(new ItemStack(Items.IRON_SWORD)));
        menu.getSlot(4).setByPlayer(new ItemStack(Items.IRON_SWORD));
        menu.getSlot(5).setByPlayer(new ItemStack(Items.SHIELD));
        host.tick(2);
        // Within two ticks of being armed, the villager targets the zombie and has already hurt
        // it.
        assertSame(zombie, villager.getTarget());
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());

        villager.setCombatMode(VillagerCombatMode.PASSIVE);
        host.tick(1);
        assertNull(villager.getTarget());

        // Facing the zombie, the shield takes the first hit; it blocks one hit a second.
        villager.setCombatMode(VillagerCombatMode.DEFENSIVE);
        // A yaw of -90 faces +X, towards the zombie at x=4.
        villager.setYRot(-90.0F);
        DamageSource hit = level.damageSources().mobAttack(zombie);
        // A blocked hit makes hurt return false, leaves health full and wears the offhand shield.
        assertFalse(villager.hurt(hit, 4.0F));
        assertEquals(villager.getMaxHealth(), villager.getHealth());
        assertTrue(villager.getOffhandItem().getDamageValue() > 0);
        // The same hit straight after gets through because the shield is still waiting out its one
        // second.
        assertTrue(villager.hurt(hit, 4.0F));
        // Being hit makes the zombie the target even in DEFENSIVE mode.
        assertSame(zombie, villager.getTarget());

        zombie.discard();
        float health = villager.getHealth();
        host.tick(199);
        // With no fighting, 199 ticks bring no healing; the next 40 ticks give exactly 1 point.
        assertEquals(health, villager.getHealth());
        host.tick(40);
        assertEquals(health + 1.0F, villager.getHealth());
        // A hit from behind gets past the shield.
        villager.setYRot(-90.0F);
        // The player was never moved from near x=0.5, so with the villager facing +X this hit
        // comes from behind.
        assertTrue(villager.hurt(level.damageSources().playerAttack(host.player), 1.0F));
    }
}
