/*
 * Shows the equipment menu for one villager and turns each click into a packet for the server; no
 * villager state is changed here. The villager comes from the menu, or from the static preview set
 * just before the menu was requested. init builds every widget around that villager's entity id,
 * and each toggle asks commandable() for its state as it is drawn. renderBg assembles the
 * background from pieces of two vanilla textures and draws the live entity on top, and
 * renderLabels adds the health readout.
 */
package com.renratec.slimpatch.client.gui;

import com.renratec.slimpatch.compat.accessories.AccessoriesCompat;
import com.renratec.slimpatch.compat.accessories.VillagerAccessoriesPacket;
import com.renratec.slimpatch.compat.accessories.client.VillagerAccessoriesButton;
import com.renratec.slimpatch.compat.curios.CuriosCompat;
import com.renratec.slimpatch.compat.curios.VillagerCuriosPacket;
import com.renratec.slimpatch.compat.curios.client.VillagerCuriosButton;
import com.renratec.slimpatch.entity.CommandableVillager;
import com.renratec.slimpatch.entity.VillagerCombatMode;
import com.renratec.slimpatch.entity.VillagerCommandState;
import com.renratec.slimpatch.entity.VillagerFollowMode;
import com.renratec.slimpatch.menu.VillagerEquipmentMenu;
import com.renratec.slimpatch.network.VillagerArmorVisibilityPacket;
import com.renratec.slimpatch.network.VillagerCombatModePacket;
import com.renratec.slimpatch.network.VillagerCommandPacket;
import com.renratec.slimpatch.network.VillagerFollowModePacket;
import com.renratec.slimpatch.network.VillagerMutePacket;

import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The villager equipment menu's screen: the villager's worn gear beside a live preview, its
 * 27-slot inventory over the player's, its health, the combat mode, follow mode, armor visibility
 * and mute toggles, the follow/stay/free commands and the home button, and the Curios and
 * Accessories buttons when those mods are in use. The toggles read the villager every frame, so
 * they change once the server has applied a click.
 */
public class VillagerEquipmentScreen extends AbstractContainerScreen<VillagerEquipmentMenu> {
    /**
     * The generic_54 chest texture supplies the title strip, three slot rows and the player
     * inventory, while the vanilla inventory texture supplies the villager panel.
     */
    private static final ResourceLocation CONTAINER_TEXTURE = ResourceLocation.withDefaultNamespace("textures/gui/container/generic_54.png");
    private static final ResourceLocation INVENTORY_TEXTURE = ResourceLocation.withDefaultNamespace("textures/gui/container/inventory.png");
    /**
     * The chest panel starts this many pixels right of leftPos, and the Curios and Accessories
     * buttons are placed relative to this edge.
     */
    private static final int LEFT_PANEL_WIDTH = 100;
    /**
     * This is the vertical step between stacked widgets. It leaves a 6 px gap under each 16 px
     * toggle and a 2 px gap under each 20 px command button.
     */
    private static final int TOGGLE_SPACING = 22;

    /** Set by the screen that asks the server for this menu, for a client that has no villager in it. */
    private static LivingEntity previewVillager;
    /**
     * This can be null when neither the menu nor the preview has a villager. init, commandable,
     * renderBg and renderLabels all allow for that case.
     */
    private final LivingEntity villager;

    public VillagerEquipmentScreen(VillagerEquipmentMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // The static preview is only read here and is not cleared, so it holds whatever villager
        // was last passed to setPreviewVillager.
        this.villager = menu.getVillager() != null ? menu.getVillager() : previewVillager;
        // The same layout as the curios screen: the 100 px villager panel, then the 176 px chest
        // panel with the player inventory below.
        this.imageWidth = 276;
        // 276 is the 100 px villager panel plus the 176 px chest panel.
        this.imageHeight = 168;
        // The labels are moved right by the panel width plus 8 px, so they line up inside the
        // chest panel rather than over the villager.
        this.inventoryLabelX = 108;
        this.inventoryLabelY = 74;
        this.titleLabelX = 108;
        this.titleLabelY = 6;
    }

    public static void setPreviewVillager(LivingEntity villager) {
        previewVillager = villager;
    }

    @Override
    protected void init() {
        super.init();
        // With no villager, -1 is still built into every packet below.
        int id = this.villager == null ? -1 : this.villager.getId();
        // The toggle column starts 2 px past the right edge of the 276 px image, outside the
        // panel.
        int rightX = this.leftPos + 278;
        int y = this.topPos + 4;
        // One toggle is made per combat mode, in declaration order. Its packet is created once
        // here, so each click resends the same mode, and the button shows on while the villager's
        // current mode equals it.
        for (VillagerCombatMode mode : VillagerCombatMode.values()) {
            this.toggle(rightX, y, "combat_" + mode.name().toLowerCase(Locale.ROOT), () -> this.commandable(cv -> cv.getCombatMode() == mode),
                    "combat." + mode.name().toLowerCase(Locale.ROOT) + ".tooltip", new VillagerCombatModePacket(id, mode));
            y += TOGGLE_SPACING;
        }
        // An extra 6 px separates the follow-mode toggles from the combat-mode toggles.
        y += 6;
        for (VillagerFollowMode mode : VillagerFollowMode.values()) {
            this.toggle(rightX, y, "follow_" + mode.name().toLowerCase(Locale.ROOT), () -> this.commandable(cv -> cv.getFollowMode() == mode),
                    "follow." + mode.name().toLowerCase(Locale.ROOT) + ".tooltip", new VillagerFollowModePacket(id, mode));
            y += TOGGLE_SPACING;
        }
        // These two send the opposite of the state read when clicked, so they keep no state of their own.
        this.addRenderableWidget(new ToggleButton(this.leftPos - 17, this.topPos + 4, "armor_hidden", () -> this.commandable(CommandableVillager::isArmorHidden),
                () -> Component.translatable("slimpatch.screen.villager_equipment.armor.toggle.tooltip."
                        + (this.commandable(CommandableVillager::isArmorHidden) ? "hidden" : "visible")),
                button -> send(new VillagerArmorVisibilityPacket(id, !this.commandable(CommandableVillager::isArmorHidden)))));
        // The sound icon is inverted: it shows on while the villager is not muted.
        this.addRenderableWidget(new ToggleButton(this.leftPos - 17, this.topPos + 26, "sound", () -> !this.commandable(CommandableVillager::isMuted),
                () -> Component.translatable("slimpatch.screen.villager_equipment.mute.tooltip."
                        + (this.commandable(CommandableVillager::isMuted) ? "muted" : "enabled")),
                button -> send(new VillagerMutePacket(id, !this.commandable(CommandableVillager::isMuted)))));
        // The command buttons start below the entity preview box, which ends at topPos+78. The
        // three of them land at +88, +110 and +132.
        y = this.topPos + 88;
        // This array fixes the order of the buttons from top to bottom.
        for (VillagerCommandState state : new VillagerCommandState[] {VillagerCommandState.FOLLOW, VillagerCommandState.STAY, VillagerCommandState.NONE}) {
            this.addRenderableWidget(Button.builder(Component.translatable("slimpatch.screen.villager_equipment.command." + state.name().toLowerCase(Locale.ROOT)),
                    button -> send(new VillagerCommandPacket(id, state))).bounds(this.leftPos + 6, y, 88, 20).build());
            y += TOGGLE_SPACING;
        }
        // After the loop, y has reached topPos+154, so the home button sits directly below the
        // three command buttons. It sends the payload built by the setHome factory.
        this.addRenderableWidget(Button.builder(Component.translatable("slimpatch.screen.villager_equipment.command.home"),
                button -> send(VillagerCommandPacket.setHome(id))).bounds(this.leftPos + 6, y, 88, 20).build());
        if (CuriosCompat.isCuriosLoaded()) {
            // This button sits at leftPos+76, near the right edge of the villager panel.
            this.addRenderableWidget(new VillagerCuriosButton(this.leftPos + LEFT_PANEL_WIDTH - 24, this.topPos + 8,
                    button -> send(new VillagerCuriosPacket(id)), Component.literal("Curios")));
        }
        if (AccessoriesCompat.isLoaded()) {
            // This one sits 12 px to the left of the Curios position, so the two do not overlap
            // when both mods are loaded.
            this.addRenderableWidget(new VillagerAccessoriesButton(this.leftPos + LEFT_PANEL_WIDTH - 36, this.topPos + 9,
                    button -> send(new VillagerAccessoriesPacket(id)), Component.literal("Accessories")));
        }
    }

    private void toggle(int x, int y, String icon, BooleanSupplier on, String tooltipKey, CustomPacketPayload packet) {
        // The tooltip is built once, because these toggles' text does not depend on state; only
        // the icon changes.
        Component tooltip = Component.translatable("slimpatch.screen.villager_equipment." + tooltipKey);
        this.addRenderableWidget(new ToggleButton(x, y, icon, on, () -> tooltip, button -> send(packet)));
    }

    private static void send(CustomPacketPayload packet) {
        PacketDistributor.sendToServer(packet);
    }

    /** A villager that takes no commands reads false for every toggle. */
    private boolean commandable(Predicate<CommandableVillager> state) {
        // A null villager also reads false here, since instanceof fails on null.
        return this.villager instanceof CommandableVillager commandable && state.test(commandable);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // This draws the tooltip of whatever slot item the mouse is over, after the slots and
        // widgets have been drawn.
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;
        // This copies the 97x83 top-left region of the inventory texture for the villager panel,
        // including its entity box.
        graphics.blit(INVENTORY_TEXTURE, x, y, 0.0F, 0.0F, 97, 83, 256, 256);
        // These are the top 71 rows of the chest texture: the 17 px title strip plus three 18 px
        // slot rows.
        graphics.blit(CONTAINER_TEXTURE, x + LEFT_PANEL_WIDTH, y, 0.0F, 0.0F, 176, 71, 256, 256);
        // The player-inventory section starts at v=126 in generic_54. Splicing it in at y+71 drops
        // the chest's other three rows, giving 71+96=167 px, which fits the 168 px image.
        graphics.blit(CONTAINER_TEXTURE, x + LEFT_PANEL_WIDTH, y + 71, 0.0F, 126.0F, 176, 96, 256, 256);
        // Slot frames for the two hands, taken from an inventory slot of the same texture.
        graphics.blit(INVENTORY_TEXTURE, x + 77, y + 40, 7.0F, 83.0F, 18, 18, 256, 256);
        graphics.blit(INVENTORY_TEXTURE, x + 77, y + 62, 7.0F, 83.0F, 18, 18, 256, 256);
        if (this.villager != null) {
            // The entity is drawn inside the box from (x+26, y+8) to (x+75, y+78) at scale 34,
            // turning toward the mouse. It is skipped when there is no villager.
            InventoryScreen.renderEntityInInventoryFollowsMouse(graphics, x + 26, y + 8, x + 75, y + 78, 34, 0.0F, mouseX, mouseY, this.villager);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        super.renderLabels(graphics, mouseX, mouseY);
        // With no villager both values stay 0, so the readout shows 0 of 0.
        float health = this.villager == null ? 0.0F : this.villager.getHealth();
        float maxHealth = this.villager == null ? 0.0F : this.villager.getMaxHealth();
        // %.0f rounds to whole points, so 19.5 health shows as 20.
        String hp = Component.translatable("slimpatch.screen.villager_equipment.hp",
                String.format(Locale.ROOT, "%.0f", health), String.format(Locale.ROOT, "%.0f", maxHealth)).getString();
        // Label coordinates here are relative to the panel, so the text ends 20 px before the
        // image's right edge. For example, a 40 px wide string starts at x=216.
        graphics.drawString(this.font, hp, this.imageWidth - this.font.width(hp) - 20, 6, 0x404040, false);
    }

    /**
     * A 16x16 icon showing its on or off texture from the mod's inventory icons, with a tooltip on
     * hover.
     */
    private static final class ToggleButton extends Button {
        /**
         * For the icon "sound" the two textures are slimpatch:textures/gui/inventory/sound_on.png
         * and sound_off.png.
         */
        private final ResourceLocation onTexture;
        private final ResourceLocation offTexture;
        private final BooleanSupplier on;
        private final Supplier<Component> tooltip;

        private ToggleButton(int x, int y, String icon, BooleanSupplier on, Supplier<Component> tooltip, OnPress onPress) {
            // The message is left empty because the icon and tooltip stand in for a text label.
            super(x, y, 16, 16, Component.empty(), onPress, DEFAULT_NARRATION);
            this.onTexture = ResourceLocation.fromNamespaceAndPath("slimpatch", "textures/gui/inventory/" + icon + "_on.png");
            this.offTexture = ResourceLocation.fromNamespaceAndPath("slimpatch", "textures/gui/inventory/" + icon + "_off.png");
            this.on = on;
            this.tooltip = tooltip;
        }

        @Override
        public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // The on-state is read every frame, and the full 16x16 texture is drawn at 1:1.
            graphics.blit(this.on.getAsBoolean() ? this.onTexture : this.offTexture, this.getX(), this.getY(), 0.0F, 0.0F, 16, 16, 16, 16);
            if (this.isHovered()) {
                // The supplier is called on every hovered frame, which lets the armor and mute
                // tooltips follow the villager's current state.
                graphics.renderTooltip(Minecraft.getInstance().font, this.tooltip.get(), mouseX, mouseY);
            }
        }
    }
}
