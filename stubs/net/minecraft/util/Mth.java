// Stand-in for Minecraft 1.21.1's Mth: only the members this project calls.
package net.minecraft.util;

/** Small math helpers. */
public final class Mth {
    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    public static int ceil(float value) {
        return (int) Math.ceil(value);
    }

    public static int clamp(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }
}
