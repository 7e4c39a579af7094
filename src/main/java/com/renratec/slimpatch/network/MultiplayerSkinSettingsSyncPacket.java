/*
 * Carries the server's custom skin upload settings to the client, where they land in two static
 * fields that client code reads through the two static getters. The codec writes the flag as one
 * boolean and then the size as a VarInt, and decode reads them back in the same order. The handler
 * makes the assignment on the main thread through enqueueWork, so a reader sees the defaults until
 * the first packet is processed.
 */
package com.renratec.slimpatch.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server to client: the server's multiplayer custom skin settings, whether uploads are allowed
 * and the largest upload in KB. The client keeps the last values received here.
 */
public class MultiplayerSkinSettingsSyncPacket implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "multiplayer_skin_settings_sync");
    public static final Type<MultiplayerSkinSettingsSyncPacket> TYPE = new Type<>(ID);
    /**
     * StreamCodec.of takes the encoder first and the decoder second, and each must handle the
     * fields in the same order.
     */
    public static final StreamCodec<FriendlyByteBuf, MultiplayerSkinSettingsSyncPacket> CODEC =
            StreamCodec.of(MultiplayerSkinSettingsSyncPacket::encode, MultiplayerSkinSettingsSyncPacket::decode);

    /**
     * Start at the server config's defaults, so a client that has heard nothing yet assumes them.
     */
    private static volatile boolean serverAllowsCustomSkins = true;
    /**
     * Volatile makes each new value visible to other threads, but the two fields are written one
     * after the other, so a reader on another thread could see a new flag with the old size for a
     * moment.
     */
    private static volatile int serverMaxCustomSkinSizeKb = 256;

    private final boolean allowMultiplayerCustomSkins;
    private final int maxCustomSkinSizeKb;

    public MultiplayerSkinSettingsSyncPacket(boolean allowMultiplayerCustomSkins, int maxCustomSkinSizeKb) {
        this.allowMultiplayerCustomSkins = allowMultiplayerCustomSkins;
        this.maxCustomSkinSizeKb = maxCustomSkinSizeKb;
    }

    public static boolean serverAllowsCustomSkins() {
        return serverAllowsCustomSkins;
    }

    public static int serverMaxCustomSkinSizeKb() {
        return serverMaxCustomSkinSizeKb;
    }

    private static void encode(FriendlyByteBuf buf, MultiplayerSkinSettingsSyncPacket packet) {
        buf.writeBoolean(packet.allowMultiplayerCustomSkins);
        // A VarInt of 256 takes two bytes, since values from 128 to 16383 need two and values
        // under 128 need one.
        buf.writeVarInt(packet.maxCustomSkinSizeKb);
    }

    private static MultiplayerSkinSettingsSyncPacket decode(FriendlyByteBuf buf) {
        return new MultiplayerSkinSettingsSyncPacket(buf.readBoolean(), buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(MultiplayerSkinSettingsSyncPacket msg, IPayloadContext ctx) {
        // Both fields are set inside one queued task, so code running on the main thread never
        // sees one value updated without the other.
        ctx.enqueueWork(() -> {
            serverAllowsCustomSkins = msg.allowMultiplayerCustomSkins;
            serverMaxCustomSkinSizeKb = msg.maxCustomSkinSizeKb;
        });
    }
}
