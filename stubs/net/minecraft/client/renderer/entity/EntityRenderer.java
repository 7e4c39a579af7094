// Stand-in for Minecraft 1.21.1's EntityRenderer: only the members this project calls; draws nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
    }

    /** Whether the name tag is drawn above the entity. */
    protected boolean shouldShowName(T entity) {
        // Unlike the game, entity.shouldShowName() is not also required.
        return entity.hasCustomName();
    }

    public abstract ResourceLocation getTextureLocation(T entity);
}
