// Stand-in for Minecraft 1.21.1's BlockPos: only the members this project calls.
package net.minecraft.core;

import net.minecraft.util.Mth;

/** An immutable block position; {@link #asLong()} packs x, z (26 bits each) and y (12 bits) as the game does. */
public class BlockPos extends Vec3i {
    private static final long MASK_XZ = (1L << 26) - 1;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    /** The block containing the point. */
    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z));
    }

    public static BlockPos of(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    public static long asLong(int x, int y, int z) {
        return (x & MASK_XZ) << 38 | (z & MASK_XZ) << 12 | y & 0xFFFL;
    }

    public long asLong() {
        return asLong(getX(), getY(), getZ());
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
    }

    public BlockPos relative(Direction direction, int distance) {
        return offset(direction.getStepX() * distance, direction.getStepY() * distance,
                direction.getStepZ() * distance);
    }

    public BlockPos relative(Direction direction) {
        return relative(direction, 1);
    }

    public BlockPos above() {
        return above(1);
    }

    public BlockPos above(int distance) {
        return relative(Direction.UP, distance);
    }

    public BlockPos below() {
        return below(1);
    }

    public BlockPos below(int distance) {
        return relative(Direction.DOWN, distance);
    }

    public BlockPos immutable() {
        return this;
    }
}
