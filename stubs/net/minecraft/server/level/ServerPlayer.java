// Stand-in for Minecraft 1.21.1's ServerPlayer: the server's view of a connected player. What it is
// sent is kept in order, so the host can print it and tests can read it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSource;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer server;
    /** Stand-in only: every chat and action-bar message this player was sent. */
    public final List<Component> receivedMessages = new ArrayList<>();
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    private int containerCounter;
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    /** Stand-in only: what an operator list would grant. */
    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() {
        return new net.minecraft.commands.CommandSourceStack(this, permissionLevel, server);
    }

    @Override
    public void sendSystemMessage(Component message) {
        receivedMessages.add(message);
        server.log("[to " + getGameProfile().getName() + "] " + message.getString());
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        receivedMessages.add(message);
        server.log("[to " + getGameProfile().getName() + (actionBar ? ", action bar] " : "] ") + message.getString());
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        return openMenu(provider, buf -> {
        });
    }

    /**
     * Opens the menu here and, for the player of this process's client, on the client too: the
     * extra data goes through a buffer to the menu type's client factory, and the client shows the
     * screen registered for that type.
     */
    public OptionalInt openMenu(MenuProvider provider, java.util.function.Consumer<net.minecraft.network.RegistryFriendlyByteBuf> extraData) {
        containerCounter = containerCounter % 100 + 1;
        // Unlike the game, a menu already open is not closed first.
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        net.minecraft.network.RegistryFriendlyByteBuf buf = new net.minecraft.network.RegistryFriendlyByteBuf(io.netty.buffer.Unpooled.buffer());
        extraData.accept(buf);
        openClientMenu(menu.getType(), menu.containerId, buf, provider.getDisplayName());
        return OptionalInt.of(containerCounter);
    }

    /** As NeoForge's client does for a menu with extra data: the client's menu is built from it, then its screen. */
    private <T extends AbstractContainerMenu> void openClientMenu(net.minecraft.world.inventory.MenuType<T> type, int containerId,
            net.minecraft.network.RegistryFriendlyByteBuf buf, Component title) {
        net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
        if (client.player == null || !client.player.getUUID().equals(getUUID()) || type == null) {
            return;
        }
        net.minecraft.client.gui.screens.MenuScreens.getScreenFactory(type).ifPresent(factory -> {
            var screen = factory.create(type.create(containerId, client.player.getInventory(), buf), client.player.getInventory(), title);
            client.player.containerMenu = screen.getMenu();
            client.setScreen(screen);
        });
    }
}
