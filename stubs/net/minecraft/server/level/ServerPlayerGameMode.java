// Stand-in for Minecraft 1.21.1's ServerPlayerGameMode: what a player's right click on a block does on
// the server. NeoForge's right-click event comes first and may cancel it with its own result; then the
// block is used, with the held item and then without it; otherwise a block item places its block as
// BlockItem.place does.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayerGameMode {
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit.getDirection()));
        if (event.isCanceled()) {
            return event.getCancellationResult();
        }
        BlockState state = level.getBlockState(pos);
        // Unlike the game, sneaking with an item in hand does not skip using the block.
        ItemInteractionResult used = state.useItemOn(stack, level, player, hand, hit);
        if (used.consumesAction()) {
            return InteractionResult.CONSUME;
        }
        if (used == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
            InteractionResult result = state.useWithoutItem(level, player, hit);
            if (result.consumesAction()) {
                return result;
            }
        }
        // Other items only pass here; the game calls the item's useOn.
        if (!(stack.getItem() instanceof BlockItem item)) {
            return InteractionResult.PASS;
        }
        BlockPos at = state.canBeReplaced() ? pos : pos.relative(hit.getDirection());
        if (!level.getBlockState(at).canBeReplaced()) {
            return InteractionResult.FAIL;
        }
        BlockState placed = item.getBlock().defaultBlockState();
        level.setBlock(at, placed, 11);
        // The stack's block entity data is loaded before setPlacedBy, and only into a block entity
        // of the type the data names.
        CustomData data = stack.getOrDefault(DataComponents.BLOCK_ENTITY_DATA, CustomData.EMPTY);
        BlockEntity blockEntity = level.getBlockEntity(at);
        if (!data.isEmpty() && blockEntity != null
                && data.copyTag().getString("id").equals(String.valueOf(BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(blockEntity.getType())))) {
            CompoundTag merged = blockEntity.saveWithoutMetadata(level.registryAccess()).merge(data.copyTag());
            blockEntity.loadWithComponents(merged, level.registryAccess());
            blockEntity.setChanged();
        }
        placed.getBlock().setPlacedBy(level, at, placed, player, stack);
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        return InteractionResult.CONSUME;
    }
}
