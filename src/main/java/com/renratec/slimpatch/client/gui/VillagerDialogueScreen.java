package com.renratec.slimpatch.client.gui;

import com.renratec.slimpatch.Config;
import com.renratec.slimpatch.entity.AbstractRomanceVillagerEntity;
import com.renratec.slimpatch.entity.FemaleVillagerEntity;
import com.renratec.slimpatch.network.DialogueStatePacket;
import com.renratec.slimpatch.network.FamilyStatusPacket;
import com.renratec.slimpatch.network.GiftPacket;
import com.renratec.slimpatch.network.RelationshipPacket;
import com.renratec.slimpatch.network.RequestBirthScreenPacket;
import com.renratec.slimpatch.network.RequestFamilyTreePacket;
import com.renratec.slimpatch.network.StartFamilyPacket;
import com.renratec.slimpatch.network.VillagerEquipmentPacket;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.CameraType;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Talking to a villager: the relationship, the villager's last line, the four dialogue options
 * with their cooldowns, and buttons for the gift, family, family tree and equipment requests. The
 * server answers with lines shown here while the screen is open. Dragging the mouse turns the
 * player's view, and the config may blur the world behind and hold the camera in first person.
 */
public class VillagerDialogueScreen extends Screen {
    private static final String[] OPTIONS = {"Friendly", "Mean", "Joke", "Flirt"};
    private static final int PANEL_WIDTH = 264;
    private static final int PANEL_HEIGHT = 176;
    /**
     * Entity id to each option's cooldown end in wall-clock milliseconds. Static because the timers
     * can arrive just before the screen that shows them is open.
     */
    private static final Map<Integer, Map<String, Long>> COOLDOWN_ENDS = new HashMap<>();

    private final Villager villager;
    private final Button[] optionButtons = new Button[OPTIONS.length];
    private Button birthButton;
    private Component line = Component.empty();
    private int lineColor = 0xFFFFFF;
    private boolean birthReady;
    /** The player's own camera type while first person is forced; null otherwise. */
    private CameraType cameraBefore;

    public VillagerDialogueScreen(Villager villager) {
        super(villager.getName());
        this.villager = villager;
    }

    /**
     * Seconds from the server become wall-clock end times counted from arrival, e.g. 5 s arriving
     * at 1000 ms ends at 6000 ms. Each call replaces every earlier timer for that entity.
     */
    public static void setCooldowns(int entityId, Map<String, Integer> cooldowns) {
        Map<String, Long> ends = new HashMap<>();
        long now = System.currentTimeMillis();
        // The 1000L makes the product a long, so a large seconds value cannot overflow int.
        cooldowns.forEach((option, seconds) -> ends.put(option, now + seconds * 1000L));
        COOLDOWN_ENDS.put(entityId, ends);
    }

    public int getVillagerId() {
        return this.villager.getId();
    }

    @Override
    protected void init() {
        // init runs again on resize, so the player's own camera type is only taken the first time.
        if (Config.FORCE_FIRST_PERSON_IN_DIALOGUE.get() && this.cameraBefore == null) {
            this.cameraBefore = this.minecraft.options.getCameraType();
            this.minecraft.options.setCameraType(CameraType.FIRST_PERSON);
        }
        int left = (this.width - PANEL_WIDTH) / 2;
        // The option row starts 86 px below the panel top, under the villager's line at top + 50
        // to top + 70.
        int y = (this.height - PANEL_HEIGHT) / 2 + 86;
        // Taken once, so every packet built in this init carries this villager's id.
        int id = this.villager.getId();
        for (int i = 0; i < OPTIONS.length; i++) {
            String option = OPTIONS[i];
            this.optionButtons[i] = this.addRenderableWidget(Button.builder(
                    Component.translatable("slimpatch.dialogue.option." + option.toLowerCase(Locale.ROOT)),
                    button -> PacketDistributor.sendToServer(new RelationshipPacket(id, option))
            ).bounds(left + 8 + i * 62, y, 60, 20).build());
        }
        // The second row starts below the cooldown line drawn under the options.
        this.button("gift", left + 8, y + 32, new GiftPacket(id));
        this.button("start_family", left + 70, y + 32, new StartFamilyPacket(id));
        this.button("family_status", left + 132, y + 32, new FamilyStatusPacket(id));
        this.button("family_tree", left + 194, y + 32, new RequestFamilyTreePacket(id));
        // The equipment menu replaces this screen without onClose, so the conversation is ended
        // here; the preview is set first so the menu screen has the villager to show.
        this.addRenderableWidget(Button.builder(Component.translatable("slimpatch.dialogue.button.equipment"), button -> {
            PacketDistributor.sendToServer(new DialogueStatePacket(id, false));
            VillagerEquipmentScreen.setPreviewVillager(this.villager);
            PacketDistributor.sendToServer(new VillagerEquipmentPacket(id));
        }).bounds(left + 8, y + 56, 60, 20).build());
        this.birthButton = this.button("birth", left + 70, y + 56, new RequestBirthScreenPacket(id));
        // init rebuilds every widget on resize, so the birth button's visibility comes back from
        // birthReady rather than from the old button.
        this.birthButton.visible = this.birthReady;
        this.addRenderableWidget(Button.builder(Component.translatable("slimpatch.dialogue.button.close"), button -> this.onClose())
                .bounds(left + 194, y + 56, 60, 20).build());
    }

    /**
     * The packet is built once here, and every press sends that same instance.
     */
    private Button button(String name, int x, int y, CustomPacketPayload packet) {
        return this.addRenderableWidget(Button.builder(Component.translatable("slimpatch.dialogue.button." + name),
                button -> PacketDistributor.sendToServer(packet)).bounds(x, y, 60, 20).build());
    }

    public void showDialogueResult(int entityId, String option, boolean success, String line) {
        if (entityId == this.villager.getId()) {
            // The server sends a translation key, not text.
            this.line = Component.translatable(line);
            this.lineColor = success ? 0x80FF80 : 0xFF8080;
        }
    }

    public void showFamilyLine(int entityId, String lineKey) {
        if (entityId == this.villager.getId()) {
            this.line = Component.translatable(lineKey);
            this.lineColor = 0xFFFFFF;
        }
    }

    /** Shows the line and the birth button, which asks the server for the birth screen. */
    public void showBirthReadyPrompt(int entityId, String lineKey) {
        if (entityId == this.villager.getId()) {
            this.showFamilyLine(entityId, lineKey);
            this.birthReady = true;
            // Before the first init there is no button yet. The flag alone carries the state until
            // init reads it.
            if (this.birthButton != null) {
                this.birthButton.visible = true;
            }
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        int left = (this.width - PANEL_WIDTH) / 2;
        int top = (this.height - PANEL_HEIGHT) / 2;
        // A dark fill, then a lighter one inset by 1 px, which leaves a 1 px border.
        graphics.fill(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, 0xF0101010);
        graphics.fill(left + 1, top + 1, left + PANEL_WIDTH - 1, top + PANEL_HEIGHT - 1, 0xE0303030);
        graphics.drawCenteredString(this.font, this.title, left + PANEL_WIDTH / 2, top + 8, 0xFFFFFF);
        if (this.villager instanceof AbstractRomanceVillagerEntity romance) {
            graphics.drawCenteredString(this.font, Component.translatable("slimpatch.dialogue.relationship",
                    String.format(Locale.ROOT, "%.2f", romance.getRelationship()),
                    Component.translatable(this.stageKey(romance))),
                    left + PANEL_WIDTH / 2, top + 22, 0xD8D8D8);
            if (romance.getGoldenRelationship() > 0.0F) {
                graphics.drawCenteredString(this.font, Component.translatable("slimpatch.dialogue.golden_relationship",
                        String.format(Locale.ROOT, "%.2f", romance.getGoldenRelationship())), left + PANEL_WIDTH / 2, top + 34, 0xFFD86A);
            }
        }
        List<FormattedCharSequence> lines = this.font.split(this.line, PANEL_WIDTH - 16);
        // At most three wrapped lines show. Anything longer is cut off.
        for (int i = 0; i < Math.min(3, lines.size()); i++) {
            graphics.drawCenteredString(this.font, lines.get(i), left + PANEL_WIDTH / 2, top + 50 + i * 10, this.lineColor);
        }
        // An option on cooldown is disabled and shows the seconds left under its button.
        Map<String, Long> ends = COOLDOWN_ENDS.getOrDefault(this.villager.getId(), Map.of());
        long now = System.currentTimeMillis();
        for (int i = 0; i < OPTIONS.length; i++) {
            // Ceiling division: 1 to 1000 ms left shows 1s, and 1001 ms shows 2s. An option with
            // no timer reads 0, and an end already past gives 0 or less, so its button is active.
            long seconds = (ends.getOrDefault(OPTIONS[i], 0L) - now + 999L) / 1000L;
            Button button = this.optionButtons[i];
            button.active = seconds <= 0;
            if (seconds > 0) {
                // +30 centres the text under a 60 px button, and +22 puts it just below the 20 px
                // button.
                graphics.drawCenteredString(this.font, seconds + "s", button.getX() + 30, button.getY() + 22, 0xC0C0C0);
            }
        }
        // super.render is not called, so the widgets are drawn here, after the panel, to sit on
        // top of it.
        for (Renderable renderable : this.renderables) {
            renderable.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** With gendered labels on, the stage's key ends in the villager's gender. */
    private String stageKey(AbstractRomanceVillagerEntity romance) {
        String key = "slimpatch.dialogue.stage." + romance.getRelationshipStage().name().toLowerCase(Locale.ROOT);
        if (!Config.GENDERED_RELATIONSHIP_LABELS.get()) {
            return key;
        }
        // Every romance villager that is not a FemaleVillagerEntity gets ".male".
        return key + (romance instanceof FemaleVillagerEntity ? ".female" : ".male");
    }

    /** The world behind blurs only when the config asks for it. */
    @Override
    protected void renderBlurredBackground(float partialTick) {
        if (Config.DIALOGUE_SCREEN_BLUR.get()) {
            super.renderBlurredBackground(partialTick);
        }
    }

    /** A drag the widgets leave turns the player's view, scaled and per axis reversed as configured. */
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // A drag a widget takes does not turn the view.
        if (super.mouseDragged(mouseX, mouseY, button, dragX, dragY)) {
            return true;
        }
        double sensitivity = Config.DIALOGUE_CAMERA_SENSITIVITY.get();
        this.minecraft.player.turn(dragX * sensitivity * (Config.INVERT_DIALOGUE_CAMERA_X.get() ? -1.0D : 1.0D),
                dragY * sensitivity * (Config.INVERT_DIALOGUE_CAMERA_Y.get() ? -1.0D : 1.0D));
        return true;
    }

    /** The player's own camera type comes back however the screen goes. */
    @Override
    public void removed() {
        // cameraBefore is set only when first person was forced, so otherwise the camera is left
        // alone.
        if (this.cameraBefore != null) {
            this.minecraft.options.setCameraType(this.cameraBefore);
        }
        super.removed();
    }

    /** Closing ends the conversation, which releases the villager on the server. */
    @Override
    public void onClose() {
        // Sent before the screen closes, for this screen's villager.
        PacketDistributor.sendToServer(new DialogueStatePacket(this.villager.getId(), false));
        super.onClose();
    }

    /** The game keeps running so the server's answers arrive while the screen is open. */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
