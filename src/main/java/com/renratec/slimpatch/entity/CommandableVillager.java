package com.renratec.slimpatch.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A villager that players can command (follow, stay, home) and that fights by its combat mode.
 * Handlers take it next to the Villager itself, so they reach this state without knowing the class.
 */
public interface CommandableVillager {
    // Enum getters never return null, since callers call name() on them; UUIDs and positions may be null.
    VillagerCombatMode getCombatMode();
    void setCombatMode(VillagerCombatMode combatMode);
    VillagerFollowMode getFollowMode();
    void setFollowMode(VillagerFollowMode followMode);
    boolean isArmorHidden();
    void setArmorHidden(boolean hideArmor);
    boolean isMuted();
    void setMuted(boolean muted);

    VillagerCommandState getCommandState();
    void setCommandState(VillagerCommandState commandState);
    UUID getCommandTargetUuid();
    void setCommandTargetUuid(UUID commandTargetUuid);
    UUID getCommandOwnerUuid();
    void setCommandOwnerUuid(UUID commandOwnerUuid);
    String getCommandOwnerName();
    void setCommandOwnerName(String commandOwnerName);
    BlockPos getStayPos();
    void setStayPos(BlockPos stayPos);
    Vec3 getStayAnchorPos();
    void setStayAnchorPos(Vec3 stayAnchorPos);
    /**
     * ReturnHomeAtNightGoal reads getHomePos as soon as isNightAtHome passes, so that check must
     * imply hasHome.
     */
    boolean hasHome();
    /**
     * Position and dimension are given together, so a home is always a spot in one level.
     */
    void setHome(BlockPos homePos, ResourceKey<Level> homeDimension);
    void clearHome();
    BlockPos getHomePos();
    ResourceKey<Level> getHomeDimension();

    // Transient bookkeeping for the command and combat handlers; none of it is saved.
    long getLastCommandTeleportTick();
    /**
     * This one is a long game time, while the other tick fields below are ints.
     */
    void setLastCommandTeleportTick(long lastCommandTeleportTick);
    int getCombatLockTicks();
    void setCombatLockTicks(int combatLockTicks);
    int getLastDamageTick();
    void setLastDamageTick(int lastDamageTick);
    int getLastAggressiveScanTick();
    void setLastAggressiveScanTick(int lastAggressiveScanTick);
    int getLastBowAttackTick();
    void setLastBowAttackTick(int lastBowAttackTick);
    int getBowChargeStartTick();
    void setBowChargeStartTick(int bowChargeStartTick);
    int getLastCrossbowAttackTick();
    void setLastCrossbowAttackTick(int lastCrossbowAttackTick);
    int getCrossbowChargeStartTick();
    void setCrossbowChargeStartTick(int crossbowChargeStartTick);
    int getLastShieldBlockTick();
    void setLastShieldBlockTick(int lastShieldBlockTick);
    int getShieldRaiseUntilTick();
    void setShieldRaiseUntilTick(int shieldRaiseUntilTick);

    float getBonusHealth();
    void setBonusHealth(float bonusHealth);
    double getBaseMaxHealth();
    void setBaseMaxHealth(double baseMaxHealth);
}
