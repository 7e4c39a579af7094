// Stand-in for Minecraft 1.21.1's MinecraftServer: an overworld, the player list, the commands and
// the tick loop. What the console is sent is printed.
package net.minecraft.server;

import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class MinecraftServer implements CommandSource {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final Map<String, CompoundTag> savedData;
    private final boolean dedicated;
    private int tickCount;
    /** Stand-in only: where the console's output goes. */
    public PrintStream out = System.out;

    /** The saved data of a world, its entities among them, kept across server restarts by whoever holds the map. */
    public MinecraftServer(Map<String, CompoundTag> savedData, boolean dedicated) {
        this.savedData = savedData;
        this.dedicated = dedicated;
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, new DimensionDataStorage(savedData)));
        overworld().loadEntities(savedData);
    }

    /** Starts the server: commands are registered and the server becomes the current one. */
    public void start() {
        ServerLifecycleHooks.setCurrentServer(this);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    public void stop() {
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().save();
            level.saveEntities(savedData);
        }
        ServerLifecycleHooks.setCurrentServer(null);
    }

    /** Stand-in only: a player joins at the overworld's origin. */
    public ServerPlayer addPlayer(String name, UUID uuid) {
        ServerPlayer player = new ServerPlayer(this, overworld(), new GameProfile(uuid, name));
        playerList.getPlayers().add(player);
        overworld().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void tickServer() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public boolean isSameThread() {
        // Always true here; the game's compares the calling thread with the server thread.
        return true;
    }

    /** Runs the task on the server thread, the host's only thread, so at once. */
    public void execute(Runnable task) {
        task.run();
    }

    /** Unless started as a dedicated server, the host's is an integrated one: client and server run in one process. */
    public boolean isDedicatedServer() {
        return dedicated;
    }

    public int getTickCount() {
        return tickCount;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, 4, this);
    }

    @Override
    public void sendSystemMessage(Component message) {
        log(message.getString());
    }

    /** Stand-in only: prints a line of console output. */
    public void log(String line) {
        out.println(line);
    }
}
