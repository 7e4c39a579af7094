// Stand-in for Minecraft 1.21.1's AbstractContainerMenu: slots, the carried stack and validity.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    @Nullable
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        // Minecraft throws when the menu has no type; this stub returns null.
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    public abstract boolean stillValid(Player player);

    /** Moves the stack into the slots [start, end): first onto matching stacks, then into empty slots. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack held = slot.getItem();
                if (pass == 0 && !held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack)) {
                    int count = Math.min(stack.getCount(), Math.min(slot.getMaxStackSize(), held.getMaxStackSize()) - held.getCount());
                    if (count > 0) {
                        held.grow(count);
                        stack.shrink(count);
                        slot.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && held.isEmpty() && slot.mayPlace(stack)) {
                    // Minecraft stops after filling one empty slot and uses the slot's limit for
                    // that item; this stub keeps filling empty slots.
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize())));
                    moved = true;
                }
            }
        }
        return moved;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    /**
     * Minecraft's version hands the carried stack back to the player or drops it; this stub does
     * nothing.
     */
    public void removed(Player player) {
    }

    public void broadcastChanges() {
    }
}
