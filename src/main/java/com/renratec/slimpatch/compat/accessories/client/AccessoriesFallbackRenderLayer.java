/*
 * A render layer that draws the accessory stacks AccessoriesRenderCompat reports as having an
 * EmptyRenderer. Of these, only the hat slot is drawn, as a head item placed on the model's head
 * part. The layer does nothing unless the parent model is a HumanoidModel that also exposes a head
 * through HeadedModel.
 */
package com.renratec.slimpatch.compat.accessories.client;

import com.renratec.slimpatch.entity.FemaleVillagerEntity;
import com.renratec.slimpatch.entity.VillagerAgeStage;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HeadedModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Dibuja manualmente los accesorios cuyo renderer en Accessories es vacío
 * (`EmptyRenderer`). Por ahora solo cubre el slot de sombrero.
 */
public class AccessoriesFallbackRenderLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    public AccessoriesFallbackRenderLayer(RenderLayerParent<T, M> renderLayerParent) {
        super(renderLayerParent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource multiBufferSource, int light, T entity,
                       float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        // The first test limits the layer to humanoid models; the second binds the HeadedModel
        // that renderHat needs for the head transform.
        if (!(getParentModel() instanceof HumanoidModel<?>)) {
            return;
        }
        if (!(getParentModel() instanceof HeadedModel headedModel)) {
            return;
        }

        List<AccessoriesRenderCompat.FallbackRenderData> fallbackRenderData = AccessoriesRenderCompat.getFallbackRenderData(entity);
        if (fallbackRenderData.isEmpty()) {
            return;
        }

        // Entries from slots other than "hat" are skipped, and several hat entries are each drawn
        // at the same transform.
        for (AccessoriesRenderCompat.FallbackRenderData data : fallbackRenderData) {
            if ("hat".equals(data.slotName())) {
                renderHat(headedModel, poseStack, multiBufferSource, light, entity, data.stack());
            }
        }
    }

    private void renderHat(HeadedModel headedModel, PoseStack poseStack, MultiBufferSource multiBufferSource, int light, LivingEntity entity, ItemStack stack) {
        // Every transform below sits inside this push/pop pair, so the pose stack returns to its
        // caller's state and later layers are not shifted.
        poseStack.pushPose();

        boolean villagerLike = entity instanceof Villager || entity instanceof ZombieVillager;
        // The head part's own offset and rotation are applied first, so the hat follows head yaw
        // and pitch. translateToHead then applies the vanilla head-item placement, using its
        // villager variant for villagers and zombie villagers.
        headedModel.getHead().translateAndRotate(poseStack);
        CustomHeadLayer.translateToHead(poseStack, villagerLike);

        // Bajamos un poco el sombrero completo y lo mantenemos
        // centrado sobre la cabeza para que no quede demasiado arriba.
        poseStack.translate(0.0f, -0.18f, 0.0f);
        // Widens X and Z by 4 percent and flattens Y to 90 percent.
        poseStack.scale(1.04f, 0.9f, 1.04f);

        // This translate comes after the scale, so its shift becomes -0.12 × 0.9 = -0.108.
        // Non-toddler female villagers therefore end up -0.288 on Y from the head placement,
        // against -0.18 for others.
        if (entity instanceof FemaleVillagerEntity female && female.getAgeStage() != VillagerAgeStage.TODDLER) {
            poseStack.translate(0.0f, -0.12f, 0.0f);
        }

        // Uses the HEAD display context, the one for items worn on the head, with the entity id as
        // the seed.
        Minecraft.getInstance().getItemRenderer().renderStatic(
                stack,
                ItemDisplayContext.HEAD,
                light,
                OverlayTexture.NO_OVERLAY,
                poseStack,
                multiBufferSource,
                entity.level(),
                entity.getId());

        poseStack.popPose();
    }
}
