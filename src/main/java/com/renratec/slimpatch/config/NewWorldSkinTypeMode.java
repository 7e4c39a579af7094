/*
 * Config option for how a new world's skin type is set: through a selection screen, or
 * automatically as the modern or fantasy theme, with a translated label for each choice.
 */
package com.renratec.slimpatch.config;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.TranslatableEnum;

public enum NewWorldSkinTypeMode implements TranslatableEnum {
	SELECTION_SCREEN,
	MODERN,
	FANTASY;

	public boolean usesSelectionScreen() {
		return this == SELECTION_SCREEN;
	}

	public String resolveAutomaticTheme() {
		// SELECTION_SCREEN also maps to "modern", so only "modern" or "fantasy" is ever returned.
		return this == FANTASY ? "fantasy" : "modern";
	}

	@Override
	public Component getTranslatedName() {
		return switch (this) {
			case SELECTION_SCREEN -> Component.translatable("slimpatch.config.newWorldSkinType.mode.selection_screen");
			case MODERN -> Component.translatable("slimpatch.config.newWorldSkinType.mode.modern");
			case FANTASY -> Component.translatable("slimpatch.config.newWorldSkinType.mode.fantasy");
		};
	}
}
