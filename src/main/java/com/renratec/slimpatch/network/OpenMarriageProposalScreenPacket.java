package com.renratec.slimpatch.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server to client: opens the marriage proposal screen after the server has checked every
 * marriage rule. The screen answers with ConfirmMarriageProposalPacket.
 */
public class OpenMarriageProposalScreenPacket implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "open_marriage_proposal_screen");
    public static final Type<OpenMarriageProposalScreenPacket> TYPE = new Type<>(ID);
    public static final StreamCodec<FriendlyByteBuf, OpenMarriageProposalScreenPacket> CODEC =
            StreamCodec.of(OpenMarriageProposalScreenPacket::encode, OpenMarriageProposalScreenPacket::decode);

    private final int entityId;
    private final String villagerName;

    public OpenMarriageProposalScreenPacket(int entityId, String villagerName) {
        this.entityId = entityId;
        this.villagerName = villagerName;
    }

    /**
     * The wire layout is a VarInt, then a string; decode reads them back in the same order.
     */
    private static void encode(FriendlyByteBuf buf, OpenMarriageProposalScreenPacket packet) {
        buf.writeVarInt(packet.entityId);
        buf.writeUtf(packet.villagerName);
    }

    private static OpenMarriageProposalScreenPacket decode(FriendlyByteBuf buf) {
        return new OpenMarriageProposalScreenPacket(buf.readVarInt(), buf.readUtf());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The client handler is reached by reflection so this class still loads on a dedicated server.
     */
    public static void handle(OpenMarriageProposalScreenPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            try {
                // The lookup uses exact parameter types (int, String). If the client method
                // changes, the exception lands in the catch and no screen opens.
                Class.forName("com.renratec.slimpatch.client.DialogueClientHandler")
                        .getMethod("openMarriageProposalScreen", int.class, String.class)
                        .invoke(null, msg.entityId, msg.villagerName);
            } catch (Exception e) {
                // Client-only reference, silently ignored on server
            }
        });
    }
}
