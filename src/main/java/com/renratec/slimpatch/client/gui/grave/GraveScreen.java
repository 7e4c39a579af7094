/*
 * Shows a fixed 176 by 166 centered panel for one grave record: a title with the name, a 48-pixel
 * portrait, a gender and life-stage line, a hint with a hover tooltip, and a close button. The
 * constructor turns null inputs into empty strings, an unknown label or a placeholder portrait, so
 * the drawing code never tests for null. Each frame, the portrait is looked up through
 * FamilyTreePortraitResolver using a family tree node built from the record fields. If no texture
 * comes back, a gray square with the name's first letter is drawn instead.
 */
package com.renratec.slimpatch.client.gui.grave;

import com.renratec.slimpatch.client.gui.familytree.FamilyTreePortraitResolver;
import com.renratec.slimpatch.familytree.FamilyTreeNodePayload;
import com.renratec.slimpatch.familytree.FamilyTreePortraitPayload;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GraveScreen extends Screen {
	private static final int WINDOW_WIDTH = 176;
	private static final int WINDOW_HEIGHT = 166;
	private static final int PORTRAIT_SIZE = 48;

	private final UUID recordId;
	private final String displayName;
	private final String gender;
	private final String ageStage;
	private final String entityKind;
	private final FamilyTreePortraitPayload portrait;
	/**
	 * Owned by this screen and passed to the resolver on every frame, so its entries last only as
	 * long as this screen instance.
	 */
	private final Map<String, ResourceLocation> portraitCache = new HashMap<>();

	public GraveScreen(UUID recordId, String displayName, String gender, String ageStage, String entityKind, FamilyTreePortraitPayload portrait) {
		// The title sanitizes the name itself because the call to super must run before any field
		// is assigned.
		super(Component.translatable("gui.slimpatch.grave.title", sanitizeDisplayName(displayName)));
		this.recordId = recordId;
		this.displayName = sanitizeDisplayName(displayName);
		this.gender = gender == null ? "" : gender;
		this.ageStage = ageStage == null ? "" : ageStage;
		this.entityKind = entityKind == null ? "" : entityKind;
		// A null portrait becomes a PLAYER_PLACEHOLDER payload with an empty byte array, so
		// createPortraitNode always passes a non-null payload.
		this.portrait = portrait == null ? new FamilyTreePortraitPayload(
				FamilyTreePortraitPayload.PortraitType.PLAYER_PLACEHOLDER,
				0,
				"",
				"",
				true,
				new byte[0]
		) : portrait;
	}

	@Override
	protected void init() {
		super.init();
		// Uses the same centering as render. For example, a width of 400 gives left = (400 - 176)
		// / 2 = 112, and the 80-wide button at left + 48 leaves 48 on each side.
		int left = (this.width - WINDOW_WIDTH) / 2;
		int top = (this.height - WINDOW_HEIGHT) / 2;
		addRenderableWidget(Button.builder(
				Component.translatable("gui.slimpatch.grave.close"),
				button -> onClose()
		).bounds(left + 48, top + 138, 80, 20).build());
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		this.renderBackground(graphics, mouseX, mouseY, partialTick);
		int left = (this.width - WINDOW_WIDTH) / 2;
		int top = (this.height - WINDOW_HEIGHT) / 2;
		graphics.fill(left, top, left + WINDOW_WIDTH, top + WINDOW_HEIGHT, 0xF0101010);
		graphics.fill(left + 1, top + 1, left + WINDOW_WIDTH - 1, top + WINDOW_HEIGHT - 1, 0xE0303030);
		graphics.drawCenteredString(this.font, this.title, left + WINDOW_WIDTH / 2, top + 10, 0xFFFFFF);
		// The portrait is centered horizontally: (176 - 48) / 2 = 64 pixels in from the panel's
		// left edge.
		renderPortrait(graphics, left + (WINDOW_WIDTH - PORTRAIT_SIZE) / 2, top + 34);
		graphics.drawCenteredString(this.font, getDetailsComponent(), left + WINDOW_WIDTH / 2, top + 92, 0xD8D8D8);
		Component hint = Component.translatable("gui.slimpatch.grave.hint");
		int hintX = left + WINDOW_WIDTH / 2;
		int hintY = top + 112;
		graphics.drawCenteredString(this.font, hint, hintX, hintY, 0xC7C7FF);
		// Widgets are drawn after the panel so the close button sits on top of it, and the tooltip
		// is drawn last so it covers everything.
		for (Renderable renderable : this.renderables) {
			renderable.render(graphics, mouseX, mouseY, partialTick);
		}
		// The hover box runs half the hint's text width either side of its center and is one font
		// line tall, matching the centered text.
		if (mouseX >= hintX - this.font.width(hint) / 2 && mouseX <= hintX + this.font.width(hint) / 2 && mouseY >= hintY && mouseY <= hintY + this.font.lineHeight) {
			graphics.renderTooltip(this.font, Component.translatable("gui.slimpatch.grave.hint.tooltip"), mouseX, mouseY);
		}
	}

	private void renderPortrait(GuiGraphics graphics, int x, int y) {
		graphics.fill(x - 2, y - 2, x + PORTRAIT_SIZE + 2, y + PORTRAIT_SIZE + 2, 0xFF080808);
		graphics.fill(x - 1, y - 1, x + PORTRAIT_SIZE + 1, y + PORTRAIT_SIZE + 1, 0xFFC6C6C6);
		FamilyTreeNodePayload node = createPortraitNode();
		ResourceLocation portraitTexture = FamilyTreePortraitResolver.resolve(Minecraft.getInstance(), node, this.portraitCache);
		if (portraitTexture != null) {
			// Reads the 8x8 face region at (8,8) of the standard 64x64 skin layout and scales it
			// to 48x48. The next blit lays the hat overlay region at (40,8) over the same square.
			graphics.blit(portraitTexture, x, y, PORTRAIT_SIZE, PORTRAIT_SIZE, 8.0F, 8.0F, 8, 8, 64, 64);
			graphics.blit(portraitTexture, x, y, PORTRAIT_SIZE, PORTRAIT_SIZE, 40.0F, 8.0F, 8, 8, 64, 64);
			return;
		}
		graphics.fill(x, y, x + PORTRAIT_SIZE, y + PORTRAIT_SIZE, 0xFF5A5A5A);
		// The "?" covers an empty name; otherwise the first character is upper-cased with
		// Locale.ROOT so the result does not depend on the system locale.
		String marker = this.displayName.isEmpty() ? "?" : this.displayName.substring(0, 1).toUpperCase(Locale.ROOT);
		graphics.drawCenteredString(this.font, marker, x + PORTRAIT_SIZE / 2, y + (PORTRAIT_SIZE - this.font.lineHeight) / 2, 0xFFFFFFFF);
	}

	private FamilyTreeNodePayload createPortraitNode() {
		// The id is prefixed with "grave:" and the node type is always VILLAGER, whatever
		// entityKind holds.
		return new FamilyTreeNodePayload(
				"grave:" + this.recordId,
				FamilyTreeNodePayload.NodeType.VILLAGER,
				this.recordId,
				this.displayName,
				this.gender,
				this.ageStage,
				false,
				false,
				false,
				this.portrait
		);
	}

	private Component getDetailsComponent() {
		return Component.translatable(
				"gui.slimpatch.grave.details",
				resolveGenderLabel(),
				resolveAgeStageLabel()
		);
	}

	/**
	 * Female is checked first across both fields, so gender "male" with entityKind "female" still
	 * gives the female label.
	 */
	private String resolveGenderLabel() {
		if ("female".equalsIgnoreCase(this.gender) || "female".equalsIgnoreCase(this.entityKind)) {
			return Component.translatable("slimpatch.dialogue.gender.female").getString();
		}
		if ("male".equalsIgnoreCase(this.gender) || "male".equalsIgnoreCase(this.entityKind)) {
			return Component.translatable("slimpatch.dialogue.gender.male").getString();
		}
		return Component.translatable("gui.slimpatch.grave.unknown").getString();
	}

	private String resolveAgeStageLabel() {
		// Matching is exact and case-sensitive, so "adult" in lower case falls through to the
		// unknown label.
		return switch (this.ageStage == null ? "" : this.ageStage) {
			case "TODDLER" -> Component.translatable("slimpatch.life_stage.toddler").getString();
			case "CHILD" -> Component.translatable("slimpatch.life_stage.child").getString();
			case "TEEN" -> Component.translatable("slimpatch.life_stage.teen").getString();
			case "ADULT" -> Component.translatable("slimpatch.life_stage.adult").getString();
			default -> Component.translatable("gui.slimpatch.grave.unknown").getString();
		};
	}

	/**
	 * Null and empty names both become the translated unknown label; the title and the stored name
	 * share this result.
	 */
	private static String sanitizeDisplayName(String displayName) {
		return displayName == null || displayName.isEmpty()
				? Component.translatable("gui.slimpatch.grave.unknown").getString()
				: displayName;
	}
}
