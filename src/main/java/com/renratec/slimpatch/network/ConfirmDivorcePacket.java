package com.renratec.slimpatch.network;

import com.renratec.slimpatch.entity.AbstractRomanceVillagerEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server: the player confirmed the divorce confirmation screen for this villager.
 */
public class ConfirmDivorcePacket implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "confirm_divorce");
    public static final Type<ConfirmDivorcePacket> TYPE = new Type<>(ID);
    /**
     * The payload is a single varint entity id.
     */
    public static final StreamCodec<FriendlyByteBuf, ConfirmDivorcePacket> CODEC =
            StreamCodec.of(ConfirmDivorcePacket::encode, ConfirmDivorcePacket::decode);

    /**
     * Squared, so 8 blocks is 64.0 against distanceToSqr.
     */
    private static final double MAX_DISTANCE_SQR = 8.0D * 8.0D;

    private final int entityId;

    public ConfirmDivorcePacket(int entityId) {
        this.entityId = entityId;
    }

    private static void encode(FriendlyByteBuf buf, ConfirmDivorcePacket packet) {
        buf.writeVarInt(packet.entityId);
    }

    private static ConfirmDivorcePacket decode(FriendlyByteBuf buf) {
        return new ConfirmDivorcePacket(buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The sender must be a server player within 8 blocks of the villager. The villager checks again
     * that the sender is its spouse and holds divorce papers.
     */
    public static void handle(ConfirmDivorcePacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // A sender that is not a server player is dropped.
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            // If the id no longer resolves to a romance villager in the sender's level, nothing
            // happens.
            if (!(player.serverLevel().getEntity(msg.entityId) instanceof AbstractRomanceVillagerEntity villager)) return;
            // Beyond 8 blocks the confirmation is dropped silently, with no reply, and the
            // marriage is left intact.
            if (player.distanceToSqr(villager) > MAX_DISTANCE_SQR) return;

            // This runs on the main thread, after the distance check has passed.
            villager.confirmDivorce(player);
        });
    }
}
