package com.renratec.slimpatch.client.renderer;

import com.renratec.slimpatch.Config;
import com.renratec.slimpatch.client.model.FemaleVillagerModel;
import com.renratec.slimpatch.compat.accessories.client.AccessoriesRenderCompat;
import com.renratec.slimpatch.compat.curios.client.CuriosRenderCompat;
import com.renratec.slimpatch.entity.AbstractRomanceVillagerEntity;
import com.renratec.slimpatch.entity.FemaleVillagerEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the male and female human villagers with their own skin, worn armor unless hidden, and
 * the Accessories and Curios layers when those mods are in use.
 */
public class HumanVillagerRenderer<T extends AbstractRomanceVillagerEntity> extends HumanoidMobRenderer<T, HumanoidModel<T>> {
    /**
     * The model is passed in so one class serves both genders; only a FemaleVillagerModel gets the
     * belly toggle below.
     */
    public HumanVillagerRenderer(EntityRendererProvider.Context context, HumanoidModel<T> model) {
        super(context, model, 0.5F);
        // Player armor models fit because both villager models are the plain humanoid mesh.
        this.addLayer(new HumanoidArmorLayer<>(this,
                new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
                context.getModelManager()) {
            @Override
            public void render(PoseStack poseStack, MultiBufferSource buffer, int light, T entity, float limbSwing,
                               float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
                // The armor stays worn while hidden; only its drawing is skipped.
                if (!entity.isArmorHidden()) {
                    super.render(poseStack, buffer, light, entity, limbSwing, limbSwingAmount, partialTick, ageInTicks, netHeadYaw, headPitch);
                }
            }
        });
        // Layers draw in the order they are added, so these draw after the armor.
        AccessoriesRenderCompat.tryAddAccessoriesLayer(this);
        AccessoriesRenderCompat.tryAddAccessoriesFallbackLayer(this);
        CuriosRenderCompat.tryAddCuriosLayer(this);
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return entity.getSkinTexture();
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // One model serves every villager this renderer draws, so the belly is set for the current
        // entity before each super.render.
        if (this.model instanceof FemaleVillagerModel<?> female) {
            female.setPregnancyBellyVisible(Config.ENABLE_PREGNANCY_BELLY.get() && entity.isExpectingChild());
        }
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /**
     * The age factors are the ones VillagerAgeStageDimensions gives the hitbox, and the visual size
     * is a percentage. Female villagers are drawn slimmer and a little shorter, as the compat
     * renderers draw them.
     */
    @Override
    protected void scale(T entity, PoseStack poseStack, float partialTick) {
        // The switch covers every age stage, so a new stage will not compile until it is given a
        // factor.
        float age = switch (entity.getAgeStage()) {
            case TODDLER -> 0.6F;
            case CHILD -> 0.75F;
            case TEEN -> 0.9F;
            case ADULT -> 1.0F;
        };
        // A child with visual width 110 gets 110 / 100 * 0.75 = 0.825.
        float width = entity.getVisualWidth() / 100.0F * age;
        float height = entity.getVisualHeight() / 100.0F * age;
        if (entity instanceof FemaleVillagerEntity) {
            // An adult female at width and height 100 ends up 0.95 * 0.93 = 0.8835 wide and 0.95
            // tall.
            width *= 0.95F * 0.93F;
            height *= 0.95F;
        }
        // Depth uses the width factor so the body keeps its front-to-back proportion.
        poseStack.scale(width, height, width);
    }
}
