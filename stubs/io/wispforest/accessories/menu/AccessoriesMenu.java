// Stand-in for the Accessories mod's menu: one slot per accessory of the entity it was opened for.
package io.wispforest.accessories.menu;

import io.wispforest.accessories.api.AccessoriesCapability;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;

public class AccessoriesMenu extends AbstractContainerMenu {
    /** The client builds its menu from the target's id, which the server sends as the menu's extra data. */
    public static final MenuType<AccessoriesMenu> TYPE = IMenuTypeExtension.create((containerId, inventory, data) ->
            new AccessoriesMenu(containerId, AccessoriesMenuVariant.ORIGINAL, (LivingEntity) inventory.player.level().getEntity(data.readVarInt())));
    private final LivingEntity target;

    public AccessoriesMenu(int containerId, AccessoriesMenuVariant variant, LivingEntity target) {
        super(TYPE, containerId);
        this.target = target;
        AccessoriesCapability capability = AccessoriesCapability.get(target);
        if (capability != null) {
            int row = 0;
            for (AccessoriesCapability.SlotContainer container : capability.getContainers().values()) {
                SimpleContainer stacks = container.getAccessories();
                for (int i = 0; i < stacks.getContainerSize(); i++) {
                    addSlot(new Slot(stacks, i, 8 + 18 * i, 8 + 18 * row));
                }
                row++;
            }
        }
    }

    public LivingEntity getTarget() {
        return target;
    }

    @Override
    public boolean stillValid(Player player) {
        return target.isAlive();
    }

    /**
     * Shift-clicking moves nothing in this stub, while the real menu moves the stack between its
     * slots and the player's inventory.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }
}
