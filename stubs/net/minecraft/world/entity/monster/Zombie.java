// Stand-in for Minecraft 1.21.1's Zombie: a villager it kills rises as a zombie villager.
package net.minecraft.world.entity.monster;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.EventHooks;

public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.FOLLOW_RANGE, 35.0D).add(Attributes.MOVEMENT_SPEED, 0.23D)
                .add(Attributes.ATTACK_DAMAGE, 3.0D).add(Attributes.ARMOR, 2.0D).add(Attributes.SPAWN_REINFORCEMENTS_CHANCE);
    }

    @Override
    public boolean killedEntity(ServerLevel level, LivingEntity victim) {
        // Minecraft converts only on normal difficulty, half the time, or on hard, and copies
        // gossip and trades too; this stub converts every villager it kills.
        if (victim instanceof Villager villager) {
            ZombieVillager zombie = villager.convertTo(EntityType.ZOMBIE_VILLAGER, false);
            if (zombie != null) {
                EventHooks.finalizeMobSpawn(zombie, level, level.getCurrentDifficultyAt(zombie.blockPosition()), MobSpawnType.CONVERSION, null);
                zombie.setVillagerData(villager.getVillagerData());
                zombie.setVillagerXp(villager.getVillagerXp());
                return false;
            }
        }
        return true;
    }
}
