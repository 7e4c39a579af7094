/*
 * Builds the "villagersreborn" command tree and keeps each client's copy of the world skin theme
 * in step with the saved value. The skin_type branch writes the theme into the world's saved data
 * and pushes it to the players online at that moment. onPlayerLoggedIn covers players who connect
 * later, so the two paths together reach every player. The ledger branch builds ledger data for
 * the calling player and sends it to that player only.
 */
package com.renratec.slimpatch.commands;

import com.renratec.slimpatch.data.WorldSkinData;
import com.renratec.slimpatch.ledger.VillagerLedgerDataBuilder;
import com.renratec.slimpatch.network.ModNetworking;
import com.renratec.slimpatch.network.SkinThemeSyncPacket;
import com.renratec.slimpatch.network.VillagerLedgerDataPacket;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Server command that switches the world-wide villager skin theme between "modern" and "fantasy"
 * and pushes the new theme to every online player. Its {@code ledger} branch opens the villager
 * ledger for the player who runs it.
 */
public final class WorldSkinTypeCommand {
    private WorldSkinTypeCommand() {
    }

    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // skin_type needs permission level 2, while ledger needs level 0, so any player may run
        // it. The only accepted theme arguments are the two literals, so setSkinType never
        // receives any other string.
        dispatcher.register(Commands.literal("villagersreborn")
                .then(Commands.literal("skin_type")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.literal("modern")
                                .executes(context -> setSkinType(context.getSource(), "modern")))
                        .then(Commands.literal("fantasy")
                                .executes(context -> setSkinType(context.getSource(), "fantasy"))))
                .then(Commands.literal("ledger")
                        .requires(source -> source.hasPermission(0))
                        .executes(context -> openLedger(context.getSource().getPlayerOrException()))));
    }

    /**
     * Returns 1, which Brigadier counts as one success. The caller uses getPlayerOrException, so a
     * source with no player, such as the server console, gets a command error and never reaches
     * this method.
     */
    private static int openLedger(ServerPlayer player) {
        ModNetworking.sendToClient(new VillagerLedgerDataPacket(VillagerLedgerDataBuilder.build(player), true), player);
        return 1;
    }

    private static int setSkinType(CommandSourceStack source, String theme) {
        MinecraftServer server = source.getServer();
        WorldSkinData data = WorldSkinData.get(server);
        String currentTheme = data.getTheme();

        // Asking for the theme that is already set only reports it: nothing is saved, the gui flag
        // is left as it is, and no packets are sent.
        if (theme.equals(currentTheme)) {
            Component message = Component.translatable("modern".equals(theme)
                    ? "slimpatch.command.world_skin_type.already_modern"
                    : "slimpatch.command.world_skin_type.already_fantasy");
            source.sendSuccess(() -> message, false);
            return 1;
        }

        data.setTheme(theme);
        data.setGuiShown(true);
        // Broadcasts the value read back from the saved data rather than the argument, so clients
        // receive what the data now holds.
        broadcastTheme(server, data.getTheme());

        Component message = Component.translatable("modern".equals(theme)
                ? "slimpatch.command.world_skin_type.changed_modern"
                : "slimpatch.command.world_skin_type.changed_fantasy");
        source.sendSuccess(() -> message, false);
        return 1;
    }

    /** A player who joins is sent the world's theme. */
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The instanceof test skips any entity that is not a ServerPlayer, so only the server
        // sends the packet.
        if (event.getEntity() instanceof ServerPlayer player) {
            ModNetworking.sendToClient(new SkinThemeSyncPacket(WorldSkinData.get(player.server).getTheme()), player);
        }
    }

    private static void broadcastTheme(MinecraftServer server, String theme) {
        // Only players online right now are reached; players who join later get the theme from
        // onPlayerLoggedIn.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            ModNetworking.sendToClient(new SkinThemeSyncPacket(theme), player);
        }
    }
}
