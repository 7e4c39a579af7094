/*
 * Places graves that are tied by UUID to villager death records held in GraveSavedData, and keeps
 * each record's placed-grave location in step with the world. On the server, a placed grave claims
 * its record unless another grave for that record is confirmed still standing, in which case the
 * new block is left unbound. Removing the block clears the record's placed flag only if it stood
 * at the recorded spot. Using a grave either starts a resurrection when a soul gem is held or
 * sends the client a packet that opens the grave screen. Breaking a bound grave drops an item that
 * carries the record id and the name.
 */
package com.renratec.slimpatch.block;

import com.renratec.slimpatch.blockentity.GraveBlockEntity;
import com.renratec.slimpatch.familytree.FamilyTreePortraitPayload;
import com.renratec.slimpatch.graves.GraveSavedData;
import com.renratec.slimpatch.graves.VillagerDeathRecord;
import com.renratec.slimpatch.graves.VillagerResurrectionService;
import com.renratec.slimpatch.item.GraveBlockItem;
import com.renratec.slimpatch.item.ModItems;
import com.renratec.slimpatch.network.ModNetworking;
import com.renratec.slimpatch.network.OpenGraveScreenPacket;

import java.io.File;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;

public class GraveBlock extends Block implements EntityBlock {
    public GraveBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GraveBlockEntity(pos, state);
    }

    /**
     * A bound grave drops one item that carries its record id and cached name instead of using the
     * loot table, so placing that item again can rebind the record; unbound graves or a missing
     * block entity fall back to normal drops.
     */
    @Override
    public List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        BlockEntity blockEntity = params.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        if (blockEntity instanceof GraveBlockEntity graveBlockEntity && graveBlockEntity.getRecordId() != null) {
            return List.of(GraveBlockItem.createStackWithRecord(this, graveBlockEntity.getRecordId(), graveBlockEntity.getCachedDisplayName()));
        }
        return super.getDrops(state, params);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Saved data lives only on the server, so the client stops after the base placement logic.
        if (level.isClientSide()) {
            return;
        }

        BlockEntity blockEntity = level.getBlockEntity(pos);
        // An unbound grave has no record to update.
        if (!(blockEntity instanceof GraveBlockEntity graveBlockEntity) || graveBlockEntity.getRecordId() == null) {
            return;
        }

        GraveSavedData graveSavedData = GraveSavedData.get(level.getServer());
        VillagerDeathRecord record = graveSavedData.getRecord(graveBlockEntity.getRecordId());
        // The record no longer exists in saved data, so the grave is cleared rather than left
        // pointing at nothing.
        if (record == null) {
            graveBlockEntity.setRecordId(null);
            graveBlockEntity.setCachedDisplayName("");
            return;
        }
        // An empty record name keeps whatever name the block entity already cached.
        if (!record.getDisplayName().isEmpty()) {
            graveBlockEntity.setCachedDisplayName(record.getDisplayName());
        }

        // Another grave for this record still stands, so this one is left unbound.
        if (record.isGravePlaced() && !isOfficialGraveMissing(level, record, pos)) {
            graveBlockEntity.setRecordId(null);
            graveBlockEntity.setCachedDisplayName("");
            return;
        }

        // This grave becomes the official one: the record now stores this dimension id and these
        // coordinates.
        record.setGravePlaced(true);
        record.setGraveDimension(level.dimension().location().toString());
        record.setGraveX(pos.getX());
        record.setGraveY(pos.getY());
        record.setGraveZ(pos.getZ());
        graveSavedData.putRecord(record);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A change to another state of the same block is skipped, so state updates don't release
        // the record; the client never touches saved data.
        if (!state.is(newState.getBlock()) && !level.isClientSide()) {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof GraveBlockEntity graveBlockEntity && graveBlockEntity.getRecordId() != null) {
                GraveSavedData graveSavedData = GraveSavedData.get(level.getServer());
                VillagerDeathRecord record = graveSavedData.getRecord(graveBlockEntity.getRecordId());
                // Only the grave at the recorded spot releases the record; for example, a record
                // at overworld 10, 64, -3 is released when that block goes, but a grave elsewhere
                // carrying the same id leaves it untouched.
                if (record != null
                    && record.isGravePlaced()
                    && level.dimension().location().toString().equals(record.getGraveDimension())
                    && pos.getX() == record.getGraveX()
                    && pos.getY() == record.getGraveY()
                    && pos.getZ() == record.getGraveZ()) {
                    record.setGravePlaced(false);
                    graveSavedData.putRecord(record);
                }
            }
        }
        // The block entity is read before this call, because the base removal discards it when the
        // block changes.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return openGrave(level, pos, player);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        InteractionResult result = openGrave(level, pos, player);
        // openGrave returns only SUCCESS or CONSUME, and both consume the action, so this path
        // yields CONSUME.
        return result.consumesAction() ? ItemInteractionResult.CONSUME : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    private InteractionResult openGrave(Level level, BlockPos pos, Player player) {
        if (level.isClientSide()) {
            // The client reports success and leaves every real check to the server.
            return InteractionResult.SUCCESS;
        }

        // A player that isn't a ServerPlayer gets no response, and the use is still consumed.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.CONSUME;
        }

        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!(blockEntity instanceof GraveBlockEntity graveBlockEntity) || graveBlockEntity.getRecordId() == null) {
            // The message goes to the action bar overlay because of the true flag.
            serverPlayer.displayClientMessage(Component.translatable("gui.slimpatch.grave.invalid"), true);
            return InteractionResult.CONSUME;
        }

        GraveSavedData graveSavedData = GraveSavedData.get(serverPlayer.serverLevel().getServer());
        VillagerDeathRecord record = graveSavedData.getRecord(graveBlockEntity.getRecordId());
        if (record == null) {
            serverPlayer.displayClientMessage(Component.translatable("gui.slimpatch.grave.invalid"), true);
            return InteractionResult.CONSUME;
        }

        ItemStack mainHand = player.getMainHandItem();
        // The main hand is checked whichever hand triggered the use, and a held soul gem takes
        // precedence over opening the screen.
        if (mainHand.is(ModItems.SOUL_GEM.get())) {
            VillagerResurrectionService.tryResurrect(serverPlayer, serverPlayer.serverLevel(), record, mainHand, pos);
            return InteractionResult.CONSUME;
        }

        ModNetworking.sendToClient(
            new OpenGraveScreenPacket(
                record.getRecordId(),
                record.getDisplayName(),
                record.getGender(),
                record.getAgeStage(),
                record.getEntityKind(),
                createPortrait(record)
            ),
            serverPlayer
        );
        return InteractionResult.CONSUME;
    }

    /**
     * The portrait type starts as VILLAGER_DEFAULT and switches to VILLAGER_RESOURCE when the
     * stored skin path is non-empty and either parses as a resource location or names an existing
     * file. It also switches when a custom skin has both saved input and a path. The payload
     * always carries the flag true and an empty byte array.
     */
    private FamilyTreePortraitPayload createPortrait(VillagerDeathRecord record) {
        String skinResourcePath = record.getSkinResourcePath();
        FamilyTreePortraitPayload.PortraitType type = FamilyTreePortraitPayload.PortraitType.VILLAGER_DEFAULT;
        if (!skinResourcePath.isEmpty()) {
            if (ResourceLocation.tryParse(skinResourcePath) != null) {
                type = FamilyTreePortraitPayload.PortraitType.VILLAGER_RESOURCE;
            } else if (new File(skinResourcePath).isFile()) {
                type = FamilyTreePortraitPayload.PortraitType.VILLAGER_RESOURCE;
            }
        }
        if (record.hasCustomSkin() && !record.getSavedSkinInput().isEmpty() && !record.getSkinResourcePath().isEmpty()) {
            type = FamilyTreePortraitPayload.PortraitType.VILLAGER_RESOURCE;
        }
        return new FamilyTreePortraitPayload(
            type,
            record.getSkinIndex(),
            record.getSkinResourcePath(),
            record.getSavedSkinInput(),
            true,
            new byte[0]
        );
    }

    // An unknown dimension or an unloaded chunk counts as the recorded grave still being present.
    private boolean isOfficialGraveMissing(Level level, VillagerDeathRecord record, BlockPos currentPos) {
        // A record with no placed grave or no dimension lets the new grave claim it.
        if (!record.isGravePlaced() || record.getGraveDimension().isEmpty()) {
            return true;
        }

        // Re-placing at the recorded spot itself counts as missing, so the block there can claim
        // the record again.
        if (level.dimension().location().toString().equals(record.getGraveDimension())
            && currentPos.getX() == record.getGraveX()
            && currentPos.getY() == record.getGraveY()
            && currentPos.getZ() == record.getGraveZ()) {
            return true;
        }

        ResourceLocation dimensionId = ResourceLocation.tryParse(record.getGraveDimension());
        // An unparseable dimension id or a missing server leaves the recorded grave treated as
        // present.
        if (dimensionId == null || level.getServer() == null) {
            return false;
        }

        ResourceKey<Level> dimensionKey = ResourceKey.create(Registries.DIMENSION, dimensionId);
        Level officialLevel = level.getServer().getLevel(dimensionKey);
        if (officialLevel == null) {
            return false;
        }

        BlockPos officialPos = new BlockPos(record.getGraveX(), record.getGraveY(), record.getGraveZ());
        if (!officialLevel.hasChunkAt(officialPos)) {
            return false;
        }

        // The recorded grave counts as missing if the block there has no grave entity or is bound
        // to a different record id.
        BlockEntity blockEntity = officialLevel.getBlockEntity(officialPos);
        return !(blockEntity instanceof GraveBlockEntity graveBlockEntity)
            || !record.getRecordId().equals(graveBlockEntity.getRecordId());
    }
}
