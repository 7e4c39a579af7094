// Stand-in for the Guard Villagers mod's guard: a mob that speaks with the guard sounds.
package tallestegg.guardvillagers.common.entities;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import tallestegg.guardvillagers.GuardVillagers;

/**
 * Has no AI goals here, unlike the mod's guard, which fights and follows players.
 */
public class Guard extends PathfinderMob {
    public Guard(EntityType<? extends Guard> type, Level level) {
        super(type, level);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return GuardVillagers.GUARD_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return GuardVillagers.GUARD_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return GuardVillagers.GUARD_DEATH;
    }
}
