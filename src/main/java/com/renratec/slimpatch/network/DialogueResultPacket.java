/*
 * Carries the outcome of one dialogue option from server to client: the villager's entity id, the
 * option string, a success flag and the line to show. encode and decode share one field order,
 * varint, UTF, boolean, UTF, and handle passes the four values on to the client handler from the
 * client's main thread.
 */
package com.renratec.slimpatch.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server to client: the outcome of one dialogue option, shown on the dialogue screen if it is
 * still open.
 */
public class DialogueResultPacket implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "dialogue_result");
    public static final Type<DialogueResultPacket> TYPE = new Type<>(ID);
    public static final StreamCodec<FriendlyByteBuf, DialogueResultPacket> CODEC =
            StreamCodec.of(DialogueResultPacket::encode, DialogueResultPacket::decode);

    /**
     * Runtime network id of the villager, passed to the client handler as an int.
     */
    private final int entityId;
    private final String option;
    private final boolean success;
    /**
     * Must be non-null: unlike BirthConfirmResultPacket's argument, it goes to writeUtf without a
     * null check.
     */
    private final String line;

    public DialogueResultPacket(int entityId, String option, boolean success, String line) {
        this.entityId = entityId;
        this.option = option;
        this.success = success;
        this.line = line;
    }

    private static void encode(FriendlyByteBuf buf, DialogueResultPacket packet) {
        buf.writeVarInt(packet.entityId);
        buf.writeUtf(packet.option);
        buf.writeBoolean(packet.success);
        buf.writeUtf(packet.line);
    }

    /**
     * Arguments are evaluated left to right, so the reads follow encode's order.
     */
    private static DialogueResultPacket decode(FriendlyByteBuf buf) {
        return new DialogueResultPacket(buf.readVarInt(), buf.readUtf(), buf.readBoolean(), buf.readUtf());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The client handler is reached by reflection so this class still loads on a dedicated server.
     */
    public static void handle(DialogueResultPacket msg, IPayloadContext ctx) {
        // Deferred to the main thread before any screen is touched.
        ctx.enqueueWork(() -> {
            try {
                // The method is found by name and the exact parameter types int, String, boolean,
                // String; if the signature stops matching, the exception is swallowed and the
                // result is dropped with no notice.
                Class.forName("com.renratec.slimpatch.client.DialogueClientHandler")
                        .getMethod("handleDialogueResult", int.class, String.class, boolean.class, String.class)
                        .invoke(null, msg.entityId, msg.option, msg.success, msg.line);
            } catch (Exception e) {
                // Client-only reference, silently ignored on server
            }
        });
    }
}
