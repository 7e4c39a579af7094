package com.renratec.slimpatch.compat.easyvillagers.client;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/**
 * Draws the farmer block's villager a quarter block toward the back, as the trader renderer
 * places its villager, leaving the front of the block to its crop.
 */
class EasyVillagersFarmerBlockRenderer extends EasyVillagersSimpleFacingVillagerBlockRenderer {
    EasyVillagersFarmerBlockRenderer(BlockEntityRendererProvider.Context context) {
        // Kept equal to the iron farm's offset; changing it moves only the farmer's villager.
        super(context, -0.25D);
    }
}
