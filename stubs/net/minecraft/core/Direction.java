// Stand-in for Minecraft 1.21.1's Direction: only the members this project calls.
package net.minecraft.core;

/** The block faces this project names. The 2D value numbers the horizontal ones south 0, north 2 (-1 otherwise). */
public enum Direction {
    DOWN(0, -1, 0, -1), UP(0, 1, 0, -1), NORTH(0, 0, -1, 2), SOUTH(0, 0, 1, 0);

    private final int stepX;
    private final int stepY;
    private final int stepZ;
    private final int data2d;

    Direction(int stepX, int stepY, int stepZ, int data2d) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.data2d = data2d;
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    /** The yaw facing this way: south 0, north 180. */
    public float toYRot() {
        return (data2d & 3) * 90;
    }
}
