// Stand-in for Minecraft 1.21.1's ShieldItem.
package net.minecraft.world.item;

/**
 * Lacks the game's use handling, so nothing starts blocking.
 */
public class ShieldItem extends Item {
    public ShieldItem(Properties properties) {
        super(properties);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BLOCK;
    }
}
