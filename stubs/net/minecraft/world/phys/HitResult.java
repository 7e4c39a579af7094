// Stand-in for Minecraft 1.21.1's HitResult: only the members this project calls.
package net.minecraft.world.phys;

public abstract class HitResult {
    public abstract Type getType();

    public enum Type {
        /**
         * No MISS here, unlike Minecraft.
         */
        BLOCK, ENTITY
    }
}
