/*
 * Runs the skin_type command through the host and checks the stored WorldSkinData theme and the
 * client's ClientSkinTheme. Calling host.startServer again shows both that the chosen theme is
 * kept and that a joining player is sent it. Config is changed inside try and restored in finally.
 */
package com.renratec.slimpatch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.renratec.slimpatch.client.ClientSkinTheme;
import com.renratec.slimpatch.config.NewWorldSkinTypeMode;
import com.renratec.slimpatch.data.WorldSkinData;

import host.GameHost;

/**
 * A new world takes the configured theme; the skin theme command saves the world theme and
 * sends it to the online players, and joining players are sent it too.
 */
class SkinThemeCommandTest {
    @Test
    void operatorSwitchesTheThemeAndTheClientFollows() {
        GameHost host = TestWorld.fresh();
        // Level 2 is the permission the command needs; the last test shows that without it the
        // command returns 0.
        host.player.setPermissionLevel(2);

        // Success returns 1, and the theme is already in both the server data and the client when
        // the call returns.
        assertEquals(1, host.runPlayerCommand("villagersreborn skin_type fantasy"));
        assertEquals("fantasy", WorldSkinData.get(host.server).getTheme());
        assertEquals("fantasy", ClientSkinTheme.getTheme());
        assertEquals("slimpatch.command.world_skin_type.changed_fantasy", TestWorld.lastMessage(host).getString());

        // Choosing the current theme again sends the already message.
        host.runPlayerCommand("villagersreborn skin_type fantasy");
        assertEquals("slimpatch.command.world_skin_type.already_fantasy", TestWorld.lastMessage(host).getString());

        host.startServer();
        assertEquals("fantasy", WorldSkinData.get(host.server).getTheme());
    }

    @Test
    void aNewWorldTakesTheConfiguredThemeUntilTheCommandSetsAnother() {
        // Set before fresh so the new world reads FANTASY when it is made; finally restores
        // SELECTION_SCREEN.
        Config.NEW_WORLD_SKIN_TYPE.set(NewWorldSkinTypeMode.FANTASY);
        try {
            GameHost host = TestWorld.fresh();
            assertEquals("fantasy", WorldSkinData.get(host.server).getTheme());
            host.player.setPermissionLevel(2);
            host.runPlayerCommand("villagersreborn skin_type modern");
            host.startServer();
            // After the restart the command's choice is kept, not the configured theme.
            assertEquals("modern", WorldSkinData.get(host.server).getTheme());
        } finally {
            Config.NEW_WORLD_SKIN_TYPE.set(NewWorldSkinTypeMode.SELECTION_SCREEN);
        }
    }

    @Test
    void aJoiningPlayerIsSentTheWorldsTheme() {
        GameHost host = TestWorld.fresh();
        host.player.setPermissionLevel(2);
        host.runPlayerCommand("villagersreborn skin_type fantasy");
        // The client of a player who was not online when the theme changed.
        ClientSkinTheme.setTheme("modern");
        host.startServer();
        assertEquals("fantasy", ClientSkinTheme.getTheme());
    }

    @Test
    void playersBelowPermissionTwoCannotUseIt() {
        GameHost host = TestWorld.fresh();
        assertEquals(0, host.runPlayerCommand("villagersreborn skin_type fantasy"));
        // A fresh world with default config has the modern theme, and the refused command leaves
        // it unchanged.
        assertEquals("modern", WorldSkinData.get(host.server).getTheme());
    }
}
