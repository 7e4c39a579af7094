package com.renratec.slimpatch;

import host.GameHost;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;

/**
 * Boots the mod in the stand-in host once and gives each test a fresh world with the player at the
 * origin.
 */
final class TestWorld {
    private TestWorld() {
    }

    static GameHost fresh() {
        GameHost host = GameHost.boot();
        host.newWorld();
        host.player.moveTo(0.5D, 64.0D, 0.5D);
        return host;
    }

    /** Spawns as a spawn egg would, so no natural family comes along. */
    static <T extends Mob> T spawn(GameHost host, EntityType<T> type, double x, double z) {
        ServerLevel level = host.server.overworld();
        T mob = type.create(level);
        mob.moveTo(x, 64.0D, z, 0.0F, 0.0F);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.SPAWN_EGG, null);
        level.addFreshEntity(mob);
        return mob;
    }
}
