package com.renratec.slimpatch.client.gui;

import com.renratec.slimpatch.network.ConfirmDivorcePacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Asks the player to confirm divorcing their spouse villager with divorce papers; yes sends the
 * confirmation, on which the server checks the spouse and papers again and divorces them.
 */
public class DivorceConfirmationScreen extends Screen {
    private final int entityId;
    private final Component message;

    public DivorceConfirmationScreen(int entityId, String villagerName) {
        super(Component.translatable("slimpatch.screen.divorce_confirmation.title"));
        this.entityId = entityId;
        this.message = Component.translatable("slimpatch.screen.divorce_confirmation.message", villagerName);
    }

    @Override
    protected void init() {
        int centerX = this.width / 2;
        int centerY = this.height / 2;
        this.addRenderableWidget(Button.builder(Component.translatable("slimpatch.screen.confirm.yes"), button -> {
            PacketDistributor.sendToServer(new ConfirmDivorcePacket(this.entityId));
            this.onClose();
        }).bounds(centerX - 90, centerY + 10, 80, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("slimpatch.screen.confirm.no"), button -> this.onClose())
                .bounds(centerX + 10, centerY + 10, 80, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, this.height / 2 - 30, 0xFFFFFF);
        graphics.drawCenteredString(this.font, this.message, this.width / 2, this.height / 2 - 14, 0xE0E0E0);
    }
}
