// Stand-in for Minecraft 1.21.1's ItemInteractionResult.
package net.minecraft.world;

public enum ItemInteractionResult {
    CONSUME, PASS_TO_DEFAULT_BLOCK_INTERACTION;

    public boolean consumesAction() {
        return this == CONSUME;
    }
}
