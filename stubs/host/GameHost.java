// Stand-in host: does the game's part for the mod in one process, like a single-player game. It
// loads the mod once per JVM with the client's events, then runs a server with an overworld and one
// player, and a client whose player and level mirror that server. Tests boot the mod through it too.
package host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class GameHost {
    public static final UUID PLAYER_UUID = UUID.fromString("00000000-0000-4000-8000-000000000001");
    private static GameHost instance;

    public final Path gameDir;
    public final List<ModContainer> mods;
    /** The world's saved data, kept across server restarts within one host. */
    public final Map<String, CompoundTag> savedData = new HashMap<>();
    public MinecraftServer server;
    public ServerPlayer player;

    private GameHost(Path gameDir) {
        this.gameDir = gameDir;
        Minecraft client = Minecraft.getInstance();
        client.gameDirectory = gameDir.toFile();
        this.mods = ModLoader.load(Dist.CLIENT, gameDir.resolve("config"), List.<Event>of(
                new EntityAttributeCreationEvent(),
                new RegisterPayloadHandlersEvent(),
                new FMLCommonSetupEvent(),
                new RegisterKeyMappingsEvent(client.options),
                new EntityRenderersEvent.RegisterLayerDefinitions(),
                new EntityRenderersEvent.RegisterRenderers(),
                new RegisterMenuScreensEvent(),
                new FMLClientSetupEvent()));
    }

    /** Loads the mod the first time; later calls get the same host. */
    public static synchronized GameHost boot(Path gameDir) {
        if (instance == null) {
            instance = new GameHost(gameDir);
            instance.startServer();
        }
        return instance;
    }

    public static synchronized GameHost boot() {
        try {
            return boot(Files.createTempDirectory("slimpatch-host"));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Starts (or restarts) the server on the saved data, with the player joined and the client attached. */
    public void startServer() {
        startServer(false);
    }

    /** As startServer; a dedicated server's player plays from the client as from another machine. */
    public void startServer(boolean dedicated) {
        if (server != null) {
            server.stop();
        }
        server = new MinecraftServer(savedData, dedicated);
        server.start();
        // The client is connected before the player joins, so what the server sends on joining arrives.
        Minecraft client = Minecraft.getInstance();
        client.setScreen(null);
        client.level = new ClientLevel(server.overworld());
        client.player = new LocalPlayer(client.level, new GameProfile(PLAYER_UUID, "Dev"));
        player = server.addPlayer("Dev", PLAYER_UUID);
    }

    /** A new, empty world: the saved data is dropped before the server restarts. */
    public void newWorld() {
        if (server != null) {
            server.stop();
            server = null;
        }
        savedData.clear();
        startServer();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }

    /** Runs a command as the server console; its feedback is printed on the console. */
    public int runConsoleCommand(String command) {
        return server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command);
    }

    /** Runs a command as the player; its feedback goes to the player. */
    public int runPlayerCommand(String command) {
        return server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }
}
