/*
 * Draws a notice over a parent screen for villager ledger actions, with a wrapped message, a
 * hand-drawn "don't show again" checkbox and a close button that returns to the parent. Static
 * flags hold per-session state: refreshSession resets them when it is given a different level
 * object, shouldShow decides whether the notice appears for an action, and onClose sets the hide
 * flag if the box is ticked. Layout is computed from the screen width and the number of wrapped
 * lines, and init, render and mouseClicked all use the same helpers, so the drawn checkbox and its
 * click area stay in line.
 */
package com.renratec.slimpatch.client.gui.ledger;

import com.renratec.slimpatch.network.OpenVillagerLedgerTeleportNoticePacket;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class VillagerLedgerTeleportNoticeScreen extends Screen {
	private static final int MAX_PANEL_WIDTH = 420;
	private static final int PANEL_MARGIN = 40;
	private static final int MESSAGE_HORIZONTAL_PADDING = 40;
	private static final int MIN_MESSAGE_WIDTH = 80;
	private static final int LINE_HEIGHT = 12;
	private static final int CHECKBOX_SIZE = 10;
	private static final int TITLE_COLOR = 0xFFFFD966;

	/**
	 * These static flags are shared by every instance and persist until refreshSession sees a
	 * different level.
	 */
	private static boolean hideForCurrentSession;
	private static boolean teleportToPlayerNoticeShownForCurrentSession;
	private static boolean sendHomeNoticeShownForCurrentSession;
	/**
	 * Compared by reference. Passing the same object again keeps the session, and any other
	 * object, including null after a non-null value, starts a new one.
	 */
	private static Object currentLevel;

	private final Screen parent;
	private final Component message;
	private final Component dontShowAgainText;
	private boolean dontShowAgain;

	public VillagerLedgerTeleportNoticeScreen(Screen parent) {
		super(Component.translatable("slimpatch.screen.villager_ledger.teleport_notice.title"));
		this.parent = parent;
		this.message = Component.translatable("slimpatch.screen.villager_ledger.teleport_notice.message");
		this.dontShowAgainText = Component.translatable("slimpatch.screen.villager_ledger.teleport_notice.dont_show_again");
	}

	public static void refreshSession(Object level) {
		// The field starts as null, so a first call with null resets nothing.
		if (currentLevel != level) {
			currentLevel = level;
			hideForCurrentSession = false;
			teleportToPlayerNoticeShownForCurrentSession = false;
			sendHomeNoticeShownForCurrentSession = false;
		}
	}

	/**
	 * The hide flag overrides everything. The first TELEPORT_TO_PLAYER check returns true whatever
	 * risky holds and marks that notice as shown, and later checks return only risky. Every other
	 * action, including null, follows the same pattern using the send-home flag.
	 */
	public static boolean shouldShow(OpenVillagerLedgerTeleportNoticePacket.NoticeAction action, boolean risky) {
		if (hideForCurrentSession) {
			return false;
		}
		if (action == OpenVillagerLedgerTeleportNoticePacket.NoticeAction.TELEPORT_TO_PLAYER) {
			if (!teleportToPlayerNoticeShownForCurrentSession) {
				teleportToPlayerNoticeShownForCurrentSession = true;
				return true;
			}
			return risky;
		}
		if (!sendHomeNoticeShownForCurrentSession) {
			sendHomeNoticeShownForCurrentSession = true;
			return true;
		}
		return risky;
	}

	@Override
	protected void init() {
		int centerX = this.width / 2;
		// The panel height depends on the wrapped line count, and the button is placed 32 pixels
		// above the panel's bottom edge.
		int panelHeight = getPanelHeight(getMessageLines().size());
		int top = this.height / 2 - panelHeight / 2;
		this.addRenderableWidget(Button.builder(
				Component.translatable("slimpatch.screen.villager_ledger.teleport_notice.close"),
				button -> onClose()
		).bounds(centerX - 40, top + panelHeight - 32, 80, 20).build());
	}

	@Override
	public void onClose() {
		// The checkbox state takes effect only here, so any path that ends in onClose applies it.
		if (this.dontShowAgain) {
			hideForCurrentSession = true;
		}
		if (this.minecraft != null) {
			this.minecraft.setScreen(this.parent);
		}
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		// Replaces the default background with a flat translucent black fill over the whole
		// screen.
		graphics.fill(0, 0, this.width, this.height, 0x70000000);
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		this.renderBackground(graphics, mouseX, mouseY, partialTick);

		List<FormattedCharSequence> lines = getMessageLines();
		int panelWidth = getPanelWidth();
		int panelHeight = getPanelHeight(lines.size());
		int left = this.width / 2 - panelWidth / 2;
		int top = this.height / 2 - panelHeight / 2;
		// Four fills, each inset by one pixel, build a dark, light, dark, light bevelled frame.
		graphics.fill(left, top, left + panelWidth, top + panelHeight, 0xFF1E1E1E);
		graphics.fill(left + 1, top + 1, left + panelWidth - 1, top + panelHeight - 1, 0xFFC6C6C6);
		graphics.fill(left + 2, top + 2, left + panelWidth - 2, top + panelHeight - 2, 0xFF6B6B6B);
		graphics.fill(left + 3, top + 3, left + panelWidth - 3, top + panelHeight - 3, 0xFFB4B4B4);

		graphics.drawCenteredString(this.font, this.title, this.width / 2, top + 14, TITLE_COLOR);
		int y = top + 34;
		for (FormattedCharSequence line : lines) {
			graphics.drawCenteredString(this.font, line, this.width / 2, y, 0xFFFFFF);
			y += LINE_HEIGHT;
		}

		// The checkbox is drawn before super.render so the widgets, including the close button,
		// appear on top of it.
		renderCheckbox(graphics, mouseX, mouseY, top, panelHeight);
		super.render(graphics, mouseX, mouseY, partialTick);
	}

	private void renderCheckbox(GuiGraphics graphics, int mouseX, int mouseY, int top, int panelHeight) {
		int checkboxX = getCheckboxX();
		int checkboxY = getCheckboxY(top, panelHeight);
		boolean hovered = isCheckboxHovered(mouseX, mouseY, checkboxX, checkboxY);

		graphics.fill(checkboxX, checkboxY, checkboxX + CHECKBOX_SIZE, checkboxY + CHECKBOX_SIZE, 0xFF1E1E1E);
		graphics.fill(checkboxX + 1, checkboxY + 1, checkboxX + CHECKBOX_SIZE - 1, checkboxY + CHECKBOX_SIZE - 1, hovered ? 0xFFE0E0E0 : 0xFFC6C6C6);
		graphics.fill(checkboxX + 2, checkboxY + 2, checkboxX + CHECKBOX_SIZE - 2, checkboxY + CHECKBOX_SIZE - 2, 0xFF6B6B6B);
		if (this.dontShowAgain) {
			graphics.fill(checkboxX + 3, checkboxY + 3, checkboxX + CHECKBOX_SIZE - 3, checkboxY + CHECKBOX_SIZE - 3, TITLE_COLOR);
		}
		// The label sits 6 pixels to the right of the box, drawn without a shadow.
		graphics.drawString(this.font, this.dontShowAgainText, checkboxX + CHECKBOX_SIZE + 6, checkboxY + 1, 0xFFFFFF, false);
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// This rebuilds the same layout that render uses, so a click lands on the checkbox exactly
		// where it was drawn.
		List<FormattedCharSequence> lines = getMessageLines();
		int panelHeight = getPanelHeight(lines.size());
		int top = this.height / 2 - panelHeight / 2;
		int checkboxX = getCheckboxX();
		int checkboxY = getCheckboxY(top, panelHeight);
		// A hit on the checkbox is consumed here, before the widgets see the click.
		if (isCheckboxHovered(mouseX, mouseY, checkboxX, checkboxY)) {
			this.dontShowAgain = !this.dontShowAgain;
			return true;
		}
		return super.mouseClicked(mouseX, mouseY, button);
	}

	private boolean isCheckboxHovered(double mouseX, double mouseY, int checkboxX, int checkboxY) {
		// The hit area spans the box, the 6-pixel gap and the label width, but only the box's
		// 10-pixel height.
		int width = CHECKBOX_SIZE + 6 + this.font.width(this.dontShowAgainText);
		return mouseX >= checkboxX && mouseX <= checkboxX + width && mouseY >= checkboxY && mouseY <= checkboxY + CHECKBOX_SIZE;
	}

	private int getCheckboxX() {
		int width = CHECKBOX_SIZE + 6 + this.font.width(this.dontShowAgainText);
		return this.width / 2 - width / 2;
	}

	private int getCheckboxY(int top, int panelHeight) {
		// The checkbox runs from 55 to 45 pixels above the panel's bottom edge, and the button
		// starts 32 above it, leaving a 13-pixel gap.
		return top + panelHeight - 55;
	}

	private List<FormattedCharSequence> getMessageLines() {
		return this.font.split(this.message, getMessageWidth());
	}

	private int getPanelWidth() {
		// Screen width 300 gives max(120, 260) = 260, then min(420, 260) = 260. Wide screens are
		// capped at 420, and the panel is never narrower than 120, even on a smaller screen.
		return Math.min(MAX_PANEL_WIDTH, Math.max(120, this.width - PANEL_MARGIN));
	}

	private int getMessageWidth() {
		// For a 260-pixel panel, the message wraps at 220 pixels, never below 80.
		return Math.max(MIN_MESSAGE_WIDTH, getPanelWidth() - MESSAGE_HORIZONTAL_PADDING);
	}

	private int getPanelHeight(int lineCount) {
		// One to three lines keep the minimum height of 132, since 96 + 3 * 12 = 132. Four lines
		// give 144.
		return Math.max(132, 96 + lineCount * LINE_HEIGHT);
	}
}
