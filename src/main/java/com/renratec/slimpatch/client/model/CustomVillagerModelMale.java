package com.renratec.slimpatch.client.model;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * The male human villager: the plain humanoid body on a 64x64 skin, so armor layers and the
 * compat renderers can use the vanilla part names.
 */
public class CustomVillagerModelMale<T extends LivingEntity> extends HumanoidModel<T> {
    /**
     * Both this model and the zombie renderer bake this layer, so it must be registered with
     * createBodyLayer before any renderer is built.
     */
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("slimpatch", "male_villager"), "main");

    public CustomVillagerModelMale(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        // NONE leaves the cubes unscaled and 0.0F adds no vertical offset; 64x64 must match the
        // skin textures' layout.
        return LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F), 64, 64);
    }
}
