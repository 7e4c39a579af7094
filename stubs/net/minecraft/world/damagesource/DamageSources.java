// Stand-in for Minecraft 1.21.1's DamageSources: the damage sources a level hands out.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public static final DamageType GENERIC = new DamageType();
    public static final DamageType MOB_ATTACK = new DamageType();
    public static final DamageType PLAYER_ATTACK = new DamageType();
    public static final DamageType MAGIC = new DamageType();
    public static final DamageType FALL = new DamageType();

    /**
     * Builds a new source on each call; the game hands out one shared instance.
     */
    public DamageSource generic() {
        return new DamageSource(GENERIC, null, null);
    }

    public DamageSource mobAttack(LivingEntity attacker) {
        return new DamageSource(MOB_ATTACK, attacker, attacker);
    }

    public DamageSource playerAttack(Player attacker) {
        return new DamageSource(PLAYER_ATTACK, attacker, attacker);
    }
}
