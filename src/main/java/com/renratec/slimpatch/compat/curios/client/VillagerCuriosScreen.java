/*
 * Draws a client screen with a villager preview on the left, a chest-style inventory area on the
 * right, a Curios slot panel further left and icon buttons on both sides. The combat, follow,
 * armor-visibility and mute buttons read their current state from the previewed entity when it is
 * a CommandableVillager. On click they send packets through PacketDistributor and leave the local
 * state unchanged. The cosmetic and page buttons, and mouse scrolling, go through handleMenuButton
 * with ids 0 (cosmetics), 1 (next page) and 2 (previous page); it applies the id to the client
 * menu and then sends it to the server. The curio panel's size comes from the menu's panel width
 * and grid, and the same numbers drive both drawing and hit-testing.
 */
package com.renratec.slimpatch.compat.curios.client;

import com.renratec.slimpatch.client.gui.VillagerEquipmentScreen;
import com.renratec.slimpatch.client.key.ModKeyBindings;
import com.renratec.slimpatch.compat.curios.CuriosCompat;
import com.renratec.slimpatch.compat.curios.VillagerCurioSlot;
import com.renratec.slimpatch.compat.curios.VillagerCuriosMenu;
import com.renratec.slimpatch.entity.CommandableVillager;
import com.renratec.slimpatch.entity.VillagerCombatMode;
import com.renratec.slimpatch.entity.VillagerFollowMode;
import com.renratec.slimpatch.network.VillagerArmorVisibilityPacket;
import com.renratec.slimpatch.network.VillagerCombatModePacket;
import com.renratec.slimpatch.network.VillagerEquipmentPacket;
import com.renratec.slimpatch.network.VillagerFollowModePacket;
import com.renratec.slimpatch.network.VillagerMutePacket;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The layout is a 100-pixel preview panel followed by a 176-pixel container strip, giving the
 * 276-pixel imageWidth set in the constructor; the curio panel and some buttons are drawn outside
 * that rectangle.
 */
public class VillagerCuriosScreen extends AbstractContainerScreen<VillagerCuriosMenu> {
    private static final ResourceLocation CONTAINER_TEXTURE = ResourceLocation.withDefaultNamespace(
        "textures/gui/container/generic_54.png"
    );
    private static final ResourceLocation INVENTORY_TEXTURE = ResourceLocation.withDefaultNamespace(
        "textures/gui/container/inventory.png"
    );
    private static final ResourceLocation CURIO_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "curios",
        "textures/gui/curios/inventory.png"
    );
    private static final ResourceLocation COSMETIC_ON_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "curios",
        "textures/gui/curios/cosmetic_on.png"
    );
    private static final ResourceLocation COSMETIC_ON_HIGHLIGHTED_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "curios",
        "textures/gui/curios/cosmetic_on_highlighted.png"
    );
    private static final ResourceLocation COSMETIC_OFF_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "curios",
        "textures/gui/curios/cosmetic_off.png"
    );
    private static final ResourceLocation COSMETIC_OFF_HIGHLIGHTED_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "curios",
        "textures/gui/curios/cosmetic_off_highlighted.png"
    );
    /**
     * The chest-style textures are drawn this far right of leftPos, and 100 + 176 matches
     * imageWidth 276.
     */
    private static final int LEFT_PANEL_WIDTH = 100;
    /**
     * Texel position in inventory.png where an empty slot frame is sampled for the two extra
     * equipment slot backgrounds.
     */
    private static final int SLOT_TEXTURE_U = 7;
    private static final int SLOT_TEXTURE_V = 83;
    private static final int SLOT_SIZE = 18;
    /**
     * One-pixel strips copied over the left and top edges of the lower extra slot, with the corner
     * pixel where they meet filled in this colour.
     */
    private static final int OFFHAND_SLOT_VISUAL_COVER_WIDTH = 1;
    private static final int OFFHAND_SLOT_VISUAL_COVER_HEIGHT = 1;
    private static final int OFFHAND_SLOT_VISUAL_CORNER_COLOR = 0xFFC6C6C6;
    /**
     * Right-hand button column x relative to leftPos; 278 puts it just past the 276-pixel image
     * edge.
     */
    private static final int COMBAT_BUTTON_X_OFFSET = 278;
    private static final int COMBAT_BUTTON_Y = 4;
    private static final int COMBAT_BUTTON_WIDTH = 16;
    private static final int COMBAT_BUTTON_HEIGHT = 16;
    /**
     * Vertical step between stacked buttons: a 16-pixel button plus 6 pixels, so the 20-pixel
     * backplates drawn behind them leave a 2-pixel gap.
     */
    private static final int COMBAT_BUTTON_SPACING = 22;
    /**
     * Extra space between the combat group and the follow group; the first follow button lands at
     * 4 + 3 * 22 + 6 = 76 below topPos.
     */
    private static final int FOLLOW_BUTTON_GROUP_GAP = 6;
    /**
     * Negative offsets place the armor and mute buttons 17 pixels left of the GUI's left edge.
     */
    private static final int ARMOR_VISIBILITY_BUTTON_X_OFFSET = -17;
    private static final int ARMOR_VISIBILITY_BUTTON_Y = 4;
    private static final int MUTE_BUTTON_X_OFFSET = -17;
    private static final int MUTE_BUTTON_Y = 26;
    private static final int ICON_BUTTON_SIZE = 16;
    private static final int ICON_TEXTURE_SIZE = 16;
    /**
     * A backplate is 20 pixels wide, that is the 16-pixel icon plus 2 pixels of padding on each
     * side, and it is drawn at the button position minus the padding.
     */
    private static final int ICON_BACKPLATE_SIZE = 20;
    private static final int ICON_BACKPLATE_PADDING = 2;
    private static final int ICON_BACKPLATE_COLOR = 0xFF8B8B8B;
    private static final int ICON_BACKPLATE_LIGHT = 0xFFCFCFCF;
    private static final int ICON_BACKPLATE_DARK = 0xFF4F4F4F;
    private static final ResourceLocation COMBAT_AGGRESSIVE_ON_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "slimpatch",
        "textures/gui/inventory/combat_aggressive_on.png"
    );
    private static final ResourceLocation COMBAT_AGGRESSIVE_OFF_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "slimpatch",
        "textures/gui/inventory/combat_aggressive_off.png"
    );
    private static final ResourceLocation COMBAT_DEFENSIVE_ON_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "slimpatch",
        "textures/gui/inventory/combat_defensive_on.png"
    );
    private static final ResourceLocation COMBAT_DEFENSIVE_OFF_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "slimpatch",
        "textures/gui/inventory/combat_defensive_off.png"
    );
    private static final ResourceLocation COMBAT_PASSIVE_ON_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "slimpatch",
        "textures/gui/inventory/combat_passive_on.png"
    );
    private static final ResourceLocation COMBAT_PASSIVE_OFF_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "slimpatch",
        "textures/gui/inventory/combat_passive_off.png"
    );
    private static final ResourceLocation FOLLOW_CLOSE_ON_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "slimpatch",
        "textures/gui/inventory/follow_close_on.png"
    );
    private static final ResourceLocation FOLLOW_CLOSE_OFF_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "slimpatch",
        "textures/gui/inventory/follow_close_off.png"
    );
    private static final ResourceLocation FOLLOW_RELAXED_ON_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "slimpatch",
        "textures/gui/inventory/follow_relaxed_on.png"
    );
    private static final ResourceLocation FOLLOW_RELAXED_OFF_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "slimpatch",
        "textures/gui/inventory/follow_relaxed_off.png"
    );
    private static final ResourceLocation ARMOR_HIDDEN_ON_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "slimpatch",
        "textures/gui/inventory/armor_hidden_on.png"
    );
    private static final ResourceLocation ARMOR_HIDDEN_OFF_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "slimpatch",
        "textures/gui/inventory/armor_hidden_off.png"
    );
    private static final ResourceLocation SOUND_ON_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "slimpatch",
        "textures/gui/inventory/sound_on.png"
    );
    private static final ResourceLocation SOUND_OFF_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "slimpatch",
        "textures/gui/inventory/sound_off.png"
    );
    /**
     * Alpha used to tint the curio overlay drawn over cosmetic slots while cosmetics are being
     * viewed.
     */
    private static final float COSMETIC_SLOT_OVERLAY_ALPHA = 0.35F;
    /**
     * Static, so it is shared by every instance of this screen and persists when the screen is
     * reopened. mouseScrolled sets it to 2 after a page change and refuses to page again until
     * render has counted it down to 0.
     */
    private static int scrollCooldown;
    /**
     * Taken from the menu and possibly null; every method that uses it checks for null or uses
     * instanceof first.
     */
    private final LivingEntity villagerPreview;

    /**
     * The label x of 108 is 8 pixels inside the container strip, which starts at 100.
     */
    public VillagerCuriosScreen(VillagerCuriosMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.villagerPreview = menu.getVillager();
        this.imageWidth = 276;
        this.imageHeight = 168;
        this.inventoryLabelX = 108;
        this.inventoryLabelY = 74;
        this.titleLabelX = 108;
        this.titleLabelY = 6;
    }

    @Override
    protected void init() {
        super.init();
        // super.init must run first because it computes leftPos and topPos, which every button
        // position here is based on.
        int buttonX = this.leftPos + COMBAT_BUTTON_X_OFFSET;
        this.addRenderableWidget(
            new CombatModeButton(
                buttonX,
                this.topPos + COMBAT_BUTTON_Y,
                VillagerCombatMode.AGGRESSIVE,
                COMBAT_AGGRESSIVE_ON_TEXTURE,
                COMBAT_AGGRESSIVE_OFF_TEXTURE,
                Component.translatable("slimpatch.screen.villager_equipment.combat.aggressive.tooltip")
            )
        );
        this.addRenderableWidget(
            new CombatModeButton(
                buttonX,
                this.topPos + COMBAT_BUTTON_Y + COMBAT_BUTTON_SPACING,
                VillagerCombatMode.DEFENSIVE,
                COMBAT_DEFENSIVE_ON_TEXTURE,
                COMBAT_DEFENSIVE_OFF_TEXTURE,
                Component.translatable("slimpatch.screen.villager_equipment.combat.defensive.tooltip")
            )
        );
        this.addRenderableWidget(
            new CombatModeButton(
                buttonX,
                this.topPos + COMBAT_BUTTON_Y + (COMBAT_BUTTON_SPACING * 2),
                VillagerCombatMode.PASSIVE,
                COMBAT_PASSIVE_ON_TEXTURE,
                COMBAT_PASSIVE_OFF_TEXTURE,
                Component.translatable("slimpatch.screen.villager_equipment.combat.passive.tooltip")
            )
        );
        // Must match the follow backplate position computed in renderBg, or the icons and their
        // backplates drift apart.
        int followButtonY = this.topPos + COMBAT_BUTTON_Y + (COMBAT_BUTTON_SPACING * 3) + FOLLOW_BUTTON_GROUP_GAP;
        this.addRenderableWidget(
            new FollowModeButton(
                buttonX,
                followButtonY,
                VillagerFollowMode.CLOSE,
                FOLLOW_CLOSE_ON_TEXTURE,
                FOLLOW_CLOSE_OFF_TEXTURE,
                Component.translatable("slimpatch.screen.villager_equipment.follow.close.tooltip")
            )
        );
        this.addRenderableWidget(
            new FollowModeButton(
                buttonX,
                followButtonY + COMBAT_BUTTON_SPACING,
                VillagerFollowMode.RELAXED,
                FOLLOW_RELAXED_ON_TEXTURE,
                FOLLOW_RELAXED_OFF_TEXTURE,
                Component.translatable("slimpatch.screen.villager_equipment.follow.relaxed.tooltip")
            )
        );
        int armorVisibilityButtonX = this.leftPos + ARMOR_VISIBILITY_BUTTON_X_OFFSET;
        this.addRenderableWidget(
            new ArmorVisibilityButton(
                armorVisibilityButtonX,
                this.topPos + ARMOR_VISIBILITY_BUTTON_Y
            )
        );
        this.addRenderableWidget(new MuteButton(this.leftPos + MUTE_BUTTON_X_OFFSET, this.topPos + MUTE_BUTTON_Y));
        // Clicking this button leaves the curios view by calling returnToEquipment; it sits 24
        // pixels in from the right edge of the preview panel.
        this.addRenderableWidget(new VillagerCuriosButton(this.leftPos + LEFT_PANEL_WIDTH - 24, this.topPos + 8, button -> this.returnToEquipment(), Component.literal("Curios")));
        // The cosmetic toggle is created at 0,0 and positions itself each frame, so it only needs
        // adding when the menu has cosmetics.
        if (this.menu.hasCosmetics()) {
            this.addRenderableWidget(new CosmeticToggleButton());
        }

        // Both page buttons are added together, and each one sets its active state every frame; a
        // single-page menu gets neither.
        if (this.menu.getTotalPages() > 1) {
            this.addRenderableWidget(new PageToggleButton(true));
            this.addRenderableWidget(new PageToggleButton(false));
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTicks, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;
        // Only the top-left 97x83 region of the inventory texture is used as the preview panel
        // backdrop.
        graphics.blit(INVENTORY_TEXTURE, x, y, 0.0F, 0.0F, 97, 83, 256, 256);
        // The container strip is stitched from the top 71 rows of the texture and 96 rows taken
        // from v 126, giving 167 pixels and skipping the texture's middle rows.
        graphics.blit(CONTAINER_TEXTURE, x + LEFT_PANEL_WIDTH, y, 0.0F, 0.0F, 176, 71, 256, 256);
        graphics.blit(CONTAINER_TEXTURE, x + LEFT_PANEL_WIDTH, y + 71, 0.0F, 126.0F, 176, 96, 256, 256);
        renderCurioPanel(graphics, x, y);
        // These backplate positions repeat the button coordinates from init minus the padding;
        // changing a button offset requires changing both places.
        renderIconBackplate(
            graphics,
            x + ARMOR_VISIBILITY_BUTTON_X_OFFSET - ICON_BACKPLATE_PADDING,
            y + ARMOR_VISIBILITY_BUTTON_Y - ICON_BACKPLATE_PADDING
        );
        renderIconBackplate(graphics, x + ARMOR_VISIBILITY_BUTTON_X_OFFSET - ICON_BACKPLATE_PADDING, y + MUTE_BUTTON_Y - ICON_BACKPLATE_PADDING);
        int rightButtonX = x + COMBAT_BUTTON_X_OFFSET;
        renderIconBackplate(graphics, rightButtonX - ICON_BACKPLATE_PADDING, y + COMBAT_BUTTON_Y - ICON_BACKPLATE_PADDING);
        renderIconBackplate(graphics, rightButtonX - ICON_BACKPLATE_PADDING, y + COMBAT_BUTTON_Y + COMBAT_BUTTON_SPACING - ICON_BACKPLATE_PADDING);
        renderIconBackplate(
            graphics,
            rightButtonX - ICON_BACKPLATE_PADDING,
            y + COMBAT_BUTTON_Y + (COMBAT_BUTTON_SPACING * 2) - ICON_BACKPLATE_PADDING
        );
        int followButtonY = y + COMBAT_BUTTON_Y + (COMBAT_BUTTON_SPACING * 3) + FOLLOW_BUTTON_GROUP_GAP;
        renderIconBackplate(graphics, rightButtonX - ICON_BACKPLATE_PADDING, followButtonY - ICON_BACKPLATE_PADDING);
        renderIconBackplate(
            graphics,
            rightButtonX - ICON_BACKPLATE_PADDING,
            followButtonY + COMBAT_BUTTON_SPACING - ICON_BACKPLATE_PADDING
        );
        // Two extra slot frames are drawn at (77,40) and (77,62) relative to the GUI origin,
        // beside the preview.
        renderEquipmentSlotBackground(graphics, x + 77, y + 40);
        // Cover the inventory texture's edge pixels so the extra offhand slot blends in
        graphics.blit(
            INVENTORY_TEXTURE,
            x + 77 - OFFHAND_SLOT_VISUAL_COVER_WIDTH,
            y + 62,
            75.0F,
            62.0F,
            OFFHAND_SLOT_VISUAL_COVER_WIDTH,
            SLOT_SIZE,
            256,
            256
        );
        // Copies the one-pixel row above the lower slot's position from the texture's row 60, so
        // the slot's top edge matches the surrounding background.
        graphics.blit(
            INVENTORY_TEXTURE,
            x + 77,
            y + 62 - OFFHAND_SLOT_VISUAL_COVER_HEIGHT,
            77.0F,
            60.0F,
            SLOT_SIZE,
            OFFHAND_SLOT_VISUAL_COVER_HEIGHT,
            256,
            256
        );
        // Fills the single pixel where the left and top cover strips meet, which neither blit
        // covers.
        graphics.fill(
            x + 77 - OFFHAND_SLOT_VISUAL_COVER_WIDTH,
            y + 62 - OFFHAND_SLOT_VISUAL_COVER_HEIGHT,
            x + 77,
            y + 62,
            OFFHAND_SLOT_VISUAL_CORNER_COLOR
        );
        renderEquipmentSlotBackground(graphics, x + 77, y + 62);
        // The entity is drawn in the box from (26,8) to (75,78) at scale 34; its rotation follows
        // the mouse relative to the box centre.
        if (this.villagerPreview != null) {
            int renderX1 = x + 26;
            int renderY1 = y + 8;
            int renderX2 = x + 75;
            int renderY2 = y + 78;
            float centerX = (renderX1 + renderX2) / 2.0F;
            float centerY = (renderY1 + renderY2) / 2.0F;
            InventoryScreen.renderEntityInInventoryFollowsMouse(graphics, renderX1, renderY1, renderX2, renderY2, 34, 0.0F, centerX, centerY, this.villagerPreview);
        }
    }

    /**
     * Draws the Curios panel to the left of the GUI: an optional cosmetic tab, then a frame piece
     * per grid column, then slot strips, then translucent overlays on cosmetic slots.
     */
    private void renderCurioPanel(GuiGraphics graphics, int guiLeft, int guiTop) {
        // An empty grid returns here, which also keeps grid.get(0) below from failing.
        if (this.menu.getPanelWidth() <= 0 || this.menu.getGrid().isEmpty()) {
            return;
        }

        // The panel starts 55 pixels left of the GUI and moves a further 18 pixels left per extra
        // column; for a grid of 3 columns, xOffset becomes -55 - 36 = -91.
        int xOffset = -55;
        int yOffset = guiTop;
        boolean pageOffset = this.menu.getTotalPages() > 1;
        // The cosmetic tab sits 23 pixels above the top of the panel and is shown only while
        // cosmetics are being viewed.
        if (this.menu.hasCosmetics() && this.menu.isViewingCosmetics()) {
            graphics.blit(CURIO_TEXTURE, guiLeft + xOffset + 2, yOffset - 23, 32, 0, 28, 24);
        }

        List<Integer> grid = this.menu.getGrid();
        xOffset -= (grid.size() - 1) * 18;
        for (int column = 0; column < grid.size(); column++) {
            // Every column's frame height is taken from the first column's row count, while the
            // slot strips drawn later use each column's own count.
            int rows = grid.get(0);
            // For example 3 rows give 7 + 54 = 61 pixels, or 69 when pages exist, which makes room
            // for the page buttons.
            int upperHeight = 7 + rows * SLOT_SIZE;
            int xTextureOffset = 91;
            if (pageOffset) {
                upperHeight += 8;
            }

            // Columns after the first sample the frame 7 pixels further right in the texture (98
            // instead of 91), which omits the left border.
            if (column != 0) {
                xTextureOffset += 7;
            }

            graphics.blit(CURIO_TEXTURE, guiLeft + xOffset, yOffset, xTextureOffset, 0, 25, upperHeight);
            // The 7-pixel bottom edge comes from texture row 159 and is placed directly under the
            // upper part.
            graphics.blit(CURIO_TEXTURE, guiLeft + xOffset, yOffset + upperHeight, xTextureOffset, 159, 25, 7);
            // A single column gets a second frame copy 7 pixels to the right, which widens the
            // frame to hold one slot.
            if (grid.size() == 1) {
                xTextureOffset += 7;
                graphics.blit(CURIO_TEXTURE, guiLeft + xOffset + 7, yOffset, xTextureOffset, 0, 25, upperHeight);
                graphics.blit(CURIO_TEXTURE, guiLeft + xOffset + 7, yOffset + upperHeight, xTextureOffset, 159, 25, 7);
            }

            // The first column advances 25 pixels (border plus slot), later columns 18.
            xOffset += column == 0 ? 25 : SLOT_SIZE;
        }

        // After the loop xOffset equals start + 25 + 18 * (n - 1); subtracting 18 * n leaves start
        // + 7, so the slot strips begin 7 pixels inside the frame.
        xOffset -= grid.size() * SLOT_SIZE;
        // With pages, the slots move down 8 pixels to match the taller frame.
        if (pageOffset) {
            yOffset += 8;
        }

        // Each column is one vertical strip of slot frames sampled from (7,7), and its height is
        // that column's rows times 18.
        for (int rows : grid) {
            int columnHeight = rows * SLOT_SIZE;
            graphics.blit(CURIO_TEXTURE, guiLeft + xOffset, yOffset + 7, 7, 7, SLOT_SIZE, columnHeight);
            xOffset += SLOT_SIZE;
        }

        if (this.menu.isViewingCosmetics()) {
            // Only cosmetic curio slots are tinted. The shader colour is reset to opaque after
            // each blit so later drawing is not faded, and the -1 offsets cover the slot's
            // 18-pixel frame around its 16-pixel inner area.
            for (Slot slot : this.menu.slots) {
                if (slot instanceof VillagerCurioSlot curioSlot && curioSlot.isCosmetic()) {
                    RenderSystem.enableBlend();
                    RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, COSMETIC_SLOT_OVERLAY_ALPHA);
                    graphics.blit(CURIO_TEXTURE, slot.x + this.leftPos - 1, slot.y + this.topPos - 1, 32, 50, SLOT_SIZE, SLOT_SIZE);
                    RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
                    RenderSystem.disableBlend();
                }
            }
        }
    }

    @Override
    public void renderTransparentBackground(GuiGraphics graphics) {
        graphics.fill(0, 0, this.width, this.height, 0x78000000);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // The cooldown is lowered on frames drawn while the player's tick count is a multiple of
        // 5; several frames drawn during such a tick each lower it.
        if (scrollCooldown > 0 && this.minecraft != null && this.minecraft.player != null && this.minecraft.player.tickCount % 5 == 0) {
            scrollCooldown--;
        }

        // Background first, then super.render for panels, slots and widgets, then tooltips last so
        // they draw over everything.
        this.renderBackground(graphics, mouseX, mouseY, partialTicks);
        super.render(graphics, mouseX, mouseY, partialTicks);
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected boolean hasClickedOutside(double mouseX, double mouseY, int guiLeft, int guiTop, int mouseButton) {
        // Clicks on the curio panel or its tab and page buttons lie outside the base image
        // rectangle, so they are excluded here; otherwise the container would handle them as
        // clicks outside the window.
        return super.hasClickedOutside(mouseX, mouseY, guiLeft, guiTop, mouseButton) && !this.isInsideCurioPanel(mouseX, mouseY) && !this.isInsideCurioControls(mouseX, mouseY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (this.menu.getTotalPages() > 1 && this.isInsideCurioPanel(mouseX, mouseY) && scrollCooldown <= 0) {
            if (scrollY < 0.0D && this.menu.getCurrentPage() + 1 < this.menu.getTotalPages()) {
                this.handleMenuButton(1);
                scrollCooldown = 2;
                return true;
            }

            if (scrollY > 0.0D && this.menu.getCurrentPage() > 0) {
                this.handleMenuButton(2);
                scrollCooldown = 2;
                return true;
            }
        }

        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The dialogue key closes this screen instead of being handled as a container key; the
        // null check covers a binding field that was never set.
        if (ModKeyBindings.OPEN_DIALOGUE != null && ModKeyBindings.OPEN_DIALOGUE.matches(keyCode, scanCode)) {
            this.onClose();
            return true;
        }

        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Coordinates are relative to the GUI origin. The HP text is right-aligned so it ends 20
        // pixels before the image's right edge, whatever its width.
        graphics.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, 0x404040, false);
        graphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0x404040, false);
        String hpText = this.getHealthText();
        graphics.drawString(this.font, hpText, this.imageWidth - this.font.width(hpText) - 20, 6, 0x404040, false);
    }

    @Override
    protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        // An empty curio slot shows the slot's own tooltip, which describes what it accepts, but
        // only when nothing is on the cursor; every other case uses the default item tooltip.
        if (this.minecraft != null
            && this.minecraft.player != null
            && this.minecraft.player.containerMenu.getCarried().isEmpty()
            && this.hoveredSlot instanceof VillagerCurioSlot curioSlot
            && !curioSlot.hasItem()) {
            graphics.renderTooltip(this.font, curioSlot.getSlotTooltip(), mouseX, mouseY);
            return;
        }

        super.renderTooltip(graphics, mouseX, mouseY);
    }

    private void renderEquipmentSlotBackground(GuiGraphics graphics, int x, int y) {
        // Samples an 18x18 empty slot frame from the inventory texture.
        graphics.blit(INVENTORY_TEXTURE, x, y, SLOT_TEXTURE_U, SLOT_TEXTURE_V, SLOT_SIZE, SLOT_SIZE, 256, 256);
    }

    /**
     * Mirrors the panel geometry: it spans panelWidth pixels ending PANEL_GAP pixels left of
     * leftPos. Its height is the first column's rows times 18 plus 14, plus 8 with pages; for
     * example 4 rows give 86 or 94. The ranges include the low edge and exclude the high edge.
     */
    private boolean isInsideCurioPanel(double mouseX, double mouseY) {
        if (this.menu.getPanelWidth() <= 0 || this.menu.getGrid().isEmpty()) {
            return false;
        }

        int left = this.leftPos - this.menu.getPanelWidth() - CuriosCompat.PANEL_GAP;
        int top = this.topPos;
        int height = this.menu.getGrid().get(0) * SLOT_SIZE + 14;
        if (this.menu.getTotalPages() > 1) {
            height += 8;
        }

        return mouseX >= left && mouseX < left + this.menu.getPanelWidth() && mouseY >= top && mouseY < top + height;
    }

    /**
     * These rectangles repeat the positions that CosmeticToggleButton and PageToggleButton assign
     * themselves in renderWidget, so the offsets must be changed in both places together.
     */
    private boolean isInsideCurioControls(double mouseX, double mouseY) {
        if (this.menu.hasCosmetics()) {
            int cosmeticsX = this.getGuiLeft() - 49;
            int cosmeticsY = this.getGuiTop() - 18;
            if (mouseX >= cosmeticsX && mouseX < cosmeticsX + 20 && mouseY >= cosmeticsY && mouseY < cosmeticsY + 17) {
                return true;
            }
        }

        if (this.menu.getTotalPages() > 1) {
            int nextX = this.getGuiLeft() - 39;
            int prevX = this.getGuiLeft() - 50;
            int y = this.getGuiTop() + 2;
            if (mouseY >= y && mouseY < y + 12) {
                // Inside the button row, the result depends only on whether x falls on one of the
                // two 11-pixel page buttons.
                return (mouseX >= nextX && mouseX < nextX + 11) || (mouseX >= prevX && mouseX < prevX + 11);
            }
        }

        return false;
    }

    /**
     * Draws a bevelled 20x20 plate: two overlapping fills form a cross with 2-pixel corners cut
     * away. Light lines go on the top and left with an inner corner pixel, and dark lines on the
     * bottom and right with the opposite inner corner.
     */
    private void renderIconBackplate(GuiGraphics graphics, int x, int y) {
        graphics.fill(x + ICON_BACKPLATE_PADDING, y, x + ICON_BACKPLATE_SIZE - ICON_BACKPLATE_PADDING, y + ICON_BACKPLATE_SIZE, ICON_BACKPLATE_COLOR);
        graphics.fill(x, y + ICON_BACKPLATE_PADDING, x + ICON_BACKPLATE_SIZE, y + ICON_BACKPLATE_SIZE - ICON_BACKPLATE_PADDING, ICON_BACKPLATE_COLOR);
        graphics.fill(x + ICON_BACKPLATE_PADDING, y, x + ICON_BACKPLATE_SIZE - ICON_BACKPLATE_PADDING, y + 1, ICON_BACKPLATE_LIGHT);
        graphics.fill(x, y + ICON_BACKPLATE_PADDING, x + 1, y + ICON_BACKPLATE_SIZE - ICON_BACKPLATE_PADDING, ICON_BACKPLATE_LIGHT);
        graphics.fill(x + 1, y + 1, x + ICON_BACKPLATE_PADDING, y + ICON_BACKPLATE_PADDING, ICON_BACKPLATE_LIGHT);
        graphics.fill(x + ICON_BACKPLATE_PADDING, y + ICON_BACKPLATE_SIZE - 1, x + ICON_BACKPLATE_SIZE - ICON_BACKPLATE_PADDING, y + ICON_BACKPLATE_SIZE, ICON_BACKPLATE_DARK);
        graphics.fill(x + ICON_BACKPLATE_SIZE - 1, y + ICON_BACKPLATE_PADDING, x + ICON_BACKPLATE_SIZE, y + ICON_BACKPLATE_SIZE - ICON_BACKPLATE_PADDING, ICON_BACKPLATE_DARK);
        graphics.fill(x + ICON_BACKPLATE_SIZE - ICON_BACKPLATE_PADDING, y + ICON_BACKPLATE_SIZE - ICON_BACKPLATE_PADDING, x + ICON_BACKPLATE_SIZE - 1, y + ICON_BACKPLATE_SIZE - 1, ICON_BACKPLATE_DARK);
    }

    /**
     * Non-commandable entities report DEFENSIVE, so that button shows as selected for them.
     */
    private VillagerCombatMode getCombatMode() {
        if (this.villagerPreview instanceof CommandableVillager commandableVillager) {
            return commandableVillager.getCombatMode();
        }

        return VillagerCombatMode.DEFENSIVE;
    }

    /**
     * Non-commandable entities report CLOSE, so that follow button shows as selected for them.
     */
    private VillagerFollowMode getFollowMode() {
        if (this.villagerPreview instanceof CommandableVillager commandableVillager) {
            return commandableVillager.getFollowMode();
        }

        return VillagerFollowMode.CLOSE;
    }

    private String getHealthText() {
        // With no entity, the label shows 0 for both current and maximum health.
        if (this.villagerPreview == null) {
            return Component.translatable("slimpatch.screen.villager_equipment.hp", 0, 0).getString();
        }

        return Component.translatable(
            "slimpatch.screen.villager_equipment.hp",
            formatHealthValue(this.villagerPreview.getHealth()),
            formatHealthValue(this.villagerPreview.getMaxHealth())
        ).getString();
    }

    /**
     * Values within 0.01 of a whole number print without decimals, for example 19.996 gives "20";
     * others print with one decimal, for example 12.5 gives "12.5". Locale.ROOT keeps the decimal
     * point a '.' regardless of the player's locale.
     */
    private String formatHealthValue(float value) {
        if (Math.abs(value - Math.round(value)) < 0.01F) {
            return Integer.toString(Math.round(value));
        }

        return String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Non-commandable entities count as showing armor and as not muted, which decides the icons
     * and the value that a click sends.
     */
    private boolean isArmorHidden() {
        if (this.villagerPreview instanceof CommandableVillager commandableVillager) {
            return commandableVillager.isArmorHidden();
        }

        return false;
    }

    private boolean isMuted() {
        if (this.villagerPreview instanceof CommandableVillager commandableVillager) {
            return commandableVillager.isMuted();
        }

        return false;
    }

    /**
     * The preview entity is stored on VillagerEquipmentScreen before the request is sent, so that
     * screen has it when it opens; only the entity id travels in the packet.
     */
    private void returnToEquipment() {
        if (this.villagerPreview == null || this.minecraft == null || this.minecraft.player == null) {
            return;
        }

        VillagerEquipmentScreen.setPreviewVillager(this.villagerPreview);
        PacketDistributor.sendToServer(new VillagerEquipmentPacket(this.villagerPreview.getId()));
    }

    /**
     * The button id is applied to the client menu first so the page or cosmetic view updates at
     * once, then sent with the container id so the server menu applies the same id. The ids used
     * here are 0 for cosmetics, 1 for the next page and 2 for the previous page.
     */
    private void handleMenuButton(int buttonId) {
        if (this.minecraft == null || this.minecraft.player == null || this.minecraft.gameMode == null) {
            return;
        }

        this.menu.handleClientButton(buttonId, this.minecraft.player.getInventory());
        this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, buttonId);
    }

    /**
     * Each send method does nothing without an entity or a player; it sends only the entity id and
     * the requested value, leaving the visible state to change when the entity itself does.
     */
    private void sendCombatMode(VillagerCombatMode combatMode) {
        if (this.villagerPreview == null || this.minecraft == null || this.minecraft.player == null) {
            return;
        }

        PacketDistributor.sendToServer(new VillagerCombatModePacket(this.villagerPreview.getId(), combatMode));
    }

    private void sendFollowMode(VillagerFollowMode followMode) {
        if (this.villagerPreview == null || this.minecraft == null || this.minecraft.player == null) {
            return;
        }

        PacketDistributor.sendToServer(new VillagerFollowModePacket(this.villagerPreview.getId(), followMode));
    }

    private void sendArmorVisibility(boolean hidden) {
        if (this.villagerPreview == null || this.minecraft == null || this.minecraft.player == null) {
            return;
        }

        PacketDistributor.sendToServer(new VillagerArmorVisibilityPacket(this.villagerPreview.getId(), hidden));
    }

    private void sendMute(boolean muted) {
        if (this.villagerPreview == null || this.minecraft == null || this.minecraft.player == null) {
            return;
        }

        PacketDistributor.sendToServer(new VillagerMutePacket(this.villagerPreview.getId(), muted));
    }

    /**
     * Selection is not stored in the button: each frame it compares the entity's current combat
     * mode with its own, so it changes only when the entity's mode changes.
     */
    private class CombatModeButton extends Button {
        private final VillagerCombatMode combatMode;
        private final ResourceLocation onTexture;
        private final ResourceLocation offTexture;
        private final Component tooltip;

        private CombatModeButton(
            int x,
            int y,
            VillagerCombatMode combatMode,
            ResourceLocation onTexture,
            ResourceLocation offTexture,
            Component tooltip
        ) {
            // The mode is captured from the constructor argument, so the click handler does not
            // depend on the field assigned below.
            super(x, y, COMBAT_BUTTON_WIDTH, COMBAT_BUTTON_HEIGHT, Component.empty(), b -> sendCombatMode(combatMode), DEFAULT_NARRATION);
            this.combatMode = combatMode;
            this.onTexture = onTexture;
            this.offTexture = offTexture;
            this.tooltip = tooltip;
        }

        @Override
        public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
            ResourceLocation texture = getCombatMode() == this.combatMode ? this.onTexture : this.offTexture;
            graphics.blit(texture, this.getX(), this.getY(), 0.0F, 0.0F, this.width, this.height, ICON_TEXTURE_SIZE, ICON_TEXTURE_SIZE);

            if (this.isHovered) {
                graphics.renderTooltip(VillagerCuriosScreen.this.font, this.tooltip, mouseX, mouseY);
            }
        }
    }

    /**
     * Works like CombatModeButton, but for the follow mode; it uses the same 16x16 size.
     */
    private class FollowModeButton extends Button {
        private final VillagerFollowMode followMode;
        private final ResourceLocation onTexture;
        private final ResourceLocation offTexture;
        private final Component tooltip;

        private FollowModeButton(
            int x,
            int y,
            VillagerFollowMode followMode,
            ResourceLocation onTexture,
            ResourceLocation offTexture,
            Component tooltip
        ) {
            super(x, y, COMBAT_BUTTON_WIDTH, COMBAT_BUTTON_HEIGHT, Component.empty(), b -> sendFollowMode(followMode), DEFAULT_NARRATION);
            this.followMode = followMode;
            this.onTexture = onTexture;
            this.offTexture = offTexture;
            this.tooltip = tooltip;
        }

        @Override
        public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
            ResourceLocation texture = getFollowMode() == this.followMode ? this.onTexture : this.offTexture;
            graphics.blit(texture, this.getX(), this.getY(), 0.0F, 0.0F, this.width, this.height, ICON_TEXTURE_SIZE, ICON_TEXTURE_SIZE);

            if (this.isHovered) {
                graphics.renderTooltip(VillagerCuriosScreen.this.font, this.tooltip, mouseX, mouseY);
            }
        }
    }

    /**
     * Toggle button: a click sends the opposite of the current hidden state and makes no local
     * change.
     */
    private class ArmorVisibilityButton extends Button {
        private ArmorVisibilityButton(int x, int y) {
            super(x, y, ICON_BUTTON_SIZE, ICON_BUTTON_SIZE, Component.empty(), b -> sendArmorVisibility(!isArmorHidden()), DEFAULT_NARRATION);
        }

        @Override
        public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
            boolean armorHidden = isArmorHidden();
            // The "on" icon means armor is hidden, and the tooltip key follows the same state.
            ResourceLocation texture = armorHidden ? ARMOR_HIDDEN_ON_TEXTURE : ARMOR_HIDDEN_OFF_TEXTURE;
            Component tooltip = Component.translatable(
                armorHidden
                    ? "slimpatch.screen.villager_equipment.armor.toggle.tooltip.hidden"
                    : "slimpatch.screen.villager_equipment.armor.toggle.tooltip.visible"
            );
            graphics.blit(texture, this.getX(), this.getY(), 0.0F, 0.0F, this.width, this.height, ICON_TEXTURE_SIZE, ICON_TEXTURE_SIZE);

            if (this.isHovered) {
                graphics.renderTooltip(VillagerCuriosScreen.this.font, tooltip, mouseX, mouseY);
            }
        }
    }

    private class MuteButton extends Button {
        private MuteButton(int x, int y) {
            // A click sends the inverse of the current muted state.
            super(x, y, ICON_BUTTON_SIZE, ICON_BUTTON_SIZE, Component.empty(), b -> sendMute(!isMuted()), DEFAULT_NARRATION);
        }

        @Override
        public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
            boolean muted = isMuted();
            // The icon is inverted relative to the flag: a muted entity shows the sound-off icon.
            ResourceLocation texture = muted ? SOUND_OFF_TEXTURE : SOUND_ON_TEXTURE;
            Component tooltip = Component.translatable(
                muted
                    ? "slimpatch.screen.villager_equipment.mute.tooltip.muted"
                    : "slimpatch.screen.villager_equipment.mute.tooltip.enabled"
            );
            graphics.blit(texture, this.getX(), this.getY(), 0.0F, 0.0F, this.width, this.height, ICON_TEXTURE_SIZE, ICON_TEXTURE_SIZE);

            if (this.isHovered) {
                graphics.renderTooltip(VillagerCuriosScreen.this.font, tooltip, mouseX, mouseY);
            }
        }
    }

    private class CosmeticToggleButton extends Button {
        /**
         * Created at 0,0 because its real position is relative to the GUI origin, which it
         * reapplies every frame.
         */
        private CosmeticToggleButton() {
            super(0, 0, 20, 17, Component.empty(), b -> handleMenuButton(0), DEFAULT_NARRATION);
        }

        @Override
        public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
            // The 20x17 area at (-49,-18) here must stay equal to the rectangle tested in
            // isInsideCurioControls.
            this.setX(getGuiLeft() - 49);
            this.setY(getGuiTop() - 18);
            boolean on = menu.isViewingCosmetics();
            ResourceLocation texture;
            if (on) {
                texture = this.isHoveredOrFocused() ? COSMETIC_ON_HIGHLIGHTED_TEXTURE : COSMETIC_ON_TEXTURE;
            } else {
                texture = this.isHoveredOrFocused() ? COSMETIC_OFF_HIGHLIGHTED_TEXTURE : COSMETIC_OFF_TEXTURE;
            }

            // Passing the button size as the texture size stretches the whole 20x17 image across
            // the button.
            graphics.blit(texture, this.getX(), this.getY(), 0.0F, 0.0F, this.width, this.height, this.width, this.height);
            if (this.isHovered()) {
                graphics.renderTooltip(
                    VillagerCuriosScreen.this.font,
                    Component.translatable("gui.curios.toggle.cosmetics"),
                    mouseX,
                    mouseY
                );
            }
        }
    }

    private class PageToggleButton extends Button {
        private final boolean next;

        private PageToggleButton(boolean next) {
            // The next button sends id 1 and the previous button sends id 2, the same ids
            // mouseScrolled uses.
            super(0, 0, 11, 12, Component.empty(), b -> handleMenuButton(next ? 1 : 2), DEFAULT_NARRATION);
            this.next = next;
        }

        @Override
        public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
            // Each arrow is sampled from the curio texture: the previous arrow at u 32 and the
            // next arrow at u 43.
            int xTexture = this.next ? 43 : 32;
            int yTexture = 25;
            if (this.next) {
                this.setX(getGuiLeft() - 39);
                // Enabled only when a later page exists; the previous button below is enabled only
                // after the first page.
                this.active = menu.getCurrentPage() + 1 < menu.getTotalPages();
            } else {
                this.setX(getGuiLeft() - 50);
                this.active = menu.getCurrentPage() > 0;
            }

            this.setY(getGuiTop() + 2);
            // Disabled arrows use the row 12 pixels lower in the texture; enabled arrows that are
            // hovered or focused shift 22 pixels right. The two never combine.
            if (!this.active) {
                yTexture += 12;
            } else if (this.isHoveredOrFocused()) {
                xTexture += 22;
            }

            graphics.blit(CURIO_TEXTURE, this.getX(), this.getY(), xTexture, yTexture, this.width, this.height);
            if (this.isHovered()) {
                graphics.renderTooltip(
                    VillagerCuriosScreen.this.font,
                    Component.translatable("gui.curios.page", menu.getCurrentPage() + 1, menu.getTotalPages()),
                    mouseX,
                    mouseY
                );
            }
        }
    }
}
