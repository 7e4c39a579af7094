/*
 * Draws guard mobs as humanoids, using a male or female custom villager model chosen per entity by
 * GuardVillagerVisualResolver, with one shared texture. The constructor builds both models and
 * installs an armor layer based on the player armor models. Each render call sets the shared model
 * field, poses that model's arms from the held items, scales it for the chosen gender and then
 * hands off to HumanoidMobRenderer. The model field is changed on every call, so it must be set
 * before anything reads getModel.
 */
package com.renratec.slimpatch.compat.guardvillagers.client;

import com.renratec.slimpatch.client.model.CustomVillagerModelMale;
import com.renratec.slimpatch.client.model.FemaleVillagerModel;
import com.renratec.slimpatch.compat.guardvillagers.GuardVillagerVisualResolver;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;

public class GuardVillagerCompatRenderer extends HumanoidMobRenderer<Mob, HumanoidModel<Mob>> {

	private final HumanoidModel<Mob> maleModel;
	private final HumanoidModel<Mob> femaleModel;

	public GuardVillagerCompatRenderer(EntityRendererProvider.Context context) {
		// The male model goes to super, so it is the model getModel returns right after
		// construction, and it is captured on the next line.
		super(context, new CustomVillagerModelMale<>(context.bakeLayer(CustomVillagerModelMale.LAYER_LOCATION)), 0.5F);
		this.maleModel = this.getModel();
		this.femaleModel = new FemaleVillagerModel<>(context.bakeLayer(FemaleVillagerModel.LAYER_LOCATION));
		// Removes any armor layer already present, so the player-armor layer added next is the
		// only one.
		this.layers.removeIf(layer -> layer instanceof HumanoidArmorLayer);
		this.addLayer(new HumanoidArmorLayer<>(
			this,
			new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
			new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
			context.getModelManager()
		));
	}

	@Override
	public ResourceLocation getTextureLocation(Mob entity) {
		return GuardVillagerVisualResolver.getTexture();
	}

	@Override
	public void render(Mob entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		boolean female = GuardVillagerVisualResolver.useFemaleModel(entity);
		// Must come before setModelVisibilities, which poses whatever getModel returns, and before
		// super.render draws with it.
		this.model = female ? this.femaleModel : this.maleModel;
		this.setModelVisibilities(entity);
		// The push/pop pair keeps the scaling below from affecting anything drawn after this
		// entity.
		poseStack.pushPose();

		if (female) {
			// The two scales multiply: the female model ends up 0.95 × 0.93 ≈ 0.8835 in width and
			// depth and 0.95 in height.
			poseStack.scale(0.95F, 0.95F, 0.95F);
			poseStack.scale(0.93F, 1.0F, 0.93F);
		} else {
			// The male model is thinned by only 0.5% along z.
			poseStack.scale(1.0F, 1.0F, 0.995F);
		}

		super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
		poseStack.popPose();
	}

	private void setModelVisibilities(Mob entity) {
		HumanoidModel<Mob> humanoidModel = this.getModel();
		ItemStack mainHandItem = entity.getMainHandItem();
		ItemStack offhandItem = entity.getOffhandItem();
		// All parts are made visible again each frame, because one model instance is shared by
		// every guard.
		humanoidModel.setAllVisible(true);
		humanoidModel.crouching = entity.isCrouching();
		HumanoidModel.ArmPose mainArmPose = getArmPose(entity, mainHandItem, offhandItem, InteractionHand.MAIN_HAND);
		HumanoidModel.ArmPose offArmPose = getArmPose(entity, mainHandItem, offhandItem, InteractionHand.OFF_HAND);
		// The main-hand pose goes to whichever arm is the main arm, so a left-handed guard shows
		// it on its left arm.
		if (entity.getMainArm() == HumanoidArm.RIGHT) {
			humanoidModel.rightArmPose = mainArmPose;
			humanoidModel.leftArmPose = offArmPose;
		} else {
			humanoidModel.rightArmPose = offArmPose;
			humanoidModel.leftArmPose = mainArmPose;
		}
	}

	private HumanoidModel.ArmPose getArmPose(Mob entity, ItemStack mainHandItem, ItemStack offhandItem, InteractionHand hand) {
		ItemStack itemStack = hand == InteractionHand.MAIN_HAND ? mainHandItem : offhandItem;
		// An empty hand always gets EMPTY, even while the guard is using an item in its other
		// hand.
		if (itemStack.isEmpty()) {
			return HumanoidModel.ArmPose.EMPTY;
		}
		HumanoidModel.ArmPose armPose = HumanoidModel.ArmPose.ITEM;
		// Use animations apply only while an item is being used, and only to the hand that is
		// using it; the other hand just holds its item.
		if (entity.getUseItemRemainingTicks() > 0) {
			UseAnim useAnim = hand == entity.getUsedItemHand() ? itemStack.getUseAnimation() : UseAnim.NONE;
			armPose = switch (useAnim) {
				case BLOCK -> HumanoidModel.ArmPose.BLOCK;
				case BOW -> HumanoidModel.ArmPose.BOW_AND_ARROW;
				case SPEAR -> HumanoidModel.ArmPose.THROW_SPEAR;
				case CROSSBOW -> HumanoidModel.ArmPose.CROSSBOW_CHARGE;
				default -> HumanoidModel.ArmPose.ITEM;
			};
		} else {
			// When no item is in use, both hands check both items, so one crossbow can pose both
			// arms. For example, an aggressive guard with a crossbow in its main hand and a shield
			// in its off hand gets CROSSBOW_HOLD on both arms. An off-hand crossbow counts only if
			// the main-hand item has no use animation.
			boolean mainHasCrossbow = mainHandItem.getItem() instanceof CrossbowItem;
			boolean offHasCrossbow = offhandItem.getItem() instanceof CrossbowItem;
			if (mainHasCrossbow && entity.isAggressive()) {
				armPose = HumanoidModel.ArmPose.CROSSBOW_HOLD;
			}
			if (offHasCrossbow && mainHandItem.getUseAnimation() == UseAnim.NONE && entity.isAggressive()) {
				armPose = HumanoidModel.ArmPose.CROSSBOW_HOLD;
			}
		}
		return armPose;
	}
}
