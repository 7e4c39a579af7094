package com.renratec.slimpatch.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server to client: tells the open dialogue screen that the expected child can be born, with the
 * line the villager says about it.
 */
public class FamilyBirthReadyPacket implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "family_birth_ready");
    public static final Type<FamilyBirthReadyPacket> TYPE = new Type<>(ID);
    /**
     * Decode reads exactly what encode writes: the varint entity id, then the line key.
     */
    public static final StreamCodec<FriendlyByteBuf, FamilyBirthReadyPacket> CODEC =
            StreamCodec.of(FamilyBirthReadyPacket::encode, FamilyBirthReadyPacket::decode);

    private final int entityId;
    private final String lineKey;

    public FamilyBirthReadyPacket(int entityId, String lineKey) {
        this.entityId = entityId;
        this.lineKey = lineKey;
    }

    /**
     * The entity id tells the client which villager the prompt belongs to.
     */
    private static void encode(FriendlyByteBuf buf, FamilyBirthReadyPacket packet) {
        buf.writeVarInt(packet.entityId);
        buf.writeUtf(packet.lineKey);
    }

    private static FamilyBirthReadyPacket decode(FriendlyByteBuf buf) {
        return new FamilyBirthReadyPacket(buf.readVarInt(), buf.readUtf());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The client handler is reached by reflection so this class still loads on a dedicated server.
     */
    public static void handle(FamilyBirthReadyPacket msg, IPayloadContext ctx) {
        // The client handler runs inside enqueueWork, on the main thread rather than the network
        // thread.
        ctx.enqueueWork(() -> {
            try {
                // The name and the (int, String) signature must match the client method; any
                // mismatch throws and is swallowed below, so no prompt appears.
                Class.forName("com.renratec.slimpatch.client.DialogueClientHandler")
                        .getMethod("showBirthReadyPrompt", int.class, String.class)
                        .invoke(null, msg.entityId, msg.lineKey);
            } catch (Exception e) {
                // Client-only reference, silently ignored on server
            }
        });
    }
}
