// Stand-in for the Easy Villagers mod's iron farm block entity: a villager and the farm's spawn timer.
package de.maxhenkel.easyvillagers.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class IronFarmBlockEntity extends VillagerBlockEntity {
    private int timer;

    public IronFarmBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public int getTimer() {
        return timer;
    }

    public void setTimer(int timer) {
        this.timer = timer;
        setChanged();
    }
}
