package com.renratec.slimpatch.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server to client: the reply to ConfirmBirthPacket, a translation key plus one optional argument
 * (empty for none). The birth screen shows it, or the action bar when that screen is closed.
 */
public class BirthConfirmResultPacket implements CustomPacketPayload {
    /**
     * The namespace and path name this payload on the wire, so the receiving side must register
     * the same pair.
     */
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "birth_confirm_result");
    public static final Type<BirthConfirmResultPacket> TYPE = new Type<>(ID);
    /**
     * Decode reads exactly what encode writes, in the same order: the success flag, the key, then
     * the argument.
     */
    public static final StreamCodec<FriendlyByteBuf, BirthConfirmResultPacket> CODEC =
            StreamCodec.of(BirthConfirmResultPacket::encode, BirthConfirmResultPacket::decode);

    private final boolean success;
    private final String translationKey;
    private final String translationArgument;

    public BirthConfirmResultPacket(boolean success, String translationKey, String translationArgument) {
        this.success = success;
        this.translationKey = translationKey;
        this.translationArgument = translationArgument;
    }

    /**
     * A null argument goes over the wire as empty, which the client treats as no argument.
     */
    private static void encode(FriendlyByteBuf buf, BirthConfirmResultPacket packet) {
        buf.writeBoolean(packet.success);
        buf.writeUtf(packet.translationKey);
        buf.writeUtf(packet.translationArgument == null ? "" : packet.translationArgument);
    }

    private static BirthConfirmResultPacket decode(FriendlyByteBuf buf) {
        // A decoded argument is never null, because encode writes an empty string in place of
        // null.
        return new BirthConfirmResultPacket(buf.readBoolean(), buf.readUtf(), buf.readUtf());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The client handler is reached by reflection so this class still loads on a dedicated server.
     */
    public static void handle(BirthConfirmResultPacket msg, IPayloadContext ctx) {
        // The client handler runs inside enqueueWork, on the main thread rather than the network
        // thread.
        ctx.enqueueWork(() -> {
            try {
                // The name and the parameter types must match the client method exactly; any
                // mismatch throws and is swallowed below, so nothing is shown.
                Class.forName("com.renratec.slimpatch.client.DialogueClientHandler")
                        .getMethod("handleBirthConfirmResult", boolean.class, String.class, String.class)
                        .invoke(null, msg.success, msg.translationKey, msg.translationArgument);
            } catch (Exception e) {
                // Client-only reference, silently ignored on server
            }
        });
    }
}
