package com.renratec.slimpatch.client.model;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * The female human villager: the plain humanoid body plus a pregnancy belly on the body, hidden
 * until a renderer shows it.
 */
public class FemaleVillagerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("slimpatch", "female_villager"), "main");
    private static final String PREGNANCY_BELLY = "pregnancy_belly";

    private final ModelPart pregnancyBelly;

    public FemaleVillagerModel(ModelPart root) {
        super(root);
        // The root must come from createBodyLayer below, because getChild fails on a layer without
        // the belly part.
        this.pregnancyBelly = this.body.getChild(PREGNANCY_BELLY);
        // Hidden by default, so a renderer that never calls setPregnancyBellyVisible draws the
        // plain body.
        this.pregnancyBelly.visible = false;
    }

    /**
     * The belly is a child of the body, so it follows the body's pose and uses the body's part of
     * the skin.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F);
        // The box spans x -3 to 3, y 5 to 10 and z -4 to -2, so it sits on the front of the torso,
        // whose box ends at z -2.
        mesh.getRoot().getChild("body").addOrReplaceChild(PREGNANCY_BELLY,
                CubeListBuilder.create().texOffs(16, 20).addBox(-3.0F, 5.0F, -4.0F, 6.0F, 5.0F, 2.0F), PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * Visibility is state of a shared model, so it must be set before every draw or one villager's
     * belly carries over to the next.
     */
    public void setPregnancyBellyVisible(boolean visible) {
        this.pregnancyBelly.visible = visible;
    }
}
