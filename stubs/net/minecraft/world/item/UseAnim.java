// Stand-in for Minecraft 1.21.1's UseAnim.
package net.minecraft.world.item;

/**
 * Minecraft's enum also has EAT, DRINK, SPYGLASS, TOOT_HORN and BRUSH.
 */
public enum UseAnim {
    NONE, BLOCK, BOW, SPEAR, CROSSBOW
}
