/*
 * Defines a 10 by 10 icon-only button that draws a texture from the curios namespace. It switches
 * to the highlighted texture when hovered or focused, and shows an optional tooltip while the
 * mouse is over it. What happens on a click is left entirely to the OnPress passed in.
 */
package com.renratec.slimpatch.compat.curios.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class VillagerCuriosButton extends Button {

    /**
     * Both textures use the curios namespace, so the images come from Curios resources rather than
     * this mod's.
     */
    private static final ResourceLocation NORMAL_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "curios", "textures/gui/curios/button.png"
    );
    private static final ResourceLocation HOVER_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "curios", "textures/gui/curios/button_highlighted.png"
    );

    /**
     * The tooltip may be null, in which case renderWidget simply draws no tooltip.
     */
    private final Component tooltip;

    public VillagerCuriosButton(int x, int y, OnPress onPress, Component tooltip) {
        // The message is empty because the button shows only an icon, and its size is fixed at 10
        // by 10.
        super(x, y, 10, 10, Component.empty(), onPress, DEFAULT_NARRATION);
        this.tooltip = tooltip;
    }

    @Override
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // The texture size is given as the widget size with UV 0,0, so the whole image maps one to
        // one onto the 10 by 10 widget.
        guiGraphics.blit(
                isHoveredOrFocused() ? HOVER_TEXTURE : NORMAL_TEXTURE,
                getX(),
                getY(),
                0.0F,
                0.0F,
                width,
                height,
                width,
                height
        );

        // This uses isHovered rather than isHoveredOrFocused, so keyboard focus swaps the texture
        // but does not show the tooltip.
        if (isHovered() && tooltip != null) {
            guiGraphics.renderTooltip(Minecraft.getInstance().font, tooltip, mouseX, mouseY);
        }
    }
}
