package com.renratec.slimpatch.entity;

import com.renratec.slimpatch.item.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * The divorce papers item. The divorce rules themselves are checked by the villager.
 */
public final class DivorcePapersHandler {
    private DivorcePapersHandler() {
    }

    public static boolean isDivorcePapers(ItemStack stack) {
        // An empty stack never matches, since it holds air.
        return stack.is(ModItems.DIVORCE_PAPERS.get());
    }

    /** The papers in hand first, then the rest of the inventory. EMPTY when there are none. */
    public static ItemStack findDivorcePapersStack(ServerPlayer player) {
        // Uses the same search order as the wedding ring lookup.
        return WeddingRingHandler.findStack(player, DivorcePapersHandler::isDivorcePapers);
    }
}
