/*
 * Each call to render draws both parents through renderParent, which differs only in the getter
 * suffix and the sideways offset. renderParent passes the item from getVillager1 or getVillager2
 * and the fallback from getVillagerEntity1 or getVillagerEntity2 to getRenderVillager, then draws
 * the result inside its own pushed pose.
 */
package com.renratec.slimpatch.compat.easyvillagers.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Draws the breeder's two villagers side by side at 0.45 scale, facing the block's direction, a
 * quarter block either side of the centre.
 */
class EasyVillagersBreederBlockRenderer extends AbstractEasyVillagersBlockRenderer<BlockEntity> {
    EasyVillagersBreederBlockRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    public void render(BlockEntity blockEntity, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int combinedLight, int combinedOverlay) {
        this.renderParent(blockEntity, "1", -0.25D, poseStack, buffer, combinedLight);
        this.renderParent(blockEntity, "2", 0.25D, poseStack, buffer, combinedLight);
    }

    /**
     * The breeder names its two villagers' getters with a trailing 1 or 2.
     */
    private void renderParent(BlockEntity blockEntity, String number, double translateX, PoseStack poseStack, MultiBufferSource buffer, int combinedLight) {
        Villager villager = this.getRenderVillager(blockEntity.getLevel(), this.getVillagerItem(blockEntity, "getVillager" + number),
                this.getFallbackVillager(blockEntity, "getVillagerEntity" + number));
        // With no villager, nothing is drawn and the pose stack is left untouched.
        if (villager != null) {
            poseStack.pushPose();
            // Moves to the block's centre, one sixteenth of a block up.
            poseStack.translate(0.5, 0.0625, 0.5);
            // The rotation comes before the sideways shift, so -0.25 and 0.25 lie along the
            // rotated x axis and the pair turns with the block.
            poseStack.mulPose(Axis.YP.rotationDegrees(-this.getFacing(blockEntity).toYRot()));
            poseStack.translate(translateX, 0.0, 0.0);
            poseStack.scale(0.45F, 0.45F, 0.45F);
            this.renderVillager(poseStack, buffer, combinedLight, villager);
            // Popping here lets the second parent start again from the block's untransformed pose.
            poseStack.popPose();
        }
    }
}
