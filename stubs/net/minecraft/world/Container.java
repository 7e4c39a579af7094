// Stand-in for Minecraft 1.21.1's Container.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/**
 * Lacks the game's isEmpty and stillValid.
 */
public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    ItemStack removeItem(int slot, int amount);

    void setItem(int slot, ItemStack stack);

    default int getMaxStackSize() {
        return 99;
    }

    void setChanged();

    void clearContent();
}
