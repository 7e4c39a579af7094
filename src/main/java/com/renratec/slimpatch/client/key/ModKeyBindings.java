package com.renratec.slimpatch.client.key;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

/**
 * The mod's key bindings: the talk key, R by default.
 */
public final class ModKeyBindings {
    /**
     * The category is a translation key; it needs an entry in the language files for the controls
     * screen to show readable text.
     */
    public static final String CATEGORY = "key.categories.slimpatch";
    /** Null until the key mappings are registered. */
    public static KeyMapping OPEN_DIALOGUE;

    private ModKeyBindings() {
    }

    public static void register(RegisterKeyMappingsEvent event) {
        // R is only the default; a player's own rebinding is kept in the game options, not here.
        OPEN_DIALOGUE = new KeyMapping("key.slimpatch.open_dialogue", InputConstants.KEY_R, CATEGORY);
        event.register(OPEN_DIALOGUE);
    }

    /** The bound key's display name, which the talk prompt draws larger. */
    public static Component getOpenDialogueKeyMessage() {
        // The empty component lets the prompt be drawn before registration without a null check.
        return OPEN_DIALOGUE == null ? Component.empty() : OPEN_DIALOGUE.getTranslatedKeyMessage();
    }
}
