/*
 * Checks the mod's villagers across their lifetime: what a spawn sets up, which fields come back
 * after a server restart, how vanilla villagers and zombie villagers are swapped for the mod's
 * types while Config.REPLACE_VANILLA_ENTITIES is on, and how a zombie's kill and a cure carry a
 * villager's name and relationship. Each test starts from TestWorld.fresh. Entities that are
 * replaced or converted are found again by searching a box around their spot, because the original
 * reference no longer points to the live entity.
 */
package com.renratec.slimpatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.renratec.slimpatch.entity.AbstractRomanceVillagerEntity;
import com.renratec.slimpatch.entity.FemaleVillagerEntity;
import com.renratec.slimpatch.entity.HumanZombieVillagerEntity;
import com.renratec.slimpatch.entity.MaleVillagerEntity;
import com.renratec.slimpatch.entity.VillagerAgeStage;
import com.renratec.slimpatch.entity.VillagerCombatMode;
import com.renratec.slimpatch.entity.VillagerRelationshipStage;

import host.GameHost;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;

/**
 * Villagers spawn set up, new vanilla ones are replaced by the mod's, they keep every field
 * through a server restart, and survive a zombie's kill and a cure.
 */
class VillagerLifecycleTest {
    @Test
    void spawnedVillagersAreSetUpAndSurviveSaveAndLoad() {
        GameHost host = TestWorld.fresh();
        FemaleVillagerEntity villager = TestWorld.spawn(host, ModEntities.FEMALE_VILLAGER.get(), 3, 0);

        // A fresh spawn already has a name, a skin index of 1 or more, a personality and a
        // relationship of 0.5.
        assertTrue(villager.hasCustomName());
        assertTrue(villager.getSkinIndex() >= 1);
        assertNotNull(villager.getPersonality());
        assertEquals(0.5F, villager.getRelationship());

        // Each field is set away from its spawn value so the restart check cannot pass on defaults
        // alone.
        villager.setRelationshipStage(VillagerRelationshipStage.DATING);
        villager.setGoldenRelationship(2.5F);
        villager.setSpousePlayerUuid(host.player.getUUID());
        villager.setSpousePlayerName("Dev");
        UUID spouse = UUID.randomUUID();
        villager.setSpouseVillagerUuid(spouse);
        villager.setCombatMode(VillagerCombatMode.PASSIVE);
        villager.setAgeStage(VillagerAgeStage.TEEN);
        villager.setHome(villager.blockPosition(), host.server.overworld().dimension());
        villager.setBonusHealth(4.0F);

        // The entity is looked up by UUID after the restart, so this is the reloaded copy and not
        // the original object.
        FemaleVillagerEntity loaded = TestWorld.restart(host, villager);
        assertEquals(villager.getCustomName().getString(), loaded.getCustomName().getString());
        assertEquals(villager.getSkinIndex(), loaded.getSkinIndex());
        assertEquals(villager.getPersonality(), loaded.getPersonality());
        assertEquals(VillagerRelationshipStage.DATING, loaded.getRelationshipStage());
        assertEquals(2.5F, loaded.getGoldenRelationship());
        assertEquals(host.player.getUUID(), loaded.getSpousePlayerUuid());
        assertEquals(spouse, loaded.getSpouseVillagerUuid());
        assertEquals(VillagerCombatMode.PASSIVE, loaded.getCombatMode());
        assertEquals(VillagerAgeStage.TEEN, loaded.getAgeStage());
        assertEquals(villager.blockPosition(), loaded.getHomePos());
        assertEquals(4.0F, loaded.getBonusHealth());
    }

    @Test
    void newVanillaVillagersAreReplacedWhileTheSettingIsOn() {
        GameHost host = TestWorld.fresh();
        ServerLevel level = host.server.overworld();
        // A village piece places its villager; the mod's villager, set up and named, stands there instead.
        BlockPos village = new BlockPos(8, 64, 0);
        // spawn gives null because the vanilla villager is never added; the replacement is found
        // by searching the box around the spot.
        assertNull(EntityType.VILLAGER.spawn(level, village, MobSpawnType.STRUCTURE));
        List<Villager> placed = level.getEntitiesOfClass(Villager.class, new AABB(village).inflate(2));
        assertFalse(placed.isEmpty());
        assertTrue(placed.stream().allMatch(v -> v instanceof AbstractRomanceVillagerEntity && v.hasCustomName()));
        // Zombie villagers are replaced too: the spawn gives null and exactly one mod zombie
        // stands at the spot.
        assertNull(EntityType.ZOMBIE_VILLAGER.spawn(level, new BlockPos(-8, 64, 0), MobSpawnType.SPAWN_EGG));
        List<HumanZombieVillagerEntity> zombies = level.getEntitiesOfClass(HumanZombieVillagerEntity.class, new AABB(new BlockPos(-8, 64, 0)));
        assertEquals(1, zombies.size());
        // Its gender decides whether a cure gives a male or a female villager.
        assertTrue(List.of("female", "male").contains(zombies.get(0).getGender()));

        // The setting is static and shared, so the finally block turns it back on even if an
        // assertion fails.
        Config.REPLACE_VANILLA_ENTITIES.set(false);
        try {
            Villager vanilla = EntityType.VILLAGER.spawn(level, new BlockPos(0, 64, 8), MobSpawnType.STRUCTURE);
            assertSame(vanilla, level.getEntity(vanilla.getId()));
            assertEquals(EntityType.VILLAGER, vanilla.getType());
        } finally {
            Config.REPLACE_VANILLA_ENTITIES.set(true);
        }
    }

    @Test
    void infectionKeepsTheVillagerAndACureBringsItBack() {
        GameHost host = TestWorld.fresh();
        MaleVillagerEntity villager = TestWorld.spawn(host, ModEntities.MALE_VILLAGER.get(), 3, 0);
        String name = villager.getCustomName().getString();
        // A value of 3.0 differs from the spawn value of 0.5, so the check after the cure shows it
        // was carried across.
        villager.setRelationship(3.0F);
        Zombie zombie = TestWorld.spawn(host, EntityType.ZOMBIE, 4, 0);

        // At 1 health, a single zombie hit is enough to kill, which makes the zombie convert the
        // villager.
        villager.setHealth(1.0F);
        zombie.doHurtTarget(villager);

        List<HumanZombieVillagerEntity> zombies = host.server.overworld().getEntitiesOfClass(HumanZombieVillagerEntity.class, villager.getBoundingBox().inflate(2));
        assertEquals(1, zombies.size());
        HumanZombieVillagerEntity infected = zombies.get(0);
        assertEquals("male", infected.getGender());
        // The zombie carries no name; the name comes back only with the cure.
        assertFalse(infected.hasCustomName());

        // Weakness, a golden apple, then 6000 ticks for the cure to finish.
        TestWorld.cure(host, infected);

        List<MaleVillagerEntity> cured = host.server.overworld().getEntitiesOfClass(MaleVillagerEntity.class, infected.getBoundingBox().inflate(2));
        assertEquals(1, cured.size());
        assertInstanceOf(MaleVillagerEntity.class, cured.get(0));
        assertEquals(name, cured.get(0).getCustomName().getString());
        assertEquals(3.0F, cured.get(0).getRelationship());

        // The old save is restored once: what changes after the cure survives a chunk reload.
        cured.get(0).setRelationship(4.0F);
        ChunkPos chunk = cured.get(0).chunkPosition();
        // The chunk is unloaded and then loaded back to FULL status, and two ticks let its
        // entities come back.
        assertTrue(host.server.overworld().unloadChunk(chunk));
        host.server.overworld().getChunkSource().getChunk(chunk.x, chunk.z, ChunkStatus.FULL, true);
        host.tick(2);
        MaleVillagerEntity reloaded = host.server.overworld().getEntitiesOfClass(MaleVillagerEntity.class, infected.getBoundingBox().inflate(2)).get(0);
        // 4.0 rather than the 3.0 from before the infection: the saved data is not applied again
        // on reload.
        assertEquals(4.0F, reloaded.getRelationship());
    }
}
