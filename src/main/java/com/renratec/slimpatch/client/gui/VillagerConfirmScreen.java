/*
 * Asks the player a yes/no question about one villager, built by a subclass that supplies a
 * translation key prefix, the villager's name and the payload to send. The constructor turns the
 * prefix into the title and the name-filled message, init lays out the two buttons just below the
 * screen centre, and render writes both texts above them.
 */
package com.renratec.slimpatch.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * A yes/no question about a villager: yes sends the confirmation packet, on which the server checks
 * its rules again; no just closes.
 */
public abstract class VillagerConfirmScreen extends Screen {
    private final Component message;
    private final CustomPacketPayload confirmation;

    protected VillagerConfirmScreen(String keyPrefix, String villagerName, CustomPacketPayload confirmation) {
        super(Component.translatable(keyPrefix + ".title"));
        // For a prefix p the keys read are p.title and p.message, and the villager name fills the
        // message's first argument.
        this.message = Component.translatable(keyPrefix + ".message", villagerName);
        this.confirmation = confirmation;
    }

    @Override
    protected void init() {
        // Both buttons are 80 px wide and sit 10 px below centre: yes spans centerX-90 to
        // centerX-10 and no spans centerX+10 to centerX+90, leaving a 20 px gap.
        int centerX = this.width / 2;
        int centerY = this.height / 2;
        this.addRenderableWidget(Button.builder(Component.translatable("slimpatch.screen.confirm.yes"), button -> {
            PacketDistributor.sendToServer(this.confirmation);
            this.onClose();
        }).bounds(centerX - 90, centerY + 10, 80, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("slimpatch.screen.confirm.no"), button -> this.onClose())
                .bounds(centerX + 10, centerY + 10, 80, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // The text is drawn after super.render so it lies over the background. The title sits 30
        // px and the message 14 px above centre, so both stay clear of the buttons at +10.
        graphics.drawCenteredString(this.font, this.title, this.width / 2, this.height / 2 - 30, 0xFFFFFF);
        graphics.drawCenteredString(this.font, this.message, this.width / 2, this.height / 2 - 14, 0xE0E0E0);
    }
}
