// Stand-in for the Easy Villagers mod's farmer block entity: a villager and the crop it grows.
package de.maxhenkel.easyvillagers.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class FarmerBlockEntity extends VillagerBlockEntity {
    private BlockState crop = Blocks.AIR.defaultBlockState();

    public FarmerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public BlockState getCrop() {
        return crop;
    }

    public void setCrop(BlockState crop) {
        this.crop = crop;
        setChanged();
    }
}
