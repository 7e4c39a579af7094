// Stand-in for Minecraft 1.21.1's AxeItem.
package net.minecraft.world.item;

/**
 * Strips no logs, unlike Minecraft's axe.
 */
public class AxeItem extends Item {
    public AxeItem(Properties properties) {
        super(properties);
    }
}
