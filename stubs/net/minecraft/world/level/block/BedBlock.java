// Stand-in for Minecraft 1.21.1's BedBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Unlike the game's bed, it has no facing, part or occupied state and no block entity.
 */
public class BedBlock extends Block {
    public BedBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
