/*
 * Drives the mod's config screen the way a player would. The screen comes from the config screen
 * factory on the mod container; buttons are found by their label and pressed, and text goes into
 * the first text field. The first test edits both the server and common specs and checks the live
 * values and the toml files in the game directory. The second checks that escape discards edits,
 * that unreadable input keeps the old value, and that reset brings back the defaults. Both tests
 * restore the defaults in finally.
 */
package com.renratec.slimpatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.renratec.slimpatch.config.NewWorldSkinTypeMode;
import com.renratec.slimpatch.config.SlimPatchConfig;

import host.GameHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * The config screen opened from the mods list edits the settings and saves them to their
 * files.
 */
class ConfigScreenTest {
    private static final Minecraft MC = Minecraft.getInstance();

    @Test
    void theModsListOpensTheScreenThatEditsAndSavesBothSpecs() throws Exception {
        GameHost host = TestWorld.fresh();
        Screen root = openFromModsList();
        try {
            press("slimpatch.configuration.common_settings");
            // The button labelled ON flips allowMultiplayerCustomSkins to false; the typed 5000 is
            // stored as 2048 when Done is pressed.
            press("ON");
            field().setValue("5000");
            press("gui.done");
            // Done closes the settings page and returns to the screen created from the mods list.
            assertSame(root, MC.screen);
            assertFalse(SlimPatchConfig.SERVER.allowMultiplayerCustomSkins.get());
            assertEquals(2048, SlimPatchConfig.SERVER.maxCustomSkinSizeKb.get());
            assertTrue(read(host, "slimpatch-server.toml").contains("allowMultiplayerCustomSkins = false"));

            press("slimpatch.configuration.mod_settings");
            press("slimpatch.configuration.edit");
            // Pressing the button that shows the current mode moves it to MODERN, as asserted
            // below.
            press("slimpatch.config.newWorldSkinType.mode.selection_screen");
            // The rows that would reach the footer are hidden, so a click on Done reaches Done.
            Screen category = MC.screen;
            // The screen changes after the click, so the click reached Done and not a hidden row.
            category.mouseClicked(330, category.height - 20, 0);
            assertNotSame(category, MC.screen);
            assertEquals(NewWorldSkinTypeMode.MODERN, Config.NEW_WORLD_SKIN_TYPE.get());
            assertTrue(read(host, "slimpatch-common.toml").contains("newWorldSkinType = \"MODERN\""));
        } finally {
            restoreDefaults();
        }
    }

    @Test
    void escapeAppliesNothingUnreadableInputKeepsTheValueAndResetRestoresDefaults() {
        TestWorld.fresh();
        Screen root = openFromModsList();
        // Non-default starting values, so each step can show whether it changed them.
        SlimPatchConfig.SERVER.maxCustomSkinSizeKb.set(512);
        SlimPatchConfig.SERVER.allowMultiplayerCustomSkins.set(false);
        try {
            press("slimpatch.configuration.common_settings");
            press("OFF");
            // 256 is the GLFW escape key code; escape returns to the root screen and keeps the
            // value false even after the toggle.
            assertTrue(MC.screen.keyPressed(256, 0, 0));
            assertSame(root, MC.screen);
            assertFalse(SlimPatchConfig.SERVER.allowMultiplayerCustomSkins.get());

            press("slimpatch.configuration.common_settings");
            // lots cannot be read as a number, so Done keeps 512.
            field().setValue("lots");
            press("gui.done");
            assertEquals(512, SlimPatchConfig.SERVER.maxCustomSkinSizeKb.get());

            press("slimpatch.configuration.common_settings");
            // Reset takes effect only on Done, after which both values are back at their defaults
            // of true and 256.
            press("slimpatch.configuration.reset");
            press("gui.done");
            assertTrue(SlimPatchConfig.SERVER.allowMultiplayerCustomSkins.get());
            assertEquals(256, SlimPatchConfig.SERVER.maxCustomSkinSizeKb.get());
        } finally {
            restoreDefaults();
        }
    }

    private static Screen openFromModsList() {
        ModContainer mod = ModList.get().getModContainerById(SlimPatch.MODID).orElseThrow();
        // The factory is given no parent screen, so the returned screen is the root that Done and
        // escape lead back to.
        MC.setScreen(mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(mod, null));
        return MC.screen;
    }

    private static void press(String label) {
        // Matches on the label string and presses the first match; if no button has that label,
        // the test fails and the message names the label.
        MC.screen.children().stream().filter(c -> c instanceof Button b && b.getMessage().getString().equals(label))
                .map(Button.class::cast).findFirst().orElseThrow(() -> new AssertionError("no button " + label)).onPress();
    }

    private static EditBox field() {
        // Takes the first text field, so these tests expect each settings page to have exactly
        // one.
        return MC.screen.children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).findFirst().orElseThrow();
    }

    private static String read(GameHost host, String file) throws Exception {
        // Both config files are read from the config folder under the host's game directory.
        return Files.readString(host.gameDir.resolve("config").resolve(file));
    }

    /**
     * These values are the same defaults the reset test checks, so changing a default means
     * changing it here too.
     */
    private static void restoreDefaults() {
        MC.setScreen(null);
        SlimPatchConfig.SERVER.allowMultiplayerCustomSkins.set(true);
        SlimPatchConfig.SERVER.maxCustomSkinSizeKb.set(256);
        Config.NEW_WORLD_SKIN_TYPE.set(NewWorldSkinTypeMode.SELECTION_SCREEN);
    }
}
