// Stand-in for Minecraft 1.21.1's VoxelShape: only full or empty.
package net.minecraft.world.phys.shapes;

public final class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape();
    public static final VoxelShape BLOCK = new VoxelShape();

    public boolean isEmpty() {
        return this == EMPTY;
    }
}
