// Stand-in for Minecraft 1.21.1's BlockEntityRendererProvider: builds a block entity type's renderer.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    /** The project's renderers read nothing from it; they reach the client through Minecraft.getInstance(). */
    class Context {
    }
}
