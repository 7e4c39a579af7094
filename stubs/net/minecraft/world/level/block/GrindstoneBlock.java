// Stand-in for Minecraft 1.21.1's GrindstoneBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Opens no menu on use, unlike the game's grindstone.
 */
public class GrindstoneBlock extends HorizontalDirectionalBlock {
    public static final EnumProperty<AttachFace> FACE = EnumProperty.create("face", AttachFace.class);

    public GrindstoneBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACE, AttachFace.WALL));
    }
}
