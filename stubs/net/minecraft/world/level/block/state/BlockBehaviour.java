// Stand-in for Minecraft 1.21.1's BlockBehaviour: the block base with its properties.
package net.minecraft.world.level.block.state;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /** A block drops itself, as a block with a plain self-dropping loot table does. */
    public List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        ItemStack self = new ItemStack(state.getBlock().asItem());
        return self.isEmpty() ? List.of() : List.of(self);
    }

    /** A block entity goes with its block. */
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (state.hasBlockEntity() && !state.is(newState.getBlock())) {
            level.removeBlockEntity(pos);
        }
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    public static class Properties {
        boolean replaceable;
        boolean liquid;
        boolean air;
        boolean solid = true;

        public static Properties of() {
            return new Properties();
        }

        /**
         * The value is ignored, whereas Minecraft sets the block's destroy time and explosion
         * resistance from it.
         */
        public Properties strength(float strength) {
            return this;
        }

        /**
         * Nothing is recorded, whereas Minecraft marks the block as not occluding its neighbours.
         */
        public Properties noOcclusion() {
            return this;
        }

        public Properties air() {
            air = true;
            replaceable = true;
            solid = false;
            return this;
        }
    }
}
