package com.renratec.slimpatch.entity;

import com.renratec.slimpatch.Config;
import com.renratec.slimpatch.network.ModNetworking;
import com.renratec.slimpatch.network.SpouseCookingLinePacket;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Spouse cooking: a married villager cooks a meal for its spouse player once per cooldown, when
 * the player is near. The state kept on the villager is when it last cooked for each spouse player.
 */
public final class SpouseCookingHandler {
    private static final String LAST_COOKED = "SlimPatchSpouseCookingLastTick";
    /**
     * 16 blocks, squared so it can be compared with distanceToSqr directly.
     */
    private static final double MAX_DISTANCE_SQR = 16.0D * 16.0D;

    private SpouseCookingHandler() {
    }

    /**
     * Counts the wedding as a meal just cooked, so the cooldown starts at the marriage instead of
     * a meal arriving straight after it. Keyed by player UUID in the villager's persistent data.
     */
    public static void markMarriageCooldownUsed(Villager villager, ServerPlayer player) {
        CompoundTag data = villager.getPersistentData();
        // An absent key yields an empty compound that the villager does not hold yet, so the put
        // below is what stores it.
        CompoundTag lastCooked = data.getCompound(LAST_COOKED);
        lastCooked.putLong(player.getUUID().toString(), villager.level().getGameTime());
        data.put(LAST_COOKED, lastCooked);
    }

    /** Checked once a second; the meal goes into the player's inventory, or at their feet when it is full. */
    public static void tick(AbstractRomanceVillagerEntity villager) {
        // At 20 ticks a second, a remainder of 0 comes once a second.
        if (!Config.SPOUSE_COOKING_ENABLED.get() || villager.tickCount % 20 != 0
                || villager.getRelationshipStage() != VillagerRelationshipStage.MARRIED || villager.getSpousePlayerUuid() == null) {
            return;
        }
        ServerPlayer spouse = villager.getServer().getPlayerList().getPlayer(villager.getSpousePlayerUuid());
        if (spouse == null || spouse.level() != villager.level() || spouse.distanceToSqr(villager) > MAX_DISTANCE_SQR) {
            return;
        }
        CompoundTag lastCooked = villager.getPersistentData().getCompound(LAST_COOKED);
        String key = spouse.getUUID().toString();
        // A spouse with no entry gets a meal straight away. The cooldown runs in game ticks.
        if (lastCooked.contains(key) && villager.level().getGameTime() - lastCooked.getLong(key) < Config.SPOUSE_COOKING_COOLDOWN_TICKS.get()) {
            return;
        }
        // Stamped before the meal is handed out, through the same write the wedding uses.
        markMarriageCooldownUsed(villager, spouse);
        ItemStack meal = new ItemStack(Items.BREAD);
        if (!spouse.addItem(meal)) {
            spouse.drop(meal, false);
        }
        ModNetworking.sendToClient(new SpouseCookingLinePacket(villager.getId(), "slimpatch.spouse_cooking.meal"), spouse);
    }
}
