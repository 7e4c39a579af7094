/*
 * Handles server-side interaction events that turn this mod's male and female villagers into Easy
 * Villagers items and back. Pickup needs a sneaking player, builds the item through
 * EasyVillagersCompatHelper, hands it over and discards the villager. Placement reads the snapshot
 * the helper stored on the item and restores the villager at a resolved position. It then spawns
 * the villager and uses up one item. On success each handler cancels the event so the default
 * interaction does not also run.
 */
package com.renratec.slimpatch.compat.easyvillagers;

import com.renratec.slimpatch.Config;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class EasyVillagersCompatHandler {

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // The handler acts only on the logical server, where entities and inventories are
        // authoritative.
        if (event.getLevel().isClientSide()) {
            return;
        }

        if (!Config.ENABLE_EASY_VILLAGERS_COMPATIBILITY.get() || !ModList.get().isLoaded(EasyVillagersCompatHelper.EASY_VILLAGERS_MOD_ID)) {
            return;
        }

        // Vanilla villagers and other entities pass through this handler untouched.
        if (!(event.getTarget() instanceof Villager villager) || !EasyVillagersCompatHelper.isSupportedSlimpatchVillager(villager)) {
            return;
        }

        Player player = event.getEntity();
        // Without sneaking, the interaction goes ahead as normal.
        if (!player.isShiftKeyDown()) {
            return;
        }

        if (!villager.isAlive() || villager.isSleeping()) {
            return;
        }

        // A null result means no usable Easy Villagers item could be made, so the villager stays.
        ItemStack stack = EasyVillagersCompatHelper.createEasyVillagerItem(villager);
        if (stack == null) {
            return;
        }

        // An empty main hand receives the item directly; otherwise it goes into the inventory. If
        // the inventory is full, the villager stays and the event is not cancelled.
        if (player.getMainHandItem().isEmpty()) {
            player.setItemInHand(InteractionHand.MAIN_HAND, stack);
            villager.discard();
        } else if (player.getInventory().add(stack)) {
            villager.discard();
        } else {
            return;
        }

        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().isClientSide()) {
            return;
        }

        // Unlike pickup, this path does not check the config toggle, so items picked up earlier
        // can still be placed after the toggle is turned off.
        if (!ModList.get().isLoaded(EasyVillagersCompatHelper.EASY_VILLAGERS_MOD_ID)) {
            return;
        }

        ItemStack stack = event.getItemStack();
        // Stacks without the SlimPatch snapshot are plain Easy Villagers items and are left to
        // that mod.
        if (!EasyVillagersCompatHelper.isEasyVillagerItem(stack) || !EasyVillagersCompatHelper.hasSnapshot(stack)) {
            return;
        }

        var clickedState = event.getLevel().getBlockState(event.getPos());
        // Clicks on any block in the easy_villagers namespace are skipped, so those blocks receive
        // the interaction normally.
        if (Objects.equals(BuiltInRegistries.BLOCK.getKey(clickedState.getBlock()).getNamespace(), EasyVillagersCompatHelper.EASY_VILLAGERS_MOD_ID)) {
            return;
        }

        BlockPos placePos = EasyVillagersCompatHelper.resolvePlacementPos(event.getLevel(), event.getPos(), clickedState, event.getFace());
        Villager villager = EasyVillagersCompatHelper.restoreVillagerFromItem((ServerLevel) event.getLevel(), stack, placePos);
        // A null villager covers several cases: a missing or malformed snapshot, an unknown type
        // id, or a villager with the same UUID still alive. The player gets an action-bar message,
        // and the event is consumed with FAIL so the item is not used for anything else.
        if (villager == null) {
            event.getEntity().displayClientMessage(Component.literal("Unable to place this villager safely."), true);
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
            return;
        }

        // If spawning fails, the event is not cancelled and the item is kept.
        if (event.getLevel().addFreshEntity(villager)) {
            stack.shrink(1);
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }
}
