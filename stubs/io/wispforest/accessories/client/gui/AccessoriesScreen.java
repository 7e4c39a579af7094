// Stand-in for the Accessories mod's screen: the plain client screen of its menu.
package io.wispforest.accessories.client.gui;

import io.wispforest.accessories.menu.AccessoriesMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class AccessoriesScreen extends AbstractContainerScreen<AccessoriesMenu> {
    public AccessoriesScreen(AccessoriesMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    /**
     * Draws no background here, unlike the real screen.
     */
    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }
}
