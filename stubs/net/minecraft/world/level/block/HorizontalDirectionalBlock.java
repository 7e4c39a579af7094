// Stand-in for Minecraft 1.21.1's HorizontalDirectionalBlock.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public abstract class HorizontalDirectionalBlock extends Block {
    public static final DirectionProperty FACING = DirectionProperty.create("facing");

    protected HorizontalDirectionalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Sets NORTH itself, where the game's class leaves the default state to subclasses.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }
}
