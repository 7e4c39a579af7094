/*
 * Draws a block entity's villager standing at the block's center, a sixteenth of a block up,
 * turned to the block's facing and scaled to 0.45. It can then be shifted along its own forward
 * axis by a fixed offset. When neither the item snapshot nor the block's villager entity yields a
 * villager, nothing is drawn.
 */
package com.renratec.slimpatch.compat.easyvillagers.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

class EasyVillagersSimpleFacingVillagerBlockRenderer extends AbstractEasyVillagersBlockRenderer<BlockEntity> {
    /**
     * Applied after the rotation, so the offset follows the block's facing rather than a world
     * axis.
     */
    private final double translateZ;

    EasyVillagersSimpleFacingVillagerBlockRenderer(BlockEntityRendererProvider.Context context, double translateZ) {
        super(context);
        this.translateZ = translateZ;
    }

    public void render(BlockEntity blockEntity, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int combinedLight, int combinedOverlay) {
        Direction direction = this.getFacing(blockEntity);
        ItemStack villagerItem = this.getVillagerItem(blockEntity, "getVillager");
        // The block's getVillagerEntity result is used only when the item from getVillager gives
        // no rebuildable snapshot.
        Villager villager = this.getRenderVillager(blockEntity.getLevel(), villagerItem, this.getFallbackVillager(blockEntity, "getVillagerEntity"));
        if (villager != null) {
            poseStack.pushPose();
            poseStack.translate(0.5, 0.0625, 0.5);
            // Direction.toYRot gives south 0, west 90, north 180 and east 270 degrees, so an
            // east-facing block rotates by -270.
            poseStack.mulPose(Axis.YP.rotationDegrees(-direction.toYRot()));
            poseStack.translate(0.0, 0.0, this.translateZ);
            poseStack.scale(0.45F, 0.45F, 0.45F);
            this.renderVillager(poseStack, buffer, combinedLight, villager);
            poseStack.popPose();
        }
    }
}
