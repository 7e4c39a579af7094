// Stand-in for Minecraft 1.21.1's ItemDisplayContext: only the contexts this project names.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    HEAD
}
