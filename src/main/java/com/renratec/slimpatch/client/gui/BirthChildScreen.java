/*
 * A client screen that the server's birth suggestions open and that stays open until the player
 * closes it. The constructor brings the suggested gender, skin number and personality into known
 * ranges. The widgets from init change only fields on the screen, and render reads those fields
 * each frame. Confirm sends the current values in a ConfirmBirthPacket, and the server's reply
 * comes back through handleConfirmResult, which updates the result line. Closing always tells the
 * server that the dialogue has ended.
 */
package com.renratec.slimpatch.client.gui;

import com.renratec.slimpatch.entity.VillagerPersonality;
import com.renratec.slimpatch.network.ConfirmBirthPacket;
import com.renratec.slimpatch.network.DialogueStatePacket;
import com.renratec.slimpatch.util.SkinPathHelper;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The birth of a child: the player names it and picks its gender, personality and skin, starting
 * from the server's suggestions. Confirming sends the choices; the server's answer is shown here.
 */
public class BirthChildScreen extends Screen {
    /** The villagers' built-in skins are numbered 1 to 10, for either gender. */
    private static final int SKIN_COUNT = 10;

    /**
     * The spouse entity's id, sent back in both the confirm packet and the closing dialogue
     * packet.
     */
    private final int spouseEntityId;
    /**
     * Shown next to the skin number, and it stays fixed because no widget changes it.
     */
    private final String skinType;
    /**
     * Always either "male" or "female", and it also selects the gender key and the face portrait.
     */
    private String childGender;
    private VillagerPersonality personality;
    /**
     * Stays between 1 and SKIN_COUNT, first through the clamp in the constructor and then through
     * the wrapping arrow buttons.
     */
    private int skinId;
    private EditBox nameBox;
    private Button confirmButton;
    /**
     * Empty until the server answers, so nothing is drawn in its place before then.
     */
    private Component result = Component.empty();
    private int resultColor;
    /**
     * Set through a logical OR, so once one confirmation succeeds a later failure cannot turn the
     * button back on.
     */
    private boolean born;

    public BirthChildScreen(int spouseEntityId, String villagerName, String childGender, String initialPersonality,
                            String skinType, int initialSkinId) {
        super(Component.translatable("slimpatch.screen.birth.title", villagerName));
        this.spouseEntityId = spouseEntityId;
        // Anything other than a case-insensitive "female", including null, becomes "male".
        this.childGender = "female".equalsIgnoreCase(childGender) ? "female" : "male";
        this.skinType = skinType;
        // Out-of-range suggestions are clamped: 0 becomes 1 and 15 becomes 10.
        this.skinId = Math.max(1, Math.min(SKIN_COUNT, initialSkinId));
        VillagerPersonality personality = VillagerPersonality.FRIENDLY;
        // Matches a name regardless of case, with no break; enum names are unique, so at most one
        // value matches, and a null or unknown name leaves FRIENDLY.
        for (VillagerPersonality value : VillagerPersonality.values()) {
            if (value.name().equalsIgnoreCase(initialPersonality)) {
                personality = value;
            }
        }
        this.personality = personality;
    }

    @Override
    protected void init() {
        int x = this.width / 2 - 100;
        int y = this.height / 2 - 60;
        // init runs again on resize after the widgets are cleared, so the typed name is carried
        // over from the old box; on the first call there is no box yet, and the name starts empty.
        String name = this.nameBox == null ? "" : this.nameBox.getValue();
        this.nameBox = this.addRenderableWidget(new EditBox(this.font, x, y, 200, 20, Component.translatable("slimpatch.screen.birth.name")));
        this.nameBox.setMaxLength(32);
        this.nameBox.setValue(name);
        this.addRenderableWidget(Button.builder(Component.translatable("slimpatch.screen.birth.gender"), button ->
                this.childGender = "female".equals(this.childGender) ? "male" : "female").bounds(x, y + 26, 98, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("slimpatch.screen.birth.personality"), button -> {
            VillagerPersonality[] values = VillagerPersonality.values();
            // Steps to the next constant and wraps from the last one back to the first.
            this.personality = values[(this.personality.ordinal() + 1) % values.length];
        }).bounds(x + 102, y + 26, 98, 20).build());
        // Steps down and wraps from 1 to SKIN_COUNT.
        this.addRenderableWidget(Button.builder(Component.literal("<"), button -> this.skinId = this.skinId == 1 ? SKIN_COUNT : this.skinId - 1)
                .bounds(x, y + 52, 20, 20).build());
        // Steps up with wrap-around: 3 gives 3 % 10 + 1 = 4, and 10 gives 0 + 1 = 1.
        this.addRenderableWidget(Button.builder(Component.literal(">"), button -> this.skinId = this.skinId % SKIN_COUNT + 1)
                .bounds(x + 180, y + 52, 20, 20).build());
        // The name and choices are read when the button is clicked, not when it is built, and the
        // screen stays open to show the reply.
        this.confirmButton = this.addRenderableWidget(Button.builder(Component.translatable("slimpatch.screen.confirm.yes"), button ->
                PacketDistributor.sendToServer(new ConfirmBirthPacket(this.spouseEntityId, this.nameBox.getValue(), this.childGender,
                        this.personality.name(), this.skinId))).bounds(x, y + 112, 98, 20).build());
        // Reapplied on every init, because a rebuilt button starts out active even after a birth.
        this.confirmButton.active = !this.born;
        this.addRenderableWidget(Button.builder(Component.translatable("slimpatch.screen.confirm.no"), button -> this.onClose())
                .bounds(x + 102, y + 112, 98, 20).build());
    }

    /** Once the child is born there is nothing left to confirm, so the button is disabled. */
    public void handleConfirmResult(boolean success, String translationKey, String translationArgument) {
        // A null or empty argument gives the key alone, without a placeholder value.
        this.result = translationArgument != null && !translationArgument.isEmpty()
                ? Component.translatable(translationKey, translationArgument)
                : Component.translatable(translationKey);
        // Green for success and red for failure.
        this.resultColor = success ? 0x80FF80 : 0xFF8080;
        this.born |= success;
        // The reply can arrive before init has built the button, so it may still be null here.
        if (this.confirmButton != null) {
            this.confirmButton.active = !this.born;
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Widgets are drawn first, so the text below is drawn over them.
        super.render(graphics, mouseX, mouseY, partialTick);
        int centerX = this.width / 2;
        int y = this.height / 2 - 60;
        graphics.drawCenteredString(this.font, this.title, centerX, y - 16, 0xFFFFFF);
        // The personality key uses Locale.ROOT for lower case, so the key does not change with the
        // system language.
        graphics.drawCenteredString(this.font, Component.translatable("slimpatch.screen.birth.choice",
                Component.translatable("slimpatch.dialogue.gender." + this.childGender),
                Component.translatable("slimpatch.personality." + this.personality.name().toLowerCase(Locale.ROOT))),
                centerX, y + 78, 0xE0E0E0);
        graphics.drawCenteredString(this.font, Component.translatable("slimpatch.screen.birth.skin", this.skinId, this.skinType),
                centerX, y + 58, 0xE0E0E0);
        // The face of the chosen skin, cut from the 64x64 skin like the other portraits.
        if (this.minecraft != null && this.minecraft.level != null) {
            var skin = SkinPathHelper.getSkin(this.childGender, this.skinId, this.minecraft.level);
            // Draws the 8x8 region at u 8, v 8 of the 64x64 skin at 16x16 on screen, which is
            // twice its size.
            graphics.blit(skin, centerX - 8, y + 90, 16, 16, 8.0F, 8.0F, 8, 8, 64, 64);
        }
        graphics.drawCenteredString(this.font, this.result, centerX, y + 138, this.resultColor);
    }

    /** The birth screen took the dialogue's place, so closing it ends the conversation. */
    @Override
    public void onClose() {
        // Sent whether or not a child was born, including when the player presses the no button.
        PacketDistributor.sendToServer(new DialogueStatePacket(this.spouseEntityId, false));
        super.onClose();
    }

    /** The game keeps running so the server's answer arrives while the screen is open. */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
