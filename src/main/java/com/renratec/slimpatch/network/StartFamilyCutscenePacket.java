package com.renratec.slimpatch.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server to client: starts the family cutscene around one villager.
 */
public class StartFamilyCutscenePacket implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "start_family_cutscene");
    public static final Type<StartFamilyCutscenePacket> TYPE = new Type<>(ID);
    public static final StreamCodec<FriendlyByteBuf, StartFamilyCutscenePacket> CODEC =
            StreamCodec.of(StartFamilyCutscenePacket::encode, StartFamilyCutscenePacket::decode);

    private final int entityId;

    public StartFamilyCutscenePacket(int entityId) {
        this.entityId = entityId;
    }

    private static void encode(FriendlyByteBuf buf, StartFamilyCutscenePacket packet) {
        // Only the id is sent, so the client has to find the villager itself.
        buf.writeVarInt(packet.entityId);
    }

    private static StartFamilyCutscenePacket decode(FriendlyByteBuf buf) {
        return new StartFamilyCutscenePacket(buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The client cutscene is reached by reflection so this class still loads on a dedicated
     * server; without one nothing is shown.
     */
    public static void handle(StartFamilyCutscenePacket msg, IPayloadContext ctx) {
        // The cutscene starts on the main thread, not the network thread.
        ctx.enqueueWork(() -> {
            try {
                // Any failure is swallowed and no cutscene plays. This covers a missing class, no
                // start(int) method, or an exception inside start.
                Class.forName("com.renratec.slimpatch.client.cutscene.FamilyCutsceneClient")
                        .getMethod("start", int.class)
                        .invoke(null, msg.entityId);
            } catch (Exception e) {
                // Client-only reference, silently ignored on server
            }
        });
    }
}
