/*
 * Drives the grave flow against a fresh GameHost world. A villager tied to the player dies, and
 * the test finds its VillagerDeathRecord in GraveSavedData by the dead entity's UUID. It then
 * checks the grave block at that spot, the grave's screen, breaking and placing the grave again,
 * and raising the villager with a soul gem. A second test covers deaths that leave no record and a
 * grave item placed with no record behind it. A third starts a dedicated server with a second
 * player and checks that relationships and death messages are kept per player.
 */
package com.renratec.slimpatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.renratec.slimpatch.blockentity.GraveBlockEntity;
import com.renratec.slimpatch.client.gui.grave.GraveScreen;
import com.renratec.slimpatch.entity.HumanZombieVillagerEntity;
import com.renratec.slimpatch.entity.MaleVillagerEntity;
import com.renratec.slimpatch.entity.VillagerRelationshipData;
import com.renratec.slimpatch.graves.GraveSavedData;
import com.renratec.slimpatch.graves.VillagerDeathRecord;
import com.renratec.slimpatch.graves.VillagerDeathRecordState;
import com.renratec.slimpatch.item.ModItems;

import host.GameHost;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/**
 * A villager that counts leaves a grave when it dies; the grave opens its screen, a soul
 * gem raises the villager, and a broken grave rebinds where it is placed again. On a dedicated
 * server each player's relationship counts apart.
 */
class GraveTest {
    /**
     * Each step works on the one record found after the death, so record state is checked on the
     * same object as the grave moves and the villager returns.
     */
    @Test
    void aDeadVillagerLeavesAGraveThatOpensRebindsAndResurrects() {
        GameHost host = TestWorld.fresh();
        ServerLevel level = host.server.overworld();
        MaleVillagerEntity villager = TestWorld.spawn(host, ModEntities.MALE_VILLAGER.get(), 3, 0);
        String name = villager.getCustomName().getString();
        // Making the player the spouse is what ties this villager to the player; the second test's
        // stranger, with no such tie, leaves no record.
        villager.setSpousePlayerUuid(host.player.getUUID());
        // A hit of 1000 is far above a villager's health, so this single call kills it.
        villager.hurt(level.damageSources().generic(), 1000.0F);

        // The grave is expected in the villager's spawn column, x 3 and z 0, at height 64.
        BlockPos grave = new BlockPos(3, 64, 0);
        // The record is looked up by the dead entity's UUID, and the grave's block entity must
        // carry the same record id.
        VillagerDeathRecord record = GraveSavedData.get(host.server).getRecordByHistoricalEntityUuid(villager.getUUID());
        assertEquals(record.getRecordId(), ((GraveBlockEntity) level.getBlockEntity(grave)).getRecordId());
        // The death message is matched by substring: it must hold both the translation key and the
        // villager's name.
        assertTrue(TestWorld.lastMessage(host).toString().contains("message.slimpatch.grave.villager_died") && TestWorld.lastMessage(host).toString().contains(name));

        // Using the grave with an empty hand opens GraveScreen on the client, and its title
        // carries the villager's name.
        TestWorld.use(host, grave, ItemStack.EMPTY);
        GraveScreen screen = assertInstanceOf(GraveScreen.class, Minecraft.getInstance().screen);
        assertTrue(screen.getTitle().toString().contains(name));

        // Breaking with drops on leaves the grave as an item entity. The record stays but is
        // marked not placed.
        level.destroyBlock(grave, true);
        assertFalse(record.isGravePlaced());
        // Takes the first item entity within one block of the old spot, which relies on the grave
        // being the only drop there.
        ItemStack dropped = level.getEntitiesOfClass(ItemEntity.class, new AABB(grave).inflate(1)).get(0).getItem();
        BlockPos moved = new BlockPos(6, 64, 0);
        // Using the dropped item on the block below (6, 64, 0) places it there. The existing
        // record must rebind to it, with its stored x now 6.
        TestWorld.use(host, moved.below(), dropped);
        assertEquals(record.getRecordId(), ((GraveBlockEntity) level.getBlockEntity(moved)).getRecordId());
        assertTrue(record.isGravePlaced() && record.getGraveX() == 6);

        // Two gems in one stack show that raising uses exactly one, so the count falls from 2 to
        // 1.
        ItemStack gems = new ItemStack(ModItems.SOUL_GEM.get(), 2);
        TestWorld.use(host, moved, gems);
        assertEquals(1, gems.getCount());
        // After raising, the record is RESTORED and holds the UUID of the new living villager. The
        // name and spouse carry over, and the grave block is gone.
        assertEquals(VillagerDeathRecordState.RESTORED, record.getState());
        MaleVillagerEntity back = (MaleVillagerEntity) level.getEntity(record.getRestoredLivingUuid());
        assertEquals(name, back.getCustomName().getString());
        assertEquals(host.player.getUUID(), back.getSpousePlayerUuid());
        assertTrue(level.getBlockState(moved).isAir());
    }

    /**
     * Checks which deaths leave a grave, that a zombie's death adds no second one, that a cure
     * removes it, and that a grave with no record only answers with a message.
     */
    @Test
    void onlyVillagersThatCountGetOneGraveAndUnboundGravesOpenNothing() {
        GameHost host = TestWorld.fresh();
        ServerLevel level = host.server.overworld();
        GraveSavedData graves = GraveSavedData.get(host.server);
        MaleVillagerEntity stranger = TestWorld.spawn(host, ModEntities.MALE_VILLAGER.get(), 3, 0);
        stranger.hurt(level.damageSources().generic(), 1000.0F);
        // With no spouse and no relationship set, the villager leaves neither a record nor a grave
        // block where it stood.
        assertNull(graves.getRecordByHistoricalEntityUuid(stranger.getUUID()));
        assertTrue(level.getBlockState(stranger.blockPosition()).isAir());

        // A villager a zombie kills gets its grave as it turns; the zombie's own death adds none,
        // and a cure, which brings the villager back, takes the grave away.
        HumanZombieVillagerEntity infected = infect(host, 8);
        // The zombie keeps the villager's historical UUID in its persistent data. The record filed
        // under it already has its grave placed.
        VillagerDeathRecord record = graves.getRecordByHistoricalEntityUuid(historical(infected));
        assertTrue(record.isGravePlaced());
        // Killing the zombie must not replace the record: assertSame checks that the very same
        // object is still filed.
        infected.hurt(level.damageSources().generic(), 1000.0F);
        assertSame(record, graves.getRecordByHistoricalEntityUuid(historical(infected)));

        // This second infection is at x -8, far from the first at x 8, so the bounding-box search
        // in infect cannot pick up the other zombie.
        HumanZombieVillagerEntity cured = infect(host, -8);
        BlockPos curedGrave = cured.blockPosition();
        assertInstanceOf(GraveBlockEntity.class, level.getBlockEntity(curedGrave));
        TestWorld.cure(host, cured);
        // The cure removes the record entirely and clears the grave block.
        assertNull(graves.getRecordByHistoricalEntityUuid(historical(cured)));
        assertTrue(level.getBlockState(curedGrave).isAir());

        BlockPos unbound = new BlockPos(0, 64, 5);
        // A grave item placed by hand has no record, so using the placed grave sends the invalid
        // message.
        TestWorld.use(host, unbound.below(), new ItemStack(ModItems.GRAVE.get()));
        TestWorld.use(host, unbound, ItemStack.EMPTY);
        assertTrue(TestWorld.lastMessage(host).toString().contains("gui.slimpatch.grave.invalid"));
    }

    /**
     * Runs on a dedicated server with a second player, where each relationship change applies only
     * to the player who made it.
     */
    @Test
    void onADedicatedServerEachPlayersRelationshipCountsApartAndAFriendHearsOfTheDeath() {
        GameHost host = TestWorld.fresh();
        host.startServer(true);
        // The second player gets a fixed UUID so the test can look up its relationship below.
        ServerPlayer other = host.server.addPlayer("Alex", new UUID(0L, 2L));
        MaleVillagerEntity villager = TestWorld.spawn(host, ModEntities.MALE_VILLAGER.get(), 3, 0);
        villager.setRelationship(2.5F);
        villager.applyRelationshipChange(other, "Mean", false);
        villager.applyRelationshipChange(host.player, "Friendly", true);
        // Both players start from 2.5. The Mean change moves the other player to 2.0 and the
        // Friendly change moves the host player to 3.0, so each change is 0.5.
        assertEquals(3.0F, VillagerRelationshipData.getRelationshipForPlayer(villager, host.player.getUUID(), 0.0F));
        assertEquals(2.0F, VillagerRelationshipData.getRelationshipForPlayer(villager, other.getUUID(), 0.0F));

        // The host player is told of the death, while the other player's received messages contain
        // no villager_died key.
        villager.hurt(host.server.overworld().damageSources().generic(), 1000.0F);
        assertTrue(TestWorld.lastMessage(host).toString().contains("message.slimpatch.grave.villager_died"));
        assertFalse(other.receivedMessages.toString().contains("villager_died"));
    }

    /**
     * Turns a villager at x into a HumanZombieVillagerEntity. A relationship of 3.0 makes it leave
     * a grave, and health 1 lets one direct zombie hit kill it. The zombie is spawned one block
     * east and attacks at once rather than through its AI. Returns the first such entity within
     * two blocks of the villager's box, so callers must keep infections apart.
     */
    private static HumanZombieVillagerEntity infect(GameHost host, double x) {
        MaleVillagerEntity villager = TestWorld.spawn(host, ModEntities.MALE_VILLAGER.get(), x, 0);
        villager.setRelationship(3.0F);
        Zombie zombie = TestWorld.spawn(host, EntityType.ZOMBIE, x + 1, 0);
        villager.setHealth(1.0F);
        zombie.doHurtTarget(villager);
        return host.server.overworld().getEntitiesOfClass(HumanZombieVillagerEntity.class, villager.getBoundingBox().inflate(2)).get(0);
    }

    /**
     * Reads the UUID the grave record is filed under from the zombie's persistent data, using the
     * compound and key names the mod stores.
     */
    private static java.util.UUID historical(HumanZombieVillagerEntity zombie) {
        return zombie.getPersistentData().getCompound("slimpatch_saved_data").getUUID("SlimPatchHistoricalEntityUuid");
    }
}
