package com.renratec.slimpatch.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server to client: opens the divorce confirmation screen after the server has checked that the
 * player is the villager's spouse. The screen answers with ConfirmDivorcePacket.
 */
public class OpenDivorceConfirmationScreenPacket implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "open_divorce_confirmation_screen");
    public static final Type<OpenDivorceConfirmationScreenPacket> TYPE = new Type<>(ID);
    public static final StreamCodec<FriendlyByteBuf, OpenDivorceConfirmationScreenPacket> CODEC =
            StreamCodec.of(OpenDivorceConfirmationScreenPacket::encode, OpenDivorceConfirmationScreenPacket::decode);

    private final int entityId;
    private final String villagerName;

    public OpenDivorceConfirmationScreenPacket(int entityId, String villagerName) {
        this.entityId = entityId;
        this.villagerName = villagerName;
    }

    /**
     * The wire layout is a VarInt, then a string; decode reads them back in the same order.
     */
    private static void encode(FriendlyByteBuf buf, OpenDivorceConfirmationScreenPacket packet) {
        buf.writeVarInt(packet.entityId);
        buf.writeUtf(packet.villagerName);
    }

    private static OpenDivorceConfirmationScreenPacket decode(FriendlyByteBuf buf) {
        return new OpenDivorceConfirmationScreenPacket(buf.readVarInt(), buf.readUtf());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The client handler is reached by reflection so this class still loads on a dedicated server.
     */
    public static void handle(OpenDivorceConfirmationScreenPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            try {
                // The lookup uses exact parameter types (int, String). A change to the client
                // method's signature makes it throw, the exception is caught, and nothing opens.
                Class.forName("com.renratec.slimpatch.client.DialogueClientHandler")
                        .getMethod("openDivorceConfirmationScreen", int.class, String.class)
                        .invoke(null, msg.entityId, msg.villagerName);
            } catch (Exception e) {
                // Client-only reference, silently ignored on server
            }
        });
    }
}
