package com.renratec.slimpatch.entity;

import com.renratec.slimpatch.Config;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Bonus max health from golden carrots. The max health attribute is always the villager's base
 * max health plus its bonus, up to the configured cap.
 */
public final class VillagerHealthHandler {
    private VillagerHealthHandler() {
    }

    /** PASS for anything but a golden carrot, so mobInteract goes on with its other items. */
    public static InteractionResult tryHandleGoldenCarrotInteraction(Villager villager, CommandableVillager commandable,
                                                                     Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!stack.is(Items.GOLDEN_CARROT)) {
            return InteractionResult.PASS;
        }
        // The client only acknowledges the click. Health and the carrot change on the server
        // alone.
        if (villager.level().isClientSide) {
            return InteractionResult.SUCCESS;
        }
        // The amount is the configured amount per carrot, limited by the room left. For example, 4
        // per carrot with a cap of 10 and 8 already given adds only 2.
        float added = (float) Math.min(Config.HEALTH_PER_GOLDEN_CARROT.get(),
                Config.MAX_BONUS_HEALTH.get() - commandable.getBonusHealth());
        // At the cap the carrot is kept, but the click still ends here so no trade screen opens.
        if (added <= 0.0F) {
            return InteractionResult.SUCCESS;
        }
        // Max health is raised before heal because heal cannot lift health above the current
        // maximum.
        commandable.setBonusHealth(commandable.getBonusHealth() + added);
        reapplyBonusHealth(villager, commandable);
        villager.heal(added);
        if (!player.getAbilities().instabuild) {
            // Creative players keep the carrot.
            stack.shrink(1);
        }
        ((ServerLevel) villager.level()).sendParticles(ParticleTypes.HAPPY_VILLAGER,
                villager.getX(), villager.getY() + 1.0D, villager.getZ(), 6, 0.4D, 0.4D, 0.4D, 0.0D);
        return InteractionResult.SUCCESS;
    }

    /**
     * A stored base of 0 means it was never captured, so the attribute's current base, which has
     * no bonus in it yet, becomes the base.
     */
    public static void reapplyBonusHealth(Villager villager, CommandableVillager commandable) {
        AttributeInstance maxHealth = villager.getAttribute(Attributes.MAX_HEALTH);
        if (commandable.getBaseMaxHealth() <= 0.0D) {
            commandable.setBaseMaxHealth(maxHealth.getBaseValue());
        }
        // The bonus is added to the stored base, not to the current value, so repeated calls give
        // the same result. For example, base 20 plus bonus 6 sets 26 every time, never 32.
        maxHealth.setBaseValue(commandable.getBaseMaxHealth() + commandable.getBonusHealth());
    }
}
