// Stand-in for the Easy Villagers mod's trader and auto-trader block entity: a villager and its workstation.
package de.maxhenkel.easyvillagers.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class TraderBlockEntity extends VillagerBlockEntity {
    /**
     * Always air, unlike in the mod.
     */
    private Block workstation = Blocks.AIR;

    public TraderBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public Block getWorkstation() {
        return workstation;
    }
}
