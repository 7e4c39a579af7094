/*
 * Draws a trader block's villager toward the back of the block and its workstation in front, both
 * scaled to 0.45 and turned to the block's facing. The workstation comes from the block entity's
 * getWorkstation getter. Its fitted state, any extra per-block offset and an optional block
 * stacked on top are resolved through static caches keyed by Block, which fill on first use and
 * are shared by every instance. The lookup tables behind these caches are filled once in the
 * static initializer.
 */
package com.renratec.slimpatch.compat.easyvillagers.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.GrindstoneBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;

class EasyVillagersTraderBlockRenderer extends AbstractEasyVillagersBlockRenderer<BlockEntity> {
    private static final Minecraft MC = Minecraft.getInstance();
    /**
     * Holds the state each workstation block is drawn in, as computed by getFittingState.
     */
    private static final Map<Block, BlockState> BLOCK_STATE_CACHE = new HashMap<>();
    /**
     * Holds extra pose adjustments keyed by block registry id; ids without an entry get none.
     */
    private static final Map<ResourceLocation, Consumer<PoseStack>> TRANSFORMS = new HashMap<>();
    private static final Map<Block, Consumer<PoseStack>> TRANSFORMS_CACHE = new HashMap<>();
    /**
     * Maps a bottom block id to the id of a second block drawn directly above it.
     */
    private static final Map<ResourceLocation, ResourceLocation> TOP_BLOCKS = new HashMap<>();
    private static final Map<Block, BlockState> TOP_BLOCK_CACHE = new HashMap<>();

    EasyVillagersTraderBlockRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    public void render(BlockEntity blockEntity, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int combinedLight, int combinedOverlay) {
        poseStack.pushPose();

        Direction direction = this.getFacing(blockEntity);
        ItemStack villagerItem = this.getVillagerItem(blockEntity, "getVillager");
        Villager villager = this.getRenderVillager(blockEntity.getLevel(), villagerItem, this.getFallbackVillager(blockEntity, "getVillagerEntity"));
        if (villager != null) {
            poseStack.pushPose();
            poseStack.translate(0.5, 0.0625, 0.5);
            poseStack.mulPose(Axis.YP.rotationDegrees(-direction.toYRot()));
            // The villager sits a quarter block behind center along the facing axis, while the
            // workstation below sits 0.125 in front.
            poseStack.translate(0.0, 0.0, -0.25);
            poseStack.scale(0.45F, 0.45F, 0.45F);
            this.renderVillager(poseStack, buffer, combinedLight, villager);
            poseStack.popPose();
        }

        Object workstationObject = this.invoke(blockEntity, "getWorkstation");
        if (workstationObject instanceof Block workstation) {
            // Air means the trader has no workstation, so only the villager is drawn.
            if (workstation != Blocks.AIR) {
                poseStack.pushPose();
                poseStack.translate(0.5, 0.0625, 0.5);
                poseStack.mulPose(Axis.YP.rotationDegrees(-direction.toYRot()));
                poseStack.translate(0.0, 0.0, 0.125);
                // A block model spans 0 to 1 from its corner, so this shift and the later one
                // center it. After scaling, 0.6111 units equal 0.275 blocks, and -0.5 + 0.275 =
                // -0.225, so the 0.45-wide block spans -0.225 to 0.225.
                poseStack.translate(-0.5, 0.0, -0.5);
                poseStack.scale(0.45F, 0.45F, 0.45F);
                poseStack.translate(0.6111111111111112, 0.0, 0.6111111111111112);
                BlockState workstationState = getState(workstation);
                // The per-block adjustment is applied after centering and scaling, so it is
                // measured in scaled block units.
                getTransforms(workstationState).accept(poseStack);
                MC.getBlockRenderer().renderSingleBlock(workstationState, poseStack, buffer, combinedLight, combinedOverlay);
                BlockState topBlock = getTopBlock(workstationState);
                if (!topBlock.isAir()) {
                    // In scaled units a full block up places the top block right on the
                    // workstation, which is 0.45 of a real block higher.
                    poseStack.translate(0.0, 1.0, 0.0);
                    MC.getBlockRenderer().renderSingleBlock(topBlock, poseStack, buffer, combinedLight, combinedOverlay);
                }

                poseStack.popPose();
            }
        }

        poseStack.popPose();
    }

    /**
     * Every distinct block is fitted once and then served from the cache.
     */
    private static BlockState getState(Block block) {
        return BLOCK_STATE_CACHE.computeIfAbsent(block, EasyVillagersTraderBlockRenderer::getFittingState);
    }

    /**
     * The grindstone is forced onto its floor-attached face so it stands on the surface; every
     * other block keeps its default state.
     */
    private static BlockState getFittingState(Block block) {
        return block == Blocks.GRINDSTONE
                ? block.defaultBlockState().setValue(GrindstoneBlock.FACE, AttachFace.FLOOR)
                : block.defaultBlockState();
    }

    /**
     * Blocks without a registered transform get a no-op consumer, which is cached too, so the
     * registry key is looked up only once per block.
     */
    private static Consumer<PoseStack> getTransforms(BlockState block) {
        return TRANSFORMS_CACHE.computeIfAbsent(
                block.getBlock(),
                ignored -> TRANSFORMS.getOrDefault(BuiltInRegistries.BLOCK.getKey(block.getBlock()), poseStack -> {
                })
        );
    }

    private static BlockState getTopBlock(BlockState bottom) {
        // Air is cached both when no top block is paired and when the paired id is not registered,
        // so the caller's isAir check skips drawing and the lookup does not repeat.
        return TOP_BLOCK_CACHE.computeIfAbsent(bottom.getBlock(), ignored -> {
            ResourceLocation resourceLocation = TOP_BLOCKS.get(BuiltInRegistries.BLOCK.getKey(bottom.getBlock()));
            if (resourceLocation != null && BuiltInRegistries.BLOCK.containsKey(resourceLocation)) {
                return BuiltInRegistries.BLOCK.get(resourceLocation).defaultBlockState();
            }
            return Blocks.AIR.defaultBlockState();
        });
    }

    static {
        // For these two ids, the block is moved half a scaled block along its local X axis before
        // it is drawn.
        Consumer<PoseStack> immersiveEngineering = poseStack -> poseStack.translate(-0.5, 0.0, 0.0);
        TRANSFORMS.put(ResourceLocation.fromNamespaceAndPath("immersiveengineering", "workbench"), immersiveEngineering);
        TRANSFORMS.put(ResourceLocation.fromNamespaceAndPath("immersiveengineering", "circuit_table"), immersiveEngineering);
        // The only top-block pairing: this block id gets its partner block drawn above it.
        TOP_BLOCKS.put(ResourceLocation.fromNamespaceAndPath("car", "gas_station"), ResourceLocation.fromNamespaceAndPath("car", "gas_station_top"));
    }
}
