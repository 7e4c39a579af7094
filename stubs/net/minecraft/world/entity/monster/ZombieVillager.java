// Stand-in for Minecraft 1.21.1's ZombieVillager: it keeps the villager's data, a golden apple under
// weakness starts a cure, and the cure turns it back into a villager when its timer runs out.
package net.minecraft.world.entity.monster;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.EventHooks;

public class ZombieVillager extends Zombie {
    /**
     * Minecraft gives a new zombie villager a random profession; this stub starts with none.
     */
    private VillagerData villagerData = new VillagerData(VillagerType.PLAINS, VillagerProfession.NONE, 1);
    private int villagerXp;
    private int villagerConversionTime = -1;
    @Nullable
    private UUID conversionStarter;

    public ZombieVillager(EntityType<? extends ZombieVillager> type, Level level) {
        super(type, level);
    }

    public VillagerData getVillagerData() {
        return villagerData;
    }

    public void setVillagerData(VillagerData data) {
        this.villagerData = data;
    }

    public void setVillagerXp(int xp) {
        this.villagerXp = xp;
    }

    public boolean isConverting() {
        return villagerConversionTime > 0;
    }

    /** A golden apple given to a zombie villager under weakness starts its cure, which takes three to five minutes. */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!stack.is(Items.GOLDEN_APPLE) || !hasEffect(MobEffects.WEAKNESS)) {
            return super.mobInteract(player, hand);
        }
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        if (!level().isClientSide()) {
            startConverting(player.getUUID(), 3600 + random.nextInt(2401));
        }
        return InteractionResult.SUCCESS;
    }

    public void startConverting(@Nullable UUID starter, int time) {
        // Minecraft also swaps weakness for strength, flags the conversion for clients and plays
        // the cure sound; this stub only stores the starter and time.
        this.conversionStarter = starter;
        this.villagerConversionTime = time;
    }

    @Override
    public void tick() {
        super.tick();
        // Minecraft can take more than one tick off near iron bars or beds; here the timer always
        // falls by one.
        if (!level().isClientSide() && isAlive() && isConverting() && --villagerConversionTime == 0) {
            finishConversion((ServerLevel) level());
        }
    }

    private void finishConversion(ServerLevel level) {
        // Unlike Minecraft, no gossip, trades or equipment carry over here, and the starting
        // player gets no cure discount.
        Villager villager = convertTo(EntityType.VILLAGER, false);
        if (villager != null) {
            villager.setVillagerData(villagerData);
            villager.setVillagerXp(villagerXp);
            EventHooks.finalizeMobSpawn(villager, level, level.getCurrentDifficultyAt(villager.blockPosition()), MobSpawnType.CONVERSION, null);
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("VillagerData", VillagerData.CODEC.encodeStart(NbtOps.INSTANCE, villagerData).getOrThrow());
        tag.putInt("Xp", villagerXp);
        tag.putInt("ConversionTime", isConverting() ? villagerConversionTime : -1);
        if (conversionStarter != null) {
            tag.putUUID("ConversionPlayer", conversionStarter);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("VillagerData")) {
            VillagerData.CODEC.parse(NbtOps.INSTANCE, tag.get("VillagerData")).result().ifPresent(this::setVillagerData);
        }
        villagerXp = tag.getInt("Xp");
        villagerConversionTime = tag.contains("ConversionTime") ? tag.getInt("ConversionTime") : -1;
        conversionStarter = tag.hasUUID("ConversionPlayer") ? tag.getUUID("ConversionPlayer") : null;
    }
}
