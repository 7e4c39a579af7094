// Stand-in for Minecraft 1.21.1's Villager: villager data, experience, trades and their save format.
package net.minecraft.world.entity.npc;

import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    private VillagerData villagerData = new VillagerData(VillagerType.PLAINS, VillagerProfession.NONE, 1);
    private int villagerXp;

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Minecraft also gives villagers a follow range of 48.
        return Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.5D);
    }

    public VillagerData getVillagerData() {
        return villagerData;
    }

    public void setVillagerData(VillagerData data) {
        this.villagerData = data;
    }

    public int getVillagerXp() {
        return villagerXp;
    }

    public void setVillagerXp(int xp) {
        this.villagerXp = xp;
    }

    /**
     * Empty in this stub; Minecraft stops the brain's behaviours and rebuilds the brain here.
     */
    public void refreshBrain(ServerLevel level) {
    }

    /**
     * Minecraft also frees the claimed point of interest in the level before erasing the memory;
     * this stub only erases it.
     */
    public void releasePoi(MemoryModuleType<GlobalPos> type) {
        getBrain().eraseMemory(type);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Minecraft returns the trade sound while trading and nothing while asleep; this stub
        // always returns this one.
        return SoundEvents.VILLAGER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.VILLAGER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.VILLAGER_DEATH;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("VillagerData", VillagerData.CODEC.encodeStart(NbtOps.INSTANCE, villagerData).getOrThrow());
        tag.putInt("Xp", villagerXp);
        if (offers != null && !offers.isEmpty()) {
            tag.put("Offers", MerchantOffers.CODEC.encodeStart(NbtOps.INSTANCE, offers).getOrThrow());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("VillagerData")) {
            VillagerData.CODEC.parse(NbtOps.INSTANCE, tag.get("VillagerData")).result().ifPresent(this::setVillagerData);
        }
        if (tag.contains("Offers")) {
            MerchantOffers.CODEC.parse(NbtOps.INSTANCE, tag.get("Offers")).result().ifPresent(this::setOffers);
        }
        villagerXp = tag.getInt("Xp");
    }
}
