package com.renratec.slimpatch.entity;

import com.renratec.slimpatch.ModEntities;
import com.renratec.slimpatch.graves.GravePlacementHandler;
import com.renratec.slimpatch.memory.CuredVillagerMemory;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.level.Level;

/**
 * What a human villager becomes when a zombie kills it. It stays a vanilla zombie villager, so
 * infection and curing work as usual, and it carries the villager's full save under
 * "slimpatch_saved_data" in its persistent data. Curing turns it back into a villager of the same
 * gender, which restores that save on its first tick.
 */
public class HumanZombieVillagerEntity extends ZombieVillager {
    private static final String SAVED_DATA_TAG = "slimpatch_saved_data";
    private static final String GENDER_TAG = "slimpatch_gender";
    private static final String HISTORICAL_UUID_TAG = "SlimPatchHistoricalEntityUuid";

    public HumanZombieVillagerEntity(EntityType<? extends ZombieVillager> entityType, Level level) {
        super(entityType, level);
    }

    /** Kept in persistent data, so it survives saving without a save override. */
    public void setGender(String gender) {
        // Null is stored as an empty string, which the cure reads as male.
        this.getPersistentData().putString(GENDER_TAG, gender == null ? "" : gender);
    }

    public String getGender() {
        // Empty when it was never set.
        return this.getPersistentData().getString(GENDER_TAG);
    }

    /**
     * Curing converts to EntityType.VILLAGER through this method, so that conversion is redirected
     * to the male or female villager. The cured villager gets the saved data for its first-tick
     * restore and keeps the identity the graves and the ledger know it by.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T extends Mob> T convertTo(EntityType<T> type, boolean transferInventory) {
        // Any other conversion takes the vanilla path.
        if (type != EntityType.VILLAGER) {
            return super.convertTo(type, transferInventory);
        }
        // The copy in memory is taken in any case so it does not linger; the zombie's own copy
        // wins because it also survives a restart.
        CompoundTag remembered = CuredVillagerMemory.take(this.getUUID());
        CompoundTag saved = this.getPersistentData().getCompound(SAVED_DATA_TAG);
        // The remembered copy is used only when the zombie carries no save of its own.
        if (saved.isEmpty() && remembered != null) {
            saved = remembered;
        }
        // A gender inside the save comes first, then the zombie's own tag.
        String gender = saved.contains(GENDER_TAG) ? saved.getString(GENDER_TAG) : this.getGender();
        // The same rule as the grave records: anything but "female" counts as male.
        EntityType villagerType = "female".equalsIgnoreCase(gender) ? ModEntities.FEMALE_VILLAGER.get() : ModEntities.MALE_VILLAGER.get();
        // This can return null, for example for a zombie that is already removed, so the restore
        // below checks for it.
        Mob cured = super.convertTo(villagerType, transferInventory);
        if (cured != null && !saved.isEmpty()) {
            // The copy keeps the two entities from sharing one tag.
            cured.getPersistentData().put(SAVED_DATA_TAG, saved.copy());
            // Without a historical UUID the save is still restored, but no grave is cleared.
            if (saved.hasUUID(HISTORICAL_UUID_TAG)) {
                UUID historicalUuid = saved.getUUID(HISTORICAL_UUID_TAG);
                cured.getPersistentData().putUUID(HISTORICAL_UUID_TAG, historicalUuid);
                // The villager lives again, so a grave made when it turned is no longer true.
                if (this.level() instanceof ServerLevel serverLevel) {
                    GravePlacementHandler.clearGraveForHistoricalEntityUuid(serverLevel, historicalUuid);
                }
            }
        }
        // The cast holds because both villager types are Villagers, the T that goes with
        // EntityType.VILLAGER.
        return (T) cured;
    }

    /**
     * A zombie that was someone's villager leaves a grave for that villager. The copy in memory
     * served only a cure, so it goes too.
     */
    @Override
    public void die(DamageSource damageSource) {
        // Only a server-side zombie leaves a grave or clears the memory.
        if (this.level() instanceof ServerLevel serverLevel) {
            GravePlacementHandler.handleZombieVillagerDeath(serverLevel, this);
            CuredVillagerMemory.take(this.getUUID());
        }
        super.die(damageSource);
    }
}
