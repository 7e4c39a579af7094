package com.renratec.slimpatch.entity;

import java.util.Comparator;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.phys.Vec3;

/**
 * Combat decisions by combat mode: AGGRESSIVE villagers seek out nearby monsters, DEFENSIVE ones
 * only fight back, PASSIVE ones never fight. Fighting needs a sword or axe in the main hand;
 * the attack itself is ArmedVillagerMeleeAttackGoal. A shield in the off hand blocks hits.
 */
public final class VillagerCombatHandler {
    private static final int SCAN_INTERVAL_TICKS = 20;
    /**
     * The box grows by 12 blocks on every side, so the scan covers a cuboid, not a sphere. The
     * nearest monster is then picked by squared distance.
     */
    private static final double SCAN_RANGE = 12.0D;
    /** A shield blocks at most one hit per second, so a villager behind it can still be worn down. */
    private static final int SHIELD_COOLDOWN_TICKS = 20;

    private VillagerCombatHandler() {
    }

    public static void tickCombat(Villager villager, CommandableVillager commandable) {
        LivingEntity target = villager.getTarget();
        // A dead target, or a switch to PASSIVE, drops the target at once.
        if (target != null && (!target.isAlive() || commandable.getCombatMode() == VillagerCombatMode.PASSIVE)) {
            villager.setTarget(null);
            target = null;
        }
        // The scan is throttled; it looks for the nearest monster only while there is no target.
        if (target == null
                && commandable.getCombatMode() == VillagerCombatMode.AGGRESSIVE
                && isArmed(villager)
                && villager.tickCount - commandable.getLastAggressiveScanTick() >= SCAN_INTERVAL_TICKS) {
            // Stamped before the search, so a scan that finds nothing still waits a full interval.
            commandable.setLastAggressiveScanTick(villager.tickCount);
            villager.level().getEntitiesOfClass(Monster.class, villager.getBoundingBox().inflate(SCAN_RANGE), Monster::isAlive)
                    .stream()
                    .min(Comparator.comparingDouble(villager::distanceToSqr))
                    .ifPresent(villager::setTarget);
        }
    }

    public static boolean isActivelyDefending(Villager villager, CommandableVillager commandable) {
        LivingEntity target = villager.getTarget();
        return target != null && target.isAlive() && canFight(villager, commandable);
    }

    /**
     * Blocks a hit from in front with an off-hand shield, judged horizontally against where the
     * villager faces. Hits that bypass shields are never blocked.
     */
    public static boolean tryBlockDamage(Villager villager, CommandableVillager commandable, DamageSource source, float amount) {
        ItemStack shield = villager.getOffhandItem();
        Vec3 from = source.getSourcePosition();
        // Damage with no source position, such as a fall, has no direction and is never blocked.
        if (!(shield.getItem() instanceof ShieldItem)
                || from == null
                || source.is(DamageTypeTags.BYPASSES_SHIELD)
                || villager.tickCount - commandable.getLastShieldBlockTick() < SHIELD_COOLDOWN_TICKS) {
            return false;
        }
        Vec3 toSource = from.subtract(villager.position());
        Vec3 facing = villager.getViewVector(1.0F);
        // Dot product on x and z only, so height is ignored. A source beside or behind the
        // villager gives 0 or less. Example: facing (1, 0) with the source at (-3, 2) gives -3, so
        // the hit is not blocked.
        if (toSource.x * facing.x + toSource.z * facing.z <= 0.0D) {
            return false;
        }
        commandable.setLastShieldBlockTick(villager.tickCount);
        // Durability cost is 1 plus the whole part of the damage: 6.7 damage costs 7.
        shield.hurtAndBreak(1 + (int) amount, villager, EquipmentSlot.OFFHAND);
        // A null player makes the sound play for everyone nearby.
        villager.level().playSound(null, villager.blockPosition(), SoundEvents.SHIELD_BLOCK, SoundSource.NEUTRAL, 1.0F, 1.0F);
        return true;
    }

    /** Defensive and aggressive villagers turn on whoever hurt them. */
    public static void onVillagerHurt(Villager villager, CommandableVillager commandable, DamageSource source) {
        // Being armed is not checked here, so an unarmed villager still targets its attacker.
        // Comparing with the villager itself keeps it from targeting itself.
        if (commandable.getCombatMode() != VillagerCombatMode.PASSIVE
                && source.getEntity() instanceof LivingEntity attacker
                && attacker != villager
                && attacker.isAlive()) {
            villager.setTarget(attacker);
        }
    }

    static boolean canFight(Villager villager, CommandableVillager commandable) {
        return commandable.getCombatMode() != VillagerCombatMode.PASSIVE && isArmed(villager);
    }

    static boolean isArmed(Villager villager) {
        Item weapon = villager.getMainHandItem().getItem();
        // Any subclass of SwordItem or AxeItem counts as a weapon.
        return weapon instanceof SwordItem || weapon instanceof AxeItem;
    }
}
