package com.renratec.slimpatch.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server to client: a family line for the villager the player is talking to, shown only while the
 * dialogue screen is open.
 */
public class FamilyDialogueLinePacket implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "family_dialogue_line");
    public static final Type<FamilyDialogueLinePacket> TYPE = new Type<>(ID);
    /**
     * Decode reads exactly what encode writes: the varint entity id, then the line key.
     */
    public static final StreamCodec<FriendlyByteBuf, FamilyDialogueLinePacket> CODEC =
            StreamCodec.of(FamilyDialogueLinePacket::encode, FamilyDialogueLinePacket::decode);

    private final int entityId;
    private final String lineKey;

    public FamilyDialogueLinePacket(int entityId, String lineKey) {
        this.entityId = entityId;
        this.lineKey = lineKey;
    }

    /**
     * The entity id tells the client which villager the line belongs to.
     */
    private static void encode(FriendlyByteBuf buf, FamilyDialogueLinePacket packet) {
        buf.writeVarInt(packet.entityId);
        buf.writeUtf(packet.lineKey);
    }

    private static FamilyDialogueLinePacket decode(FriendlyByteBuf buf) {
        return new FamilyDialogueLinePacket(buf.readVarInt(), buf.readUtf());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The client handler is reached by reflection so this class still loads on a dedicated server.
     */
    public static void handle(FamilyDialogueLinePacket msg, IPayloadContext ctx) {
        // The client handler runs inside enqueueWork, on the main thread rather than the network
        // thread.
        ctx.enqueueWork(() -> {
            try {
                // The name and the (int, String) signature must match the client method; any
                // mismatch throws and is swallowed below, so the line is dropped.
                Class.forName("com.renratec.slimpatch.client.DialogueClientHandler")
                        .getMethod("handleFamilyDialogueLine", int.class, String.class)
                        .invoke(null, msg.entityId, msg.lineKey);
            } catch (Exception e) {
                // Client-only reference, silently ignored on server
            }
        });
    }
}
