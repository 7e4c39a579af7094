package com.renratec.slimpatch.entity;

import com.renratec.slimpatch.Config;
import com.renratec.slimpatch.ModEntities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

/**
 * With "replace vanilla entities" on, a vanilla villager or zombie villager spawned new gives way
 * to the mod's own: a male or female villager or human zombie villager (even odds), at the
 * same place and rotation, with the same villager data, set up through its own finalizeSpawn with
 * the same spawn type (so a village's villager may bring its natural family). Conversions are no
 * new spawns: the mod's infection and cure already make its own types.
 */
public final class VanillaVillagerReplacementHandler {
    private VanillaVillagerReplacementHandler() {
    }

    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        // Conversions are left alone, so a cure or infection is never replaced here.
        if (!Config.REPLACE_VANILLA_ENTITIES.get() || event.getSpawnType() == MobSpawnType.CONVERSION) {
            return;
        }
        ServerLevelAccessor level = event.getLevel();
        Mob vanilla = event.getEntity();
        Mob replacement;
        // The exact type is compared, since the mod's own types extend the vanilla classes.
        if (vanilla.getType() == EntityType.VILLAGER) {
            AbstractRomanceVillagerEntity villager = (level.getRandom().nextBoolean()
                    ? ModEntities.FEMALE_VILLAGER.get() : ModEntities.MALE_VILLAGER.get()).create(level.getLevel());
            // The cast holds because the exact type matched VILLAGER above.
            villager.setVillagerData(((Villager) vanilla).getVillagerData());
            replacement = villager;
        } else if (vanilla.getType() == EntityType.ZOMBIE_VILLAGER) {
            HumanZombieVillagerEntity zombie = ModEntities.HUMAN_ZOMBIE_VILLAGER.get().create(level.getLevel());
            // Gender is rolled here by hand, with the same even odds as the villager branch.
            zombie.setVillagerData(((ZombieVillager) vanilla).getVillagerData());
            zombie.setGender(level.getRandom().nextBoolean() ? "female" : "male");
            replacement = zombie;
        } else {
            return;
        }
        // Placed before finalizeSpawn, so that setup sees the final spot and rotation.
        replacement.moveTo(vanilla.getX(), vanilla.getY(), vanilla.getZ(), vanilla.getYRot(), vanilla.getXRot());
        replacement.finalizeSpawn(level, event.getDifficulty(), event.getSpawnType(), null);
        // Added before the original is cancelled, so only the replacement stays in the world.
        level.addFreshEntityWithPassengers(replacement);
        event.setSpawnCancelled(true);
    }
}
