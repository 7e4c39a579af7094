// Stand-in for Minecraft 1.21.1's Slot: a view of one container index at a screen position.
package net.minecraft.world.inventory;

import com.mojang.datafixers.util.Pair;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container container;
    private final int slot;
    public final int x;
    public final int y;
    private Pair<ResourceLocation, ResourceLocation> background;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
        setChanged();
    }

    public void setByPlayer(ItemStack stack) {
        set(stack);
    }

    public ItemStack remove(int amount) {
        return container.removeItem(slot, amount);
    }

    public void setChanged() {
        container.setChanged();
    }

    public boolean mayPlace(ItemStack stack) {
        return true;
    }

    public int getMaxStackSize() {
        return container.getMaxStackSize();
    }

    public boolean isActive() {
        return true;
    }

    public Slot setBackground(ResourceLocation atlas, ResourceLocation sprite) {
        background = Pair.of(atlas, sprite);
        return this;
    }

    public Pair<ResourceLocation, ResourceLocation> getNoItemIcon() {
        return background;
    }
}
