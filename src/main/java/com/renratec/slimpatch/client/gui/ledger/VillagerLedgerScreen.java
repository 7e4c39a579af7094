/*
 * Client screen that lists villager ledger entries under three tabs (companions, family, hidden)
 * and turns clicks into VillagerLedgerActionPacket messages for the server. The three lists come
 * from the constructor and are replaced wholesale by handleDataRefresh, which also clamps each
 * tab's scroll and drops a selection that no longer exists. render and the mouse handlers compute
 * their coordinates from the same helpers (getLeft, getTop, getTabX, getActionButtonX,
 * getVisibleRows), so a drawn button and its hit area line up. Pressing a row selects it and arms
 * a drag; moving far enough turns the press into a reorder that is sent on release. The delete
 * button opens ConfirmRemoveScreen, which returns to this screen and only then sends the removal
 * request.
 */
package com.renratec.slimpatch.client.gui.ledger;

import com.renratec.slimpatch.client.gui.familytree.FamilyTreePortraitResolver;
import com.renratec.slimpatch.ledger.VillagerLedgerEntryPayload;
import com.renratec.slimpatch.network.VillagerLedgerActionPacket;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * All positions are offsets from the window's top-left corner, which getLeft and getTop centre in
 * the game window on each call, so a resize moves every hit area along with the drawing.
 */
public class VillagerLedgerScreen extends Screen {
    private static final ResourceLocation TELEPORT_ICON = ResourceLocation.fromNamespaceAndPath("slimpatch", "textures/gui/ledger/teleport_to_player.png");
    private static final ResourceLocation SEND_HOME_ICON = ResourceLocation.fromNamespaceAndPath("slimpatch", "textures/gui/ledger/send_home.png");
    private static final ResourceLocation HIDE_ON_ICON = ResourceLocation.fromNamespaceAndPath("slimpatch", "textures/gui/ledger/hide_on.png");
    private static final ResourceLocation HIDE_OFF_ICON = ResourceLocation.fromNamespaceAndPath("slimpatch", "textures/gui/ledger/hide_off.png");
    private static final ResourceLocation LOCATE_ICON = ResourceLocation.fromNamespaceAndPath("slimpatch", "textures/gui/ledger/locate.png");
    private static final ResourceLocation DELETE_ICON = ResourceLocation.fromNamespaceAndPath("slimpatch", "textures/gui/ledger/delete.png");

    /**
     * The window is 300 by 196 pixels; tabs, list panel, delete button and Done button are placed
     * inside it by the constants below.
     */
    private static final int WINDOW_WIDTH = 300;
    private static final int WINDOW_HEIGHT = 196;
    private static final int TAB_Y = 24;
    private static final int TAB_WIDTH = 76;
    private static final int TAB_HEIGHT = 20;
    private static final int LIST_X = 10;
    private static final int LIST_Y = 48;
    private static final int LIST_WIDTH = 280;
    private static final int LIST_HEIGHT = 120;
    /**
     * The list panel is 120 pixels high, so 120 / 33 gives 3 whole rows at once (see
     * getVisibleRows). Each row paints 30 pixels and leaves a 3 pixel gap before the next one.
     */
    private static final int ROW_HEIGHT = 33;
    private static final int PORTRAIT_SIZE = 20;
    private static final int ACTION_BUTTON_SIZE = 18;
    private static final int NAME_X = 28;
    private static final int TAG_Y_OFFSET = 18;
    private static final int HP_COLUMN_X = 74;
    private static final int ALIVE_COLUMN_X = 110;
    /**
     * Serves as the leftmost x of the alive/home text column and as the base of the action button
     * strip, which starts at HOME_COLUMN_X + 80 = 190 pixels into the row.
     */
    private static final int HOME_COLUMN_X = 110;

    /**
     * Handed to FamilyTreePortraitResolver.resolve on every portrait draw and kept for the life of
     * this screen instance.
     */
    private final Map<String, ResourceLocation> portraitCache;
    private List<VillagerLedgerEntryPayload> companions;
    private List<VillagerLedgerEntryPayload> family;
    private List<VillagerLedgerEntryPayload> hidden;
    private Tab activeTab;
    /**
     * Index of the first visible entry, one per tab, so switching tabs keeps each list's position;
     * clamped to 0..getMaxScroll on scroll and on refresh.
     */
    private int companionScroll;
    private int familyScroll;
    private int hiddenScroll;
    /**
     * The tooltip the current frame should show: HP, an action button or the delete button. render
     * clears it and draws it last so it sits above the widgets.
     */
    private Component tooltip;
    /**
     * Selection is tracked by UUID instead of list position, so it survives a data refresh as long
     * as the villager is still in any of the three lists.
     */
    private UUID selectedVillagerUuid;
    /**
     * Set when a row is pressed and cleared on release; while non-null, mouseDragged may turn the
     * press into a reorder drag.
     */
    private UUID dragVillagerUuid;
    private double dragStartX;
    private double dragStartY;
    /**
     * Becomes true only after the pointer has moved at least 4 pixels from the press point, so a
     * plain click never reorders.
     */
    private boolean draggingRow;
    /**
     * Row the dragged entry would be dropped on; null while the pointer is not over a row.
     * dragPlaceAfter says whether the drop goes below (true) or above that row.
     */
    private UUID dragTargetVillagerUuid;
    private boolean dragPlaceAfter;

    public VillagerLedgerScreen(List<VillagerLedgerEntryPayload> companions, List<VillagerLedgerEntryPayload> family, List<VillagerLedgerEntryPayload> hidden) {
        super(Component.translatable("slimpatch.screen.ledger.title"));
        this.portraitCache = new HashMap<>();
        this.activeTab = Tab.COMPANIONS;
        this.companions = companions;
        this.family = family;
        this.hidden = hidden;
    }

    /**
     * Replaces all three lists at once with the server's latest data. The scrolls are clamped
     * because a list may have shrunk: a scroll of 5 with only 4 entries left becomes max(0, 4 - 3)
     * = 1.
     */
    public void handleDataRefresh(List<VillagerLedgerEntryPayload> companions, List<VillagerLedgerEntryPayload> family, List<VillagerLedgerEntryPayload> hidden) {
        this.companions = companions;
        this.family = family;
        this.hidden = hidden;
        this.companionScroll = Math.max(0, Math.min(this.companionScroll, this.getMaxScroll(this.companions)));
        this.familyScroll = Math.max(0, Math.min(this.familyScroll, this.getMaxScroll(this.family)));
        this.hiddenScroll = Math.max(0, Math.min(this.hiddenScroll, this.getMaxScroll(this.hidden)));
        // The selection is kept if the villager appears in any list, not just the active tab,
        // because the delete handler can look it up across all three.
        if (this.selectedVillagerUuid != null && !this.containsEntry(this.companions, this.selectedVillagerUuid) && !this.containsEntry(this.family, this.selectedVillagerUuid) && !this.containsEntry(this.hidden, this.selectedVillagerUuid)) {
            this.selectedVillagerUuid = null;
        }

        // Row positions may have changed, so a drag in progress would point at stale rows; it is
        // dropped instead.
        this.resetDragState();
    }

    @Override
    protected void init() {
        super.init();
        int left = this.getLeft();
        int top = this.getTop();
        // The Done button is 80 wide, centred horizontally ((300 - 80) / 2 = 110 from the left
        // edge) and sits 24 pixels above the window bottom.
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> this.onClose())
                .bounds(left + (WINDOW_WIDTH - 80) / 2, top + WINDOW_HEIGHT - 24, 80, 20).build());
    }

    /**
     * Draws nothing, so the only backdrop is the panel that render fills itself.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here. Hits are tested in order: tabs, delete button,
        // then the row under the pointer; the first match consumes the click.
        if (button == 0) {
            if (this.isOverTab(mouseX, mouseY, Tab.COMPANIONS)) {
                this.activeTab = Tab.COMPANIONS;
                // Switching tabs clears the selection and any pending drag, since the selected row
                // belongs to the previous list.
                this.clearSelection();
                return true;
            }

            if (this.isOverTab(mouseX, mouseY, Tab.FAMILY)) {
                this.activeTab = Tab.FAMILY;
                this.clearSelection();
                return true;
            }

            if (this.isOverTab(mouseX, mouseY, Tab.HIDDEN)) {
                this.activeTab = Tab.HIDDEN;
                this.clearSelection();
                return true;
            }

            if (this.isOverDeleteButton(mouseX, mouseY)) {
                // Without a player there is nowhere to show a message, so the click is simply
                // consumed.
                if (this.minecraft == null || this.minecraft.player == null) {
                    return true;
                }

                if (this.selectedVillagerUuid == null) {
                    this.minecraft.player.displayClientMessage(Component.translatable("slimpatch.message.ledger.no_selection"), true);
                    return true;
                }

                // The UUID can be set while no list holds it anymore, so the entry is looked up
                // again before use.
                VillagerLedgerEntryPayload selectedEntry = this.getSelectedEntry();
                if (selectedEntry == null) {
                    this.minecraft.player.displayClientMessage(Component.translatable("slimpatch.message.ledger.no_selection"), true);
                    return true;
                }

                // Family entries cannot be removed, both on the family tab and when the selected
                // villager also appears in the family list while viewed from another tab.
                if (this.activeTab == Tab.FAMILY || this.containsEntry(this.family, this.selectedVillagerUuid)) {
                    this.minecraft.player.displayClientMessage(Component.translatable("slimpatch.message.ledger.family_cannot_remove"), true);
                    return true;
                }

                // Opens the confirmation screen; nothing is sent to the server until its yes
                // button is pressed.
                this.minecraft.setScreen(new ConfirmRemoveScreen(this, selectedEntry.getNode().getDisplayName(), this.selectedVillagerUuid));
                return true;
            }

            // The action buttons lie inside the row, so they are tested before the click falls
            // through to selecting the row.
            VillagerLedgerEntryPayload entry = this.getEntryAt(mouseX, mouseY);
            if (entry != null) {
                if (this.isOverActionButton(mouseX, mouseY, entry, LedgerAction.TELEPORT_TO_PLAYER)) {
                    this.sendAction(entry, VillagerLedgerActionPacket.Action.TELEPORT_TO_PLAYER);
                    return true;
                }

                if (this.isOverActionButton(mouseX, mouseY, entry, LedgerAction.SEND_HOME)) {
                    this.sendAction(entry, VillagerLedgerActionPacket.Action.SEND_HOME);
                    return true;
                }

                // The hide toggle is hit-tested only when it is drawn, so a click on its empty
                // slot on the family tab selects the row instead. Its packet action depends on
                // whether the villager is currently in the hidden list.
                if (this.shouldRenderActionButton(entry, LedgerAction.HIDE_TOGGLE) && this.isOverActionButton(mouseX, mouseY, entry, LedgerAction.HIDE_TOGGLE)) {
                    this.sendAction(entry, this.isEntryHidden(entry) ? VillagerLedgerActionPacket.Action.SHOW_IN_COMPANIONS : VillagerLedgerActionPacket.Action.HIDE_FROM_COMPANIONS);
                    return true;
                }

                if (this.isOverActionButton(mouseX, mouseY, entry, LedgerAction.LOCATE)) {
                    this.sendAction(entry, VillagerLedgerActionPacket.Action.LOCATE);
                    return true;
                }

                // A press on the row body selects it and records the press point; mouseDragged
                // decides later whether this becomes a drag.
                this.selectedVillagerUuid = entry.getNode().getUuid();
                this.dragVillagerUuid = this.selectedVillagerUuid;
                this.dragStartX = mouseX;
                this.dragStartY = mouseY;
                this.draggingRow = false;
                this.dragTargetVillagerUuid = null;
                this.dragPlaceAfter = false;
                return true;
            }
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Dragging needs the left button and a press that started on a row (dragVillagerUuid set
        // in mouseClicked).
        if (button == 0 && this.dragVillagerUuid != null && this.isReorderableTab()) {
            if (!this.draggingRow) {
                double dx = mouseX - this.dragStartX;
                double dy = mouseY - this.dragStartY;
                // Compares squared distance with 16, meaning 4 pixels. For example, a move of 3
                // right and 3 down gives 9 + 9 = 18, which starts the drag; 2 and 2 gives 8, which
                // does not.
                if ((dx * dx) + (dy * dy) >= 16.0D) {
                    this.draggingRow = true;
                }
            }

            if (this.draggingRow) {
                // Once dragging, the drop target follows the pointer on each drag event.
                this.updateDragTarget(mouseX, mouseY);
                return true;
            }
        }

        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Any left release after a row press is consumed here, whether or not a drag happened, and
        // the drag state is cleared.
        if (button == 0 && this.dragVillagerUuid != null) {
            // A reorder is sent only for a real drag that ends over a row other than the dragged
            // one. The packet carries the target row, the active tab and whether to place after
            // the target.
            if (this.draggingRow && this.dragTargetVillagerUuid != null && !this.dragVillagerUuid.equals(this.dragTargetVillagerUuid)) {
                PacketDistributor.sendToServer(new VillagerLedgerActionPacket(this.dragVillagerUuid, VillagerLedgerActionPacket.Action.REORDER, this.dragTargetVillagerUuid, this.getCurrentTabPacketType(), this.dragPlaceAfter));
            }

            this.resetDragState();
            return true;
        }

        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!this.isOverList(mouseX, mouseY)) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }

        // Each scroll event moves one entry: scrolling up (positive scrollY) lowers the scroll
        // index and scrolling down raises it. For example, scroll 2 and scrollY = 1.0 gives 1; the
        // result is kept within 0..getMaxScroll.
        int next = Math.max(0, Math.min(this.getMaxScroll(this.getActiveEntries()), this.getActiveScroll() - (int) Math.signum(scrollY)));
        this.setActiveScroll(next);
        return true;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        // Cleared each frame. The row, action and delete button drawing below sets it if the
        // pointer is over something with a tooltip.
        this.tooltip = null;

        int left = this.getLeft();
        int top = this.getTop();
        // Four nested fills, each inset by one pixel, make a dark outline, a light edge, a dark
        // edge and the light face of the panel.
        graphics.fill(left, top, left + WINDOW_WIDTH, top + WINDOW_HEIGHT, 0xFF1E1E1E);
        graphics.fill(left + 1, top + 1, left + WINDOW_WIDTH - 1, top + WINDOW_HEIGHT - 1, 0xFFC6C6C6);
        graphics.fill(left + 2, top + 2, left + WINDOW_WIDTH - 2, top + WINDOW_HEIGHT - 2, 0xFF6B6B6B);
        graphics.fill(left + 3, top + 3, left + WINDOW_WIDTH - 3, top + WINDOW_HEIGHT - 3, 0xFFB4B4B4);

        graphics.drawCenteredString(this.font, this.title, left + (WINDOW_WIDTH / 2), top + 8, 0xFFFFFF);
        this.renderTab(graphics, this.getTabX(left, Tab.COMPANIONS), top + TAB_Y, Tab.COMPANIONS);
        this.renderTab(graphics, this.getTabX(left, Tab.FAMILY), top + TAB_Y, Tab.FAMILY);
        this.renderTab(graphics, this.getTabX(left, Tab.HIDDEN), top + TAB_Y, Tab.HIDDEN);
        // The delete button starts 42 pixels from the right edge, 8 pixels past the end of the
        // last tab (10 + 2 * 82 + 76 = 250). isOverDeleteButton uses the same position.
        this.renderDeleteButton(graphics, mouseX, mouseY, left + WINDOW_WIDTH - 42, top + TAB_Y + 1);
        this.renderListPanel(graphics, left + LIST_X, top + LIST_Y);
        this.renderEntries(graphics, mouseX, mouseY, left + LIST_X, top + LIST_Y);

        // Widgets such as the Done button are drawn over the panel, and the tooltip is drawn last
        // so nothing covers it.
        super.render(graphics, mouseX, mouseY, partialTick);
        if (this.tooltip != null) {
            graphics.renderTooltip(this.font, this.tooltip, mouseX, mouseY);
        }
    }

    private void renderTab(GuiGraphics graphics, int x, int y, Tab tab) {
        boolean active = this.activeTab == tab;
        graphics.fill(x, y, x + TAB_WIDTH, y + TAB_HEIGHT, active ? 0xFFB8B8B8 : 0xFF555555);
        graphics.fill(x + 1, y + 1, x + TAB_WIDTH - 1, y + TAB_HEIGHT - 1, active ? 0xFF8A8A8A : 0xFF777777);
        // The tab label is centred and drawn 6 pixels below the tab's top, inside the 20 pixel
        // high tab.
        graphics.drawCenteredString(this.font, Component.translatable(tab.translationKey), x + (TAB_WIDTH / 2), y + 6, active ? 0xFFFFFF : 0xE0E0E0);
    }

    private void renderListPanel(GuiGraphics graphics, int x, int y) {
        graphics.fill(x, y, x + LIST_WIDTH, y + LIST_HEIGHT, 0xFF242424);
        graphics.fill(x + 1, y + 1, x + LIST_WIDTH - 1, y + LIST_HEIGHT - 1, 0xFF101010);
    }

    /**
     * Draws only the slice of the active list from the scroll index up to getVisibleRows entries,
     * or the tab's empty message when the list has no entries.
     */
    private void renderEntries(GuiGraphics graphics, int mouseX, int mouseY, int x, int y) {
        List<VillagerLedgerEntryPayload> entries = this.getActiveEntries();
        if (entries.isEmpty()) {
            graphics.drawCenteredString(this.font, Component.translatable(this.activeTab.emptyKey), x + (LIST_WIDTH / 2), y + (LIST_HEIGHT / 2) - (this.font.lineHeight / 2), 0xC0C0C0);
            return;
        }

        int startIndex = this.getActiveScroll();
        int endIndex = Math.min(entries.size(), startIndex + this.getVisibleRows());
        // The scissor clips the rows to the panel's inner area so no row drawing spills past the
        // panel border.
        graphics.enableScissor(x + 1, y + 1, x + LIST_WIDTH - 1, y + LIST_HEIGHT - 1);
        for (int i = startIndex; i < endIndex; ++i) {
            // Rows start 2 pixels into the panel and step by ROW_HEIGHT. With 3 rows the last one
            // ends at 2 + 2 * 33 + 30 = 98 of the 120 pixel panel.
            int rowY = y + 2 + (i - startIndex) * ROW_HEIGHT;
            this.renderRow(graphics, entries.get(i), x + 2, rowY, mouseX, mouseY);
        }
        graphics.disableScissor();
    }

    private void renderRow(GuiGraphics graphics, VillagerLedgerEntryPayload entry, int x, int y, int mouseX, int mouseY) {
        // The row body is LIST_WIDTH - 4 = 276 wide and ROW_HEIGHT - 3 = 30 high; the same box
        // gets the hover shade and the selection outline.
        boolean hovered = mouseX >= x && mouseX <= x + LIST_WIDTH - 4 && mouseY >= y && mouseY <= y + ROW_HEIGHT - 3;
        graphics.fill(x, y, x + LIST_WIDTH - 4, y + ROW_HEIGHT - 3, hovered ? 0xFF2A2A2A : 0xFF1C1C1C);
        // The selection is shown as a thin translucent outline on all four edges of the row body.
        if (this.isSelected(entry)) {
            graphics.fill(x, y, x + LIST_WIDTH - 4, y + 1, 0x88D8D8D8);
            graphics.fill(x, y + ROW_HEIGHT - 4, x + LIST_WIDTH - 4, y + ROW_HEIGHT - 3, 0x88D8D8D8);
            graphics.fill(x, y, x + 1, y + ROW_HEIGHT - 3, 0x66D8D8D8);
            graphics.fill(x + LIST_WIDTH - 5, y, x + LIST_WIDTH - 4, y + ROW_HEIGHT - 3, 0x66D8D8D8);
        }

        this.renderPortrait(graphics, entry, x + 2, y + 5);
        graphics.drawString(this.font, entry.getNode().getDisplayName(), x + NAME_X, y + 5, 0xFFF0E7B2, false);

        Component tag = this.getTagComponent(entry);
        graphics.drawString(this.font, tag, x + NAME_X, y + TAG_Y_OFFSET, this.getTagColor(entry), false);

        this.renderActionButton(graphics, entry, x, y, mouseX, mouseY, LedgerAction.TELEPORT_TO_PLAYER);
        this.renderActionButton(graphics, entry, x, y, mouseX, mouseY, LedgerAction.SEND_HOME);
        if (this.shouldRenderActionButton(entry, LedgerAction.HIDE_TOGGLE)) {
            this.renderActionButton(graphics, entry, x, y, mouseX, mouseY, LedgerAction.HIDE_TOGGLE);
        }
        this.renderActionButton(graphics, entry, x, y, mouseX, mouseY, LedgerAction.LOCATE);

        // Live villagers with known health show rounded current/max values, e.g. 18.5 of 20
        // becomes "19/20" (%.0f rounds half up). Live villagers without health data show "?/?" and
        // dead ones "0/0".
        String hpText = null;
        if (entry.hasHealth() && entry.getNode().isAlive()) {
            hpText = String.format(Locale.ROOT, "%.0f/%.0f", entry.getHealth(), entry.getMaxHealth());
        } else if (entry.getNode().isAlive()) {
            hpText = "?/?";
        } else if (!entry.getNode().isAlive()) {
            hpText = "0/0";
        }

        int hpX = x + HP_COLUMN_X;
        int hpWidth = hpText == null ? 0 : this.font.width(hpText);
        // The alive/home column starts at HOME_COLUMN_X but moves right when the HP text is wide.
        // For example, with hpWidth 25, 74 + 25 + 8 = 107 is less than 110, so the column stays at
        // 110.
        int dataX = Math.max(x + HOME_COLUMN_X, hpX + hpWidth + 8);
        int buttonX = this.getActionButtonX(x, LedgerAction.TELEPORT_TO_PLAYER);
        String aliveText = Component.translatable(entry.getNode().isAlive() ? "slimpatch.screen.ledger.alive" : "slimpatch.screen.ledger.deceased").getString();
        Component homeComponent = this.getHomeComponent(entry);
        // The column is pulled back left so the home text ends 8 pixels before the teleport
        // button. This is applied only when that limit is still right of HOME_COLUMN_X, so the
        // column never starts left of it.
        int maxDataX = buttonX - 8 - this.font.width(homeComponent);
        if (maxDataX > x + HOME_COLUMN_X) {
            dataX = Math.min(dataX, maxDataX);
        }

        graphics.drawString(this.font, aliveText, dataX, y + 5, entry.getNode().isAlive() ? 0xFF68C76A : 0xFFD55A5A, false);
        graphics.drawString(this.font, homeComponent, dataX, y + TAG_Y_OFFSET, this.getHomeColor(entry), false);
        if (hpText != null) {
            graphics.drawString(this.font, hpText, hpX, y + 11, 0xFFF0F0F0, false);
            // The HP tooltip appears only when real health values are shown and the pointer is
            // over the HP text's box.
            if (entry.hasHealth() && entry.getNode().isAlive() && mouseX >= hpX && mouseX <= hpX + hpWidth && mouseY >= y + 11 && mouseY <= y + 11 + this.font.lineHeight) {
                this.tooltip = Component.translatable("slimpatch.screen.ledger.hp.tooltip");
            }
        }

        // The drop indicator is a 2 pixel line at the top of the target row, or at its bottom edge
        // when dragPlaceAfter is set.
        if (this.draggingRow && this.dragTargetVillagerUuid != null && this.dragTargetVillagerUuid.equals(entry.getNode().getUuid())) {
            int lineY = this.dragPlaceAfter ? y + ROW_HEIGHT - 3 : y;
            graphics.fill(x, lineY, x + LIST_WIDTH - 4, lineY + 2, 0x99E0E0E0);
        }
    }

    private void renderDeleteButton(GuiGraphics graphics, int mouseX, int mouseY, int x, int y) {
        boolean hovered = mouseX >= x && mouseX <= x + ACTION_BUTTON_SIZE && mouseY >= y && mouseY <= y + ACTION_BUTTON_SIZE;
        graphics.fill(x, y, x + ACTION_BUTTON_SIZE, y + ACTION_BUTTON_SIZE, hovered ? 0xFF8B8B8B : 0xFF666666);
        graphics.fill(x + 1, y + 1, x + ACTION_BUTTON_SIZE - 1, y + ACTION_BUTTON_SIZE - 1, 0xFFD8D8D8);
        // The resource manager is asked each frame whether the icon exists; if not, an "X" is
        // drawn in its place.
        if (Minecraft.getInstance().getResourceManager().getResource(DELETE_ICON).isPresent()) {
            graphics.blit(DELETE_ICON, x + 1, y + 1, 0.0F, 0.0F, 16, 16, 16, 16);
        } else {
            graphics.drawCenteredString(this.font, "X", x + (ACTION_BUTTON_SIZE / 2), y + 4, 0xFFFFFFFF);
        }

        // This tooltip is set before renderEntries runs, so a row tooltip in the same frame
        // replaces it.
        if (hovered) {
            this.tooltip = Component.translatable("slimpatch.screen.ledger.action.remove_from_ledger");
        }
    }

    private void renderActionButton(GuiGraphics graphics, VillagerLedgerEntryPayload entry, int rowX, int rowY, int mouseX, int mouseY, LedgerAction action) {
        int x = this.getActionButtonX(rowX, action);
        int y = rowY + 7;
        // A disabled button is still drawn, only in darker colours. Clicks on it are handled in
        // mouseClicked, which does not consult this flag.
        boolean active = this.isActionEnabled(entry, action);
        boolean hovered = mouseX >= x && mouseX <= x + ACTION_BUTTON_SIZE && mouseY >= y && mouseY <= y + ACTION_BUTTON_SIZE;
        graphics.fill(x, y, x + ACTION_BUTTON_SIZE, y + ACTION_BUTTON_SIZE, active ? (hovered ? 0xFF8B8B8B : 0xFF666666) : 0xFF5B5B5B);
        graphics.fill(x + 1, y + 1, x + ACTION_BUTTON_SIZE - 1, y + ACTION_BUTTON_SIZE - 1, active ? 0xFFD8D8D8 : 0xFF989898);
        ResourceLocation icon = switch (action) {
            case TELEPORT_TO_PLAYER -> TELEPORT_ICON;
            case SEND_HOME -> SEND_HOME_ICON;
            // The hide toggle shows one icon while the villager is in the hidden list and the
            // other otherwise.
            case HIDE_TOGGLE -> this.isEntryHidden(entry) ? HIDE_ON_ICON : HIDE_OFF_ICON;
            case LOCATE -> LOCATE_ICON;
        };

        if (Minecraft.getInstance().getResourceManager().getResource(icon).isPresent()) {
            graphics.blit(icon, x + 1, y + 1, 0.0F, 0.0F, 16, 16, 16, 16);
        } else {
            // The fallback letters stand in for missing textures so each slot stays recognisable.
            String fallback = switch (action) {
                case TELEPORT_TO_PLAYER -> "T";
                case SEND_HOME -> "H";
                case HIDE_TOGGLE -> "-";
                case LOCATE -> "L";
            };
            graphics.drawCenteredString(this.font, fallback, x + (ACTION_BUTTON_SIZE / 2), y + 4, active ? 0xFFFFFFFF : 0xFF7A7A7A);
        }

        if (hovered) {
            this.tooltip = switch (action) {
                case TELEPORT_TO_PLAYER ->
                        Component.translatable("slimpatch.screen.ledger.action.teleport_to_player");
                case SEND_HOME -> Component.translatable("slimpatch.screen.ledger.action.send_home");
                case HIDE_TOGGLE -> Component.translatable(this.isEntryHidden(entry) ? "slimpatch.screen.ledger.action.show_in_companions" : "slimpatch.screen.ledger.action.hide_from_companions");
                case LOCATE -> Component.translatable("slimpatch.screen.ledger.action.locate");
            };
        }
    }

    private void renderPortrait(GuiGraphics graphics, VillagerLedgerEntryPayload entry, int x, int y) {
        graphics.fill(x - 1, y - 1, x + PORTRAIT_SIZE + 1, y + PORTRAIT_SIZE + 1, 0xFF080808);
        graphics.fill(x, y, x + PORTRAIT_SIZE, y + PORTRAIT_SIZE, 0xFFC6C6C6);

        // When a texture is found, two 8x8 areas of a 64x64 skin-layout texture are scaled to
        // 20x20: the face at (8, 8) and the overlay layer at (40, 8), drawn over it.
        ResourceLocation portraitTexture = FamilyTreePortraitResolver.resolve(Minecraft.getInstance(), entry.getNode(), this.portraitCache);
        if (portraitTexture != null) {
            graphics.blit(portraitTexture, x, y, PORTRAIT_SIZE, PORTRAIT_SIZE, 8.0F, 8.0F, 8, 8, 64, 64);
            graphics.blit(portraitTexture, x, y, PORTRAIT_SIZE, PORTRAIT_SIZE, 40.0F, 8.0F, 8, 8, 64, 64);
            return;
        }

        graphics.fill(x + 1, y + 1, x + PORTRAIT_SIZE - 1, y + PORTRAIT_SIZE - 1, 0xFF5A5A5A);
        // With no texture, the first letter of the display name, upper-cased, marks the portrait;
        // an empty name gives "?".
        String marker = entry.getNode().getDisplayName().isEmpty() ? "?" : entry.getNode().getDisplayName().substring(0, 1).toUpperCase(Locale.ROOT);
        graphics.drawCenteredString(this.font, marker, x + (PORTRAIT_SIZE / 2), y + (PORTRAIT_SIZE - this.font.lineHeight) / 2, 0xFFFFFFFF);
    }

    /**
     * Maps the entry type to the label under the name. Companion entries are labelled follow or
     * stay; family entries by their relation.
     */
    private Component getTagComponent(VillagerLedgerEntryPayload entry) {
        return switch (entry.getEntryType()) {
            case FOLLOW -> Component.translatable("slimpatch.screen.ledger.status.follow");
            case STAY -> Component.translatable("slimpatch.screen.ledger.status.stay");
            case SPOUSE -> Component.translatable("slimpatch.screen.ledger.family.spouse");
            case CHILD -> Component.translatable("slimpatch.screen.ledger.family.child");
            case GRANDCHILD -> Component.translatable("slimpatch.screen.ledger.family.grandchild");
            case DESCENDANT -> Component.translatable("slimpatch.screen.ledger.family.descendant");
            case FAMILY -> Component.translatable("slimpatch.screen.ledger.family.family");
        };
    }

    private int getTagColor(VillagerLedgerEntryPayload entry) {
        return switch (entry.getEntryType()) {
            case FOLLOW -> 0xFF78D97E;
            case STAY -> 0xFF8ED6FF;
            case SPOUSE -> 0xFFF1D48A;
            case CHILD -> 0xFFE2E2E2;
            case GRANDCHILD -> 0xFFD2D2D2;
            case DESCENDANT, FAMILY -> 0xFFC7C7C7;
        };
    }

    private Component getHomeComponent(VillagerLedgerEntryPayload entry) {
        return switch (entry.getHomeState()) {
            case HOME_SET -> Component.translatable("slimpatch.screen.ledger.home.set");
            case NO_HOME -> Component.translatable("slimpatch.screen.ledger.home.none");
            case UNKNOWN -> Component.translatable("slimpatch.screen.ledger.home.unknown");
        };
    }

    private int getHomeColor(VillagerLedgerEntryPayload entry) {
        return switch (entry.getHomeState()) {
            case HOME_SET -> 0xFF7FC5FF;
            case NO_HOME -> 0xFF9A9A9A;
            case UNKNOWN -> 0xFF7C7C7C;
        };
    }

    /**
     * Maps a pointer position to an entry of the active list, or null when it is outside the list,
     * above the first row or past the visible rows or the list end.
     */
    private VillagerLedgerEntryPayload getEntryAt(double mouseX, double mouseY) {
        if (!this.isOverList(mouseX, mouseY)) {
            return null;
        }

        int listTop = this.getTop() + LIST_Y + 2;
        int relativeY = (int) mouseY - listTop;
        if (relativeY < 0) {
            return null;
        }

        // The 3 pixel gap after a row counts as part of that row. For example, relativeY 40 gives
        // row 1, which is entry scroll + 1.
        int rowIndex = relativeY / ROW_HEIGHT;
        int entryIndex = this.getActiveScroll() + rowIndex;
        List<VillagerLedgerEntryPayload> entries = this.getActiveEntries();
        // Rejects the strip at the bottom of the panel below the third row, and rows that are past
        // the end of a short list.
        if (rowIndex >= this.getVisibleRows() || entryIndex < 0 || entryIndex >= entries.size()) {
            return null;
        }
        return entries.get(entryIndex);
    }

    private boolean isOverActionButton(double mouseX, double mouseY, VillagerLedgerEntryPayload entry, LedgerAction action) {
        // The row index comes from the entry's position in the active list minus the scroll,
        // rebuilding the same coordinates renderRow and renderActionButton used for that entry.
        int rowIndex = this.getActiveEntries().indexOf(entry) - this.getActiveScroll();
        if (rowIndex < 0 || rowIndex >= this.getVisibleRows()) {
            return false;
        }

        int rowX = this.getLeft() + LIST_X + 2;
        int rowY = this.getTop() + LIST_Y + 2 + (rowIndex * ROW_HEIGHT);
        int x = this.getActionButtonX(rowX, action);
        int y = rowY + 7;
        return mouseX >= x && mouseX <= x + ACTION_BUTTON_SIZE && mouseY >= y && mouseY <= y + ACTION_BUTTON_SIZE;
    }

    /**
     * On the companions and hidden tabs the buttons sit at baseX, +22, +44 and +66, i.e. 190, 212,
     * 234 and 256 pixels into the row. On the family tab teleport moves to the second slot (+22),
     * send home shares the third slot (+44) with the hide toggle, and the first slot is left
     * empty.
     */
    private int getActionButtonX(int rowX, LedgerAction action) {
        int baseX = rowX + HOME_COLUMN_X + 80;
        if (this.activeTab == Tab.FAMILY) {
            return switch (action) {
                case TELEPORT_TO_PLAYER -> baseX + ACTION_BUTTON_SIZE + 4;
                // The hide toggle is never drawn or clicked on the family tab, so sharing the send
                // home position causes no overlap.
                case SEND_HOME, HIDE_TOGGLE -> baseX + 44;
                case LOCATE -> baseX + 66;
            };
        }

        return switch (action) {
            case TELEPORT_TO_PLAYER -> baseX;
            case SEND_HOME -> baseX + ACTION_BUTTON_SIZE + 4;
            case HIDE_TOGGLE -> baseX + 44;
            case LOCATE -> baseX + 66;
        };
    }

    /**
     * Rules for the button look: the hide toggle depends on list membership, locate needs a living
     * villager, and the other actions need a living villager too, with send home also needing a
     * set home.
     */
    private boolean isActionEnabled(VillagerLedgerEntryPayload entry, LedgerAction action) {
        if (action == LedgerAction.HIDE_TOGGLE) {
            return this.canToggleHidden(entry);
        }
        if (action == LedgerAction.LOCATE) {
            return entry.getNode().isAlive();
        }
        if (!entry.getNode().isAlive()) {
            return false;
        }
        if (action == LedgerAction.SEND_HOME) {
            return entry.getHomeState() == VillagerLedgerEntryPayload.HomeState.HOME_SET;
        }
        return true;
    }

    private boolean isSelected(VillagerLedgerEntryPayload entry) {
        return this.selectedVillagerUuid != null && this.selectedVillagerUuid.equals(entry.getNode().getUuid());
    }

    private boolean shouldRenderActionButton(VillagerLedgerEntryPayload entry, LedgerAction action) {
        if (action != LedgerAction.HIDE_TOGGLE) {
            return true;
        }

        // The hide toggle appears only outside the family tab, and only for villagers that are in
        // the companions or hidden list.
        return this.activeTab != Tab.FAMILY && this.canToggleHidden(entry);
    }

    private boolean canToggleHidden(VillagerLedgerEntryPayload entry) {
        UUID villagerUuid = entry.getNode().getUuid();
        if (villagerUuid == null) {
            return false;
        }

        return this.containsEntry(this.companions, villagerUuid) || this.containsEntry(this.hidden, villagerUuid);
    }

    private boolean isEntryHidden(VillagerLedgerEntryPayload entry) {
        UUID villagerUuid = entry.getNode().getUuid();
        return villagerUuid != null && this.containsEntry(this.hidden, villagerUuid);
    }

    /**
     * Linear scan by UUID. villagerUuid must not be null, since equals is called on it; each
     * caller checks this first.
     */
    private boolean containsEntry(List<VillagerLedgerEntryPayload> entries, UUID villagerUuid) {
        for (VillagerLedgerEntryPayload candidate : entries) {
            if (villagerUuid.equals(candidate.getNode().getUuid())) {
                return true;
            }
        }

        return false;
    }

    private void sendAction(VillagerLedgerEntryPayload entry, VillagerLedgerActionPacket.Action action) {
        // Nothing is sent when there is no player or the entry has no UUID to identify it.
        if (this.minecraft == null || this.minecraft.player == null || entry.getNode().getUuid() == null) {
            return;
        }

        PacketDistributor.sendToServer(new VillagerLedgerActionPacket(entry.getNode().getUuid(), action));
    }

    private boolean isOverDeleteButton(double mouseX, double mouseY) {
        int x = this.getLeft() + WINDOW_WIDTH - 42;
        int y = this.getTop() + TAB_Y + 1;
        return mouseX >= x && mouseX <= x + ACTION_BUTTON_SIZE && mouseY >= y && mouseY <= y + ACTION_BUTTON_SIZE;
    }

    private boolean isOverTab(double mouseX, double mouseY, Tab tab) {
        int left = this.getLeft();
        int top = this.getTop();
        int x = this.getTabX(left, tab);
        int y = top + TAB_Y;
        return mouseX >= x && mouseX <= x + TAB_WIDTH && mouseY >= y && mouseY <= y + TAB_HEIGHT;
    }

    private int getTabX(int left, Tab tab) {
        // Tabs are placed left to right in enum order with a 6 pixel gap: COMPANIONS at 10, FAMILY
        // at 92 and HIDDEN at 174 pixels from the window's left edge.
        return left + LIST_X + (tab.ordinal() * (TAB_WIDTH + 6));
    }

    private boolean isOverList(double mouseX, double mouseY) {
        int left = this.getLeft() + LIST_X;
        int top = this.getTop() + LIST_Y;
        // Bounds are inclusive, so the pixel just past the right and bottom edges also counts as
        // over the list.
        return mouseX >= left && mouseX <= left + LIST_WIDTH && mouseY >= top && mouseY <= top + LIST_HEIGHT;
    }

    private boolean isReorderableTab() {
        return this.activeTab == Tab.COMPANIONS || this.activeTab == Tab.HIDDEN || this.activeTab == Tab.FAMILY;
    }

    /**
     * The target is cleared first, so moving off the list or into the strip below the last row
     * leaves no drop target, and the release sends no reorder.
     */
    private void updateDragTarget(double mouseX, double mouseY) {
        this.dragTargetVillagerUuid = null;
        this.dragPlaceAfter = false;

        if (!this.isOverList(mouseX, mouseY)) {
            return;
        }

        VillagerLedgerEntryPayload entry = this.getEntryAt(mouseX, mouseY);
        if (entry == null) {
            return;
        }

        this.dragTargetVillagerUuid = entry.getNode().getUuid();
        int rowIndex = this.getActiveEntries().indexOf(entry) - this.getActiveScroll();
        int rowTop = this.getTop() + LIST_Y + 2 + (rowIndex * ROW_HEIGHT);
        // The drop goes after the target when the pointer is in the lower half of the row, at or
        // below rowTop + 16.5.
        this.dragPlaceAfter = mouseY >= rowTop + (ROW_HEIGHT / 2.0D);
    }

    /**
     * Converts the screen's private tab enum into the packet's tab type, so the server can tell
     * which list the reorder applies to.
     */
    private VillagerLedgerActionPacket.LedgerTab getCurrentTabPacketType() {
        return switch (this.activeTab) {
            case COMPANIONS -> VillagerLedgerActionPacket.LedgerTab.COMPANIONS;
            case FAMILY -> VillagerLedgerActionPacket.LedgerTab.FAMILY;
            case HIDDEN -> VillagerLedgerActionPacket.LedgerTab.HIDDEN;
        };
    }

    private void clearSelection() {
        this.selectedVillagerUuid = null;
        this.resetDragState();
    }

    private VillagerLedgerEntryPayload getSelectedEntry() {
        // The nested calls search family first, then hidden, then companions, but each later match
        // replaces the earlier result. A villager found in several lists therefore resolves to its
        // companions entry, then its hidden entry, then its family entry.
        return findEntry(this.companions, this.selectedVillagerUuid, findEntry(this.hidden, this.selectedVillagerUuid, findEntry(this.family, this.selectedVillagerUuid, null)));
    }

    private VillagerLedgerEntryPayload findEntry(List<VillagerLedgerEntryPayload> entries, UUID villagerUuid, VillagerLedgerEntryPayload fallback) {
        // With no UUID there is nothing to match, so the fallback from the earlier search is
        // returned unchanged.
        if (villagerUuid == null) {
            return fallback;
        }

        for (VillagerLedgerEntryPayload entry : entries) {
            if (villagerUuid.equals(entry.getNode().getUuid())) {
                return entry;
            }
        }

        return fallback;
    }

    /**
     * Called by ConfirmRemoveScreen's yes button after it has switched back to this screen.
     */
    private void confirmRemove(UUID villagerUuid) {
        if (villagerUuid == null) {
            return;
        }

        PacketDistributor.sendToServer(new VillagerLedgerActionPacket(villagerUuid, VillagerLedgerActionPacket.Action.REMOVE_FROM_LEDGER));
    }

    /**
     * Clears everything about a press or drag but leaves the selection, which clearSelection
     * clears separately.
     */
    private void resetDragState() {
        this.dragVillagerUuid = null;
        this.draggingRow = false;
        this.dragTargetVillagerUuid = null;
        this.dragPlaceAfter = false;
    }

    private List<VillagerLedgerEntryPayload> getActiveEntries() {
        return switch (this.activeTab) {
            case COMPANIONS -> this.companions;
            case FAMILY -> this.family;
            case HIDDEN -> this.hidden;
        };
    }

    private int getActiveScroll() {
        return switch (this.activeTab) {
            case COMPANIONS -> this.companionScroll;
            case FAMILY -> this.familyScroll;
            case HIDDEN -> this.hiddenScroll;
        };
    }

    private void setActiveScroll(int value) {
        if (this.activeTab == Tab.COMPANIONS) {
            this.companionScroll = value;
            return;
        }

        if (this.activeTab == Tab.FAMILY) {
            this.familyScroll = value;
            return;
        }

        this.hiddenScroll = value;
    }

    private int getVisibleRows() {
        // 120 / 33 = 3 rows. The floor of 1 keeps scrolling and hit testing working if the
        // constants change so that no whole row fits.
        return Math.max(1, LIST_HEIGHT / ROW_HEIGHT);
    }

    private int getMaxScroll(List<VillagerLedgerEntryPayload> entries) {
        // The scroll can go only as far as leaves the last entries filling the view: 5 entries
        // give 5 - 3 = 2, and 3 or fewer give 0.
        return Math.max(0, entries.size() - this.getVisibleRows());
    }

    private int getLeft() {
        // Centres the window. For example, a 427 pixel wide screen gives (427 - 300) / 2 = 63
        // (integer division).
        return (this.width - WINDOW_WIDTH) / 2;
    }

    private int getTop() {
        return (this.height - WINDOW_HEIGHT) / 2;
    }

    /**
     * Declaration order sets each tab's ordinal, which getTabX uses for the tab's horizontal
     * position.
     */
    private enum Tab {
        COMPANIONS("slimpatch.screen.ledger.tab.companions", "slimpatch.screen.ledger.empty.companions"),
        FAMILY("slimpatch.screen.ledger.tab.family", "slimpatch.screen.ledger.empty.family"),
        HIDDEN("slimpatch.screen.ledger.tab.hidden", "slimpatch.screen.ledger.empty.hidden");

        private final String translationKey;
        private final String emptyKey;

        Tab(String translationKey, String emptyKey) {
            this.translationKey = translationKey;
            this.emptyKey = emptyKey;
        }
    }

    /**
     * The button slots in each row. mouseClicked maps each one to a VillagerLedgerActionPacket
     * action; HIDE_TOGGLE maps to show or hide depending on the villager's current list.
     */
    private enum LedgerAction {
        TELEPORT_TO_PLAYER,
        SEND_HOME,
        HIDE_TOGGLE,
        LOCATE
    }

    /**
     * Confirmation overlay for removing a villager. It keeps a reference to the ledger screen so
     * either answer can return to it with its tab, scroll and selection state intact.
     */
    private static class ConfirmRemoveScreen extends Screen {
        private final VillagerLedgerScreen parent;
        private final Component message;
        private final UUID villagerUuid;

        protected ConfirmRemoveScreen(VillagerLedgerScreen parent, String villagerName, UUID villagerUuid) {
            super(Component.empty());
            this.parent = parent;
            // The villager's display name is passed as the argument of the translated confirmation
            // message.
            this.message = Component.translatable("slimpatch.screen.ledger.remove_confirm", villagerName);
            this.villagerUuid = villagerUuid;
        }

        @Override
        protected void init() {
            int centerX = this.width / 2;
            int centerY = this.height / 2;
            // The yes button restores the parent screen before sending the removal request, so the
            // server's data refresh can arrive while the ledger is showing. With no Minecraft
            // instance it does nothing.
            this.addRenderableWidget(Button.builder(Component.translatable("slimpatch.screen.confirm.yes"), button -> {
                if (this.minecraft != null) {
                    this.minecraft.setScreen(this.parent);
                    this.parent.confirmRemove(this.villagerUuid);
                }
            }).bounds(centerX - 90, centerY + 10, 80, 20).build());
            this.addRenderableWidget(Button.builder(Component.translatable("slimpatch.screen.confirm.no"), button -> {
                if (this.minecraft != null) {
                    this.minecraft.setScreen(this.parent);
                }
            }).bounds(centerX + 10, centerY + 10, 80, 20).build());
        }

        @Override
        public boolean isPauseScreen() {
            return false;
        }

        @Override
        public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // Unlike the ledger screen, this one dims the whole screen behind its dialog box.
            graphics.fill(0, 0, this.width, this.height, 0x70000000);
        }

        @Override
        public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            this.renderBackground(graphics, mouseX, mouseY, partialTick);
            int left = (this.width / 2) - 110;
            int top = (this.height / 2) - 35;
            // The 220 by 70 dialog is centred on the screen and uses the same four-layer border as
            // the ledger panel.
            graphics.fill(left, top, left + 220, top + 70, 0xFF1E1E1E);
            graphics.fill(left + 1, top + 1, left + 219, top + 69, 0xFFC6C6C6);
            graphics.fill(left + 2, top + 2, left + 218, top + 68, 0xFF6B6B6B);
            graphics.fill(left + 3, top + 3, left + 217, top + 67, 0xFFB4B4B4);
            graphics.drawCenteredString(this.font, this.message, this.width / 2, top + 16, 0xFFFFFF);
            super.render(graphics, mouseX, mouseY, partialTick);
        }
    }
}
