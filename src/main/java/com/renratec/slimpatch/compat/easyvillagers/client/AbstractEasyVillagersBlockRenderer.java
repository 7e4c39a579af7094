/*
 * Block-entity renderers for blocks in the easy_villagers namespace build on this base, which
 * finds the villager a block holds and draws it with one of this project's villager models. It
 * calls the block entity's public no-argument getters by name through cached reflection. When the
 * returned item carries a snapshot, it rebuilds a male or female villager from that snapshot and
 * otherwise uses the block's own villager entity. Subclasses set up their pose transforms and then
 * call getFacing, getVillagerItem, getFallbackVillager, getRenderVillager and renderVillager in
 * that order. Every cache holds its entries weakly, so a collected entry is rebuilt on next use.
 */
package com.renratec.slimpatch.compat.easyvillagers.client;

import com.renratec.slimpatch.ModEntities;
import com.renratec.slimpatch.client.model.CustomVillagerModelMale;
import com.renratec.slimpatch.client.model.FemaleVillagerModel;
import com.renratec.slimpatch.compat.easyvillagers.EasyVillagersCompatHelper;
import com.renratec.slimpatch.entity.FemaleVillagerEntity;
import com.renratec.slimpatch.entity.MaleVillagerEntity;
import com.renratec.slimpatch.entity.VillagerAgeStage;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;

abstract class AbstractEasyVillagersBlockRenderer<T extends BlockEntity> implements BlockEntityRenderer<T> {
    protected final Minecraft minecraft;
    protected final BlockEntityRendererProvider.Context context;
    /**
     * Maps each item to the villager rebuilt from its snapshot, so a still-reachable villager is
     * reused each frame rather than reloaded. Both the key and the value are weak, so an entry
     * disappears once the stack is dropped or once the villager is collected.
     */
    private final WeakHashMap<ItemStack, WeakReference<Villager>> renderVillagerCache = new WeakHashMap<>();
    /**
     * Starts empty, so the vanilla renderer is built on first need; if it is later collected it is
     * simply built again.
     */
    private WeakReference<VillagerRenderer> vanillaRendererCache = new WeakReference<>(null);
    private final EasyVillagersMaleMiniRenderer maleRenderer;
    private final EasyVillagersFemaleMiniRenderer femaleRenderer;
    /**
     * Holds the reflected getters per block-entity class and method name. A lookup that fails
     * returns null, and computeIfAbsent does not store null, so a missing method is looked up
     * again on every call.
     */
    private final Map<Class<?>, Map<String, Method>> methodCache = new WeakHashMap<>();

    protected AbstractEasyVillagersBlockRenderer(BlockEntityRendererProvider.Context context) {
        this.context = context;
        this.minecraft = Minecraft.getInstance();
        // The mini renderers extend entity renderers, so they need an entity renderer context,
        // which is built here from the client singletons.
        EntityRendererProvider.Context entityContext = new EntityRendererProvider.Context(
                this.minecraft.getEntityRenderDispatcher(),
                this.minecraft.getItemRenderer(),
                this.minecraft.getBlockRenderer(),
                this.minecraft.gameRenderer.itemInHandRenderer,
                this.minecraft.getResourceManager(),
                this.minecraft.getEntityModels(),
                this.minecraft.font);
        this.maleRenderer = new EasyVillagersMaleMiniRenderer(entityContext);
        this.femaleRenderer = new EasyVillagersFemaleMiniRenderer(entityContext);
    }

    /**
     * Blocks without a horizontal FACING property are treated as facing south.
     */
    protected Direction getFacing(BlockEntity blockEntity) {
        return blockEntity.getBlockState().hasProperty(HorizontalDirectionalBlock.FACING)
                ? blockEntity.getBlockState().getValue(HorizontalDirectionalBlock.FACING)
                : Direction.SOUTH;
    }

    /**
     * Never actually returns null: a missing method, a failed call or a non-ItemStack result all
     * give ItemStack.EMPTY.
     */
    @Nullable
    protected ItemStack getVillagerItem(BlockEntity blockEntity, String methodName) {
        Object result = this.invoke(blockEntity, methodName);
        return result instanceof ItemStack ? (ItemStack)result : ItemStack.EMPTY;
    }

    /**
     * Gives null when the getter is missing, throws, or returns something other than a Villager.
     */
    @Nullable
    protected Villager getFallbackVillager(BlockEntity blockEntity, String methodName) {
        Object result = this.invoke(blockEntity, methodName);
        return result instanceof Villager ? (Villager)result : null;
    }

    /**
     * Prefers a villager rebuilt from the item's snapshot; every path that cannot produce one
     * returns the fallback unchanged. For example, a snapshot with EntityType
     * "slimpatch:female_villager" and a compound EntityData creates a female villager in the
     * level, loads that data into it and caches it under the stack.
     */
    @Nullable
    protected Villager getRenderVillager(Level level, ItemStack stack, @Nullable Villager fallback) {
        if (stack != null && !stack.isEmpty()) {
            // Without a level no entity can be created, so only the fallback can be shown.
            if (!EasyVillagersCompatHelper.hasSnapshot(stack) || level == null) {
                return fallback;
            } else {
                WeakReference<Villager> cachedReference = this.renderVillagerCache.get(stack);
                Villager cachedVillager = cachedReference == null ? null : cachedReference.get();
                if (cachedVillager != null) {
                    return cachedVillager;
                } else {
                    CompoundTag snapshot = EasyVillagersCompatHelper.getSnapshotTag(stack);
                    // EntityData must be a nested compound, not just any value.
                    if (snapshot != null && snapshot.contains("EntityType") && snapshot.contains("EntityData", Tag.TAG_COMPOUND)) {
                        String entityType = snapshot.getString("EntityType");
                        // Only this project's two villager ids are rebuilt; any other type falls
                        // through to the fallback.
                        Villager villager = switch(entityType) {
                            case "slimpatch:male_villager" -> ModEntities.MALE_VILLAGER.get().create(level);
                            case "slimpatch:female_villager" -> ModEntities.FEMALE_VILLAGER.get().create(level);
                            default -> null;
                        };
                        if (villager == null) {
                            return fallback;
                        } else {
                            try {
                                // Loading a copy keeps whatever load does to the tag away from the
                                // tag the helper returned.
                                villager.load(snapshot.getCompound("EntityData").copy());
                                // The saved hurt time and motion are cleared so the frozen
                                // villager is not drawn in a hurt state or carrying stored
                                // velocity.
                                villager.hurtTime = 0;
                                villager.setDeltaMovement(0.0, 0.0, 0.0);
                                this.renderVillagerCache.put(stack, new WeakReference<>(villager));
                                return villager;
                            } catch (Exception e) {
                                return fallback;
                            }
                        }
                    } else {
                        return fallback;
                    }
                }
            }
        } else {
            return fallback;
        }
    }

    /**
     * Yaw 0 and partial tick 1 draw the entity in a fixed pose, so the caller's pose stack alone
     * decides position and rotation.
     */
    protected void renderVillager(PoseStack poseStack, MultiBufferSource buffer, int combinedLight, Villager villager) {
        if (villager instanceof MaleVillagerEntity maleVillager) {
            this.maleRenderer.render(maleVillager, 0.0F, 1.0F, poseStack, buffer, combinedLight);
        } else if (villager instanceof FemaleVillagerEntity femaleVillager) {
            this.femaleRenderer.render(femaleVillager, 0.0F, 1.0F, poseStack, buffer, combinedLight);
        } else {
            // Any other villager, such as a fallback entity of a vanilla type, goes to the vanilla
            // renderer.
            VillagerRenderer vanillaRenderer = this.vanillaRendererCache.get();
            if (vanillaRenderer == null) {
                vanillaRenderer = new VillagerRenderer(new EntityRendererProvider.Context(
                        this.minecraft.getEntityRenderDispatcher(),
                        this.minecraft.getItemRenderer(),
                        this.minecraft.getBlockRenderer(),
                        this.minecraft.gameRenderer.itemInHandRenderer,
                        this.minecraft.getResourceManager(),
                        this.minecraft.getEntityModels(),
                        this.minecraft.font));
                this.vanillaRendererCache = new WeakReference<>(vanillaRenderer);
            }
            vanillaRenderer.render(villager, 0.0F, 1.0F, poseStack, buffer, combinedLight);
        }
    }

    // Calls a public no-argument method on the block entity by name, caching the lookup per class.
    protected Object invoke(BlockEntity blockEntity, String methodName) {
        try {
            // getMethod finds only public methods, including inherited ones. Any exception,
            // whether from lookup or from the invoked getter, turns into a null result.
            Map<String, Method> classMethods = this.methodCache.computeIfAbsent(blockEntity.getClass(), ignored -> new WeakHashMap<>());
            Method method = classMethods.computeIfAbsent(methodName, ignored -> {
                try {
                    Method reflectedMethod = blockEntity.getClass().getMethod(methodName);
                    reflectedMethod.setAccessible(true);
                    return reflectedMethod;
                } catch (Exception reflectionError) {
                    return null;
                }
            });
            return method == null ? null : method.invoke(blockEntity);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Combined with the 0.45 block scale, a toddler ends up at 0.45 × 0.6 = 0.27 of full size. The
     * switch throws on any stage not listed.
     */
    private static float ageStageScale(VillagerAgeStage ageStage) {
        float scale;
        switch (ageStage) {
            case ADULT:
                scale = 1.0F;
                break;
            case TEEN:
                scale = 0.9F;
                break;
            case CHILD:
                scale = 0.75F;
                break;
            case TODDLER:
                scale = 0.6F;
                break;
            default:
                throw new MatchException(null, null);
        }

        return scale;
    }

    /**
     * Draws a female villager without a name tag, with the pregnancy belly hidden, and scaled by
     * her visual size and age stage.
     */
    private static final class EasyVillagersFemaleMiniRenderer extends MobRenderer<FemaleVillagerEntity, HumanoidModel<FemaleVillagerEntity>> {
        EasyVillagersFemaleMiniRenderer(EntityRendererProvider.Context context) {
            super(context, new FemaleVillagerModel(context.bakeLayer(FemaleVillagerModel.LAYER_LOCATION)), 0.5F);
        }

        public ResourceLocation getTextureLocation(FemaleVillagerEntity entity) {
            return entity.getSkinTexture();
        }

        public void render(FemaleVillagerEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
            if (this.model instanceof FemaleVillagerModel femaleModel) {
                // The flag is set before every draw, so the model never carries over a belly state
                // from earlier use.
                femaleModel.setPregnancyBellyVisible(false);
            }

            poseStack.pushPose();
            // The scales multiply. For an adult with visual width 100 and height 110, the result
            // is x and z = 0.95 × 0.93 × 1.0 × 1.0 = 0.8835 and y = 0.95 × 1.1 = 1.045.
            poseStack.scale(0.95F, 0.95F, 0.95F);
            poseStack.scale(0.93F, 1.0F, 0.93F);
            float renderScale = ageStageScale(entity.getAgeStage());
            poseStack.scale(entity.getVisualWidth() / 100.0F, entity.getVisualHeight() / 100.0F, entity.getVisualWidth() / 100.0F);
            poseStack.scale(renderScale, renderScale, renderScale);
            // The push and pop around this call keep the size scaling from leaking into later
            // draws on the same stack.
            super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
            poseStack.popPose();
        }

        /**
         * Returning false hides the name tag above the miniature.
         */
        protected boolean shouldShowName(FemaleVillagerEntity entity) {
            return false;
        }
    }

    private static final class EasyVillagersMaleMiniRenderer extends MobRenderer<MaleVillagerEntity, HumanoidModel<MaleVillagerEntity>> {
        EasyVillagersMaleMiniRenderer(EntityRendererProvider.Context context) {
            super(context, new CustomVillagerModelMale(context.bakeLayer(CustomVillagerModelMale.LAYER_LOCATION)), 0.5F);
        }

        public ResourceLocation getTextureLocation(MaleVillagerEntity entity) {
            return entity.getSkinTexture();
        }

        /**
         * A teen with visual width 90 and height 100 scales by x = 0.9 × 0.9 = 0.81, y = 1.0 × 0.9
         * = 0.9 and z = 0.995 × 0.81 = 0.80595.
         */
        public void render(MaleVillagerEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
            poseStack.pushPose();
            poseStack.scale(1.0F, 1.0F, 0.995F);
            float renderScale = ageStageScale(entity.getAgeStage());
            poseStack.scale(entity.getVisualWidth() / 100.0F, entity.getVisualHeight() / 100.0F, entity.getVisualWidth() / 100.0F);
            poseStack.scale(renderScale, renderScale, renderScale);
            super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
            poseStack.popPose();
        }

        /**
         * Returning false hides the name tag above the miniature.
         */
        protected boolean shouldShowName(MaleVillagerEntity entity) {
            return false;
        }
    }
}
