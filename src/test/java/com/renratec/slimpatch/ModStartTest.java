package com.renratec.slimpatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import host.GameHost;
import net.neoforged.fml.ModList;

/**
 * The host loads the mod as the game does, and what the mod registers is there.
 */
class ModStartTest {
    @Test
    void hostLoadsTheModWithItsConfigsAndAnswersConsoleCommands() {
        GameHost host = GameHost.boot();

        assertTrue(ModList.get().isLoaded(SlimPatch.MODID));
        assertEquals(java.util.Set.of("slimpatch-common.toml", "slimpatch-server.toml"), host.mods.get(0).getConfigs().keySet());
        assertTrue(Config.ENABLE_CURIOS_COMPATIBILITY.get());

        ByteArrayOutputStream console = new ByteArrayOutputStream();
        host.server.out = new PrintStream(console, true, StandardCharsets.UTF_8);
        assertEquals(0, host.runConsoleCommand("no_such_command"));
        assertTrue(console.toString(StandardCharsets.UTF_8).contains("Unknown or incomplete command"));
    }
}
