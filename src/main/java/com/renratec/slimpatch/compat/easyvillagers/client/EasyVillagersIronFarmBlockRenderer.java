package com.renratec.slimpatch.compat.easyvillagers.client;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/**
 * Draws the iron farm's villager a quarter block toward the back, as the trader renderer places
 * its villager. Only the villager is drawn: the block's other occupants are not read.
 */
class EasyVillagersIronFarmBlockRenderer extends EasyVillagersSimpleFacingVillagerBlockRenderer {
    EasyVillagersIronFarmBlockRenderer(BlockEntityRendererProvider.Context context) {
        // Kept equal to the farmer block's offset, so both villagers sit in the same place within
        // their blocks.
        super(context, -0.25D);
    }
}
