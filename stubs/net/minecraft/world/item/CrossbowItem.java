// Stand-in for Minecraft 1.21.1's CrossbowItem.
package net.minecraft.world.item;

/**
 * Use animation is always NONE here; Minecraft's crossbow gives CROSSBOW.
 */
public class CrossbowItem extends Item {
    public CrossbowItem(Properties properties) {
        super(properties);
    }
}
