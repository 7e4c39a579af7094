/*
 * An 8 by 8 icon button that draws the Accessories mod's open-icon textures and shows its own
 * tooltip; the caller supplies the press action.
 */
package com.renratec.slimpatch.compat.accessories.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Botón para abrir los accesorios de un aldeano.
 */
public class VillagerAccessoriesButton extends Button {
    private static final ResourceLocation NORMAL_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("accessories", "textures/gui/accessories_open_icon.png");
    private static final ResourceLocation HOVER_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("accessories", "textures/gui/accessories_open_icon_hovered.png");

    private final Component tooltip;

    public VillagerAccessoriesButton(int x, int y, OnPress onPress, Component tooltip) {
        // The message is empty, so the button shows no label and the tooltip field is its only
        // text.
        super(x, y, 8, 8, Component.empty(), onPress, DEFAULT_NARRATION);
        this.tooltip = tooltip;
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        ResourceLocation texture = isHoveredOrFocused() ? HOVER_TEXTURE : NORMAL_TEXTURE;
        // The texture size passed equals the drawn size, so the whole image fills the button. The
        // hovered icon also appears when the button has keyboard focus.
        graphics.blit(texture, getX(), getY(), 0.0f, 0.0f, width, height, width, height);

        // Uses isHovered rather than isHoveredOrFocused, so the tooltip appears only under the
        // mouse, not on focus. A null tooltip draws nothing.
        if (isHovered() && tooltip != null) {
            graphics.renderTooltip(Minecraft.getInstance().font, tooltip, mouseX, mouseY);
        }
    }
}
