// Stand-in for Minecraft 1.21.1's DamageSources: the damage sources a level hands out.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public static final DamageType GENERIC = new DamageType("generic");
    public static final DamageType MOB_ATTACK = new DamageType("mob");
    public static final DamageType PLAYER_ATTACK = new DamageType("player");
    public static final DamageType MAGIC = new DamageType("magic");
    public static final DamageType FALL = new DamageType("fall");

    public DamageSource generic() {
        return new DamageSource(GENERIC, null, null);
    }

    public DamageSource magic() {
        return new DamageSource(MAGIC, null, null);
    }

    public DamageSource fall() {
        return new DamageSource(FALL, null, null);
    }

    public DamageSource mobAttack(LivingEntity attacker) {
        return new DamageSource(MOB_ATTACK, attacker, attacker);
    }

    public DamageSource playerAttack(Player attacker) {
        return new DamageSource(PLAYER_ATTACK, attacker, attacker);
    }

    public DamageSource source(DamageType type, Entity direct, Entity causing) {
        return new DamageSource(type, direct, causing);
    }
}
