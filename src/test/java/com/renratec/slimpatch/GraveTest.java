package com.renratec.slimpatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.renratec.slimpatch.blockentity.GraveBlockEntity;
import com.renratec.slimpatch.client.gui.grave.GraveScreen;
import com.renratec.slimpatch.entity.HumanZombieVillagerEntity;
import com.renratec.slimpatch.entity.MaleVillagerEntity;
import com.renratec.slimpatch.graves.GraveSavedData;
import com.renratec.slimpatch.graves.VillagerDeathRecord;
import com.renratec.slimpatch.graves.VillagerDeathRecordState;
import com.renratec.slimpatch.item.ModItems;

import host.GameHost;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Job 11: a villager that counts leaves a grave when it dies; the grave opens its screen, a soul
 * gem raises the villager, and a broken grave rebinds where it is placed again.
 */
class GraveTest {
    @Test
    void aDeadVillagerLeavesAGraveThatOpensRebindsAndResurrects() {
        GameHost host = TestWorld.fresh();
        ServerLevel level = host.server.overworld();
        MaleVillagerEntity villager = TestWorld.spawn(host, ModEntities.MALE_VILLAGER.get(), 3, 0);
        String name = villager.getCustomName().getString();
        villager.setSpousePlayerUuid(host.player.getUUID());
        villager.hurt(level.damageSources().generic(), 1000.0F);

        BlockPos grave = new BlockPos(3, 64, 0);
        VillagerDeathRecord record = GraveSavedData.get(host.server).getRecordByHistoricalEntityUuid(villager.getUUID());
        assertEquals(record.getRecordId(), ((GraveBlockEntity) level.getBlockEntity(grave)).getRecordId());
        assertTrue(TestWorld.lastMessage(host).toString().contains("message.slimpatch.grave.villager_died") && TestWorld.lastMessage(host).toString().contains(name));

        use(host, grave, ItemStack.EMPTY);
        GraveScreen screen = assertInstanceOf(GraveScreen.class, Minecraft.getInstance().screen);
        assertTrue(screen.getTitle().toString().contains(name));

        level.destroyBlock(grave, true);
        assertFalse(record.isGravePlaced());
        ItemStack dropped = level.getEntitiesOfClass(ItemEntity.class, new AABB(grave).inflate(1)).get(0).getItem();
        BlockPos moved = new BlockPos(6, 64, 0);
        use(host, moved.below(), dropped);
        assertEquals(record.getRecordId(), ((GraveBlockEntity) level.getBlockEntity(moved)).getRecordId());
        assertTrue(record.isGravePlaced() && record.getGraveX() == 6);

        ItemStack gems = new ItemStack(ModItems.SOUL_GEM.get(), 2);
        use(host, moved, gems);
        assertEquals(1, gems.getCount());
        assertEquals(VillagerDeathRecordState.RESTORED, record.getState());
        MaleVillagerEntity back = (MaleVillagerEntity) level.getEntity(record.getRestoredLivingUuid());
        assertEquals(name, back.getCustomName().getString());
        assertEquals(host.player.getUUID(), back.getSpousePlayerUuid());
        assertTrue(level.getBlockState(moved).isAir());
    }

    @Test
    void onlyVillagersThatCountGetOneGraveAndUnboundGravesOpenNothing() {
        GameHost host = TestWorld.fresh();
        ServerLevel level = host.server.overworld();
        GraveSavedData graves = GraveSavedData.get(host.server);
        MaleVillagerEntity stranger = TestWorld.spawn(host, ModEntities.MALE_VILLAGER.get(), 3, 0);
        stranger.hurt(level.damageSources().generic(), 1000.0F);
        assertNull(graves.getRecordByHistoricalEntityUuid(stranger.getUUID()));
        assertTrue(level.getBlockState(stranger.blockPosition()).isAir());

        // A villager a zombie kills gets its grave as it turns; the zombie's own death adds none,
        // and a cure, which brings the villager back, takes the grave away.
        HumanZombieVillagerEntity infected = infect(host, 8);
        VillagerDeathRecord record = graves.getRecordByHistoricalEntityUuid(historical(infected));
        assertTrue(record.isGravePlaced());
        infected.hurt(level.damageSources().generic(), 1000.0F);
        assertSame(record, graves.getRecordByHistoricalEntityUuid(historical(infected)));

        HumanZombieVillagerEntity cured = infect(host, -8);
        BlockPos curedGrave = cured.blockPosition();
        assertInstanceOf(GraveBlockEntity.class, level.getBlockEntity(curedGrave));
        cured.startConverting(host.player.getUUID(), 1);
        host.tick(3);
        assertNull(graves.getRecordByHistoricalEntityUuid(historical(cured)));
        assertTrue(level.getBlockState(curedGrave).isAir());

        BlockPos unbound = new BlockPos(0, 64, 5);
        use(host, unbound.below(), new ItemStack(ModItems.GRAVE.get()));
        use(host, unbound, ItemStack.EMPTY);
        assertTrue(TestWorld.lastMessage(host).toString().contains("gui.slimpatch.grave.invalid"));
    }

    private static HumanZombieVillagerEntity infect(GameHost host, double x) {
        MaleVillagerEntity villager = TestWorld.spawn(host, ModEntities.MALE_VILLAGER.get(), x, 0);
        villager.setRelationship(3.0F);
        Zombie zombie = TestWorld.spawn(host, EntityType.ZOMBIE, x + 1, 0);
        villager.hurt(host.server.overworld().damageSources().mobAttack(zombie), 1000.0F);
        zombie.killedEntity(host.server.overworld(), villager);
        return host.server.overworld().getEntitiesOfClass(HumanZombieVillagerEntity.class, villager.getBoundingBox().inflate(2)).get(0);
    }

    private static java.util.UUID historical(HumanZombieVillagerEntity zombie) {
        return zombie.getPersistentData().getCompound("slimpatch_saved_data").getUUID("SlimPatchHistoricalEntityUuid");
    }

    private static void use(GameHost host, BlockPos pos, ItemStack stack) {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        host.player.gameMode.useItemOn(host.player, host.server.overworld(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }
}
