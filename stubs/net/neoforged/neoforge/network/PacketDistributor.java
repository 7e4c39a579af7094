// Stand-in for NeoForge 21.1's PacketDistributor. Client and server share one process: a payload is
// encoded with its registered codec, decoded again, and handed to the other side's handler with
// that side's player.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Unlike NeoForge, which sends each payload over the connection, this stub encodes and decodes it
 * in place and calls the registered handler at once on the calling thread; a payload for any
 * player but this client's own is dropped.
 */
public final class PacketDistributor {
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft client = Minecraft.getInstance();
        // Only the player playing on this process's client has a client to receive it.
        Player receiver = client.player != null && client.player.getUUID().equals(player.getUUID()) ? client.player : null;
        deliver(payload, true, receiver);
        for (CustomPacketPayload extra : payloads) {
            deliver(extra, true, receiver);
        }
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft client = Minecraft.getInstance();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer sender = client.player == null || server == null ? null : server.getPlayerList().getPlayer(client.player.getUUID());
        deliver(payload, false, sender);
        for (CustomPacketPayload extra : payloads) {
            deliver(extra, false, sender);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(CustomPacketPayload payload, boolean toClient, Player receiver) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.REGISTRATIONS.get(payload.type().id());
        if (registration == null || registration.toClient() != toClient) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to be sent " + (toClient ? "to clients" : "to the server"));
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        ((net.minecraft.network.codec.StreamCodec<RegistryFriendlyByteBuf, T>) registration.codec()).encode(buf, (T) payload);
        T decoded = ((net.minecraft.network.codec.StreamCodec<RegistryFriendlyByteBuf, T>) registration.codec()).decode(buf);
        if (receiver != null) {
            registration.handler().handle(decoded, () -> receiver);
        }
    }
}
