package com.renratec.slimpatch.client.renderer;

import com.renratec.slimpatch.client.model.CustomVillagerModelMale;
import com.renratec.slimpatch.compat.accessories.client.AccessoriesRenderCompat;
import com.renratec.slimpatch.compat.curios.client.CuriosRenderCompat;
import com.renratec.slimpatch.entity.HumanZombieVillagerEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws a human zombie villager as a humanoid zombie with its worn armor and the Accessories and
 * Curios layers. Its villager's skin and gender stay in server-side data, so every one looks the
 * same on the client.
 */
public class HumanZombieVillagerRenderer extends HumanoidMobRenderer<HumanZombieVillagerEntity, HumanoidModel<HumanZombieVillagerEntity>> {
    /**
     * One vanilla texture, so no per-entity data is needed on the client.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/zombie/zombie.png");

    public HumanZombieVillagerRenderer(EntityRendererProvider.Context context) {
        // Female zombies get the male model as well, since the client has no gender to choose by.
        super(context, new CustomVillagerModelMale<>(context.bakeLayer(CustomVillagerModelMale.LAYER_LOCATION)), 0.5F);
        // Unlike the villager renderer, this armor layer has no hidden-armor check and always
        // draws.
        this.addLayer(new HumanoidArmorLayer<>(this,
                new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
                context.getModelManager()));
        AccessoriesRenderCompat.tryAddAccessoriesLayer(this);
        AccessoriesRenderCompat.tryAddAccessoriesFallbackLayer(this);
        CuriosRenderCompat.tryAddCuriosLayer(this);
    }

    @Override
    public ResourceLocation getTextureLocation(HumanZombieVillagerEntity entity) {
        // The entity is not consulted: every human zombie villager shares this texture.
        return TEXTURE;
    }
}
