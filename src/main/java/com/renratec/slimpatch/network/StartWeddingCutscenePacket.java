package com.renratec.slimpatch.network;

import com.renratec.slimpatch.Config;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server to client: the player has just married this villager. Sent after every marriage, whether
 * or not the wedding cutscene is enabled.
 */
public class StartWeddingCutscenePacket implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "start_wedding_cutscene");
    public static final Type<StartWeddingCutscenePacket> TYPE = new Type<>(ID);
    public static final StreamCodec<FriendlyByteBuf, StartWeddingCutscenePacket> CODEC =
            StreamCodec.of(StartWeddingCutscenePacket::encode, StartWeddingCutscenePacket::decode);

    private final int entityId;
    private final String villagerName;

    public StartWeddingCutscenePacket(int entityId, String villagerName) {
        this.entityId = entityId;
        this.villagerName = villagerName;
    }

    private static void encode(FriendlyByteBuf buf, StartWeddingCutscenePacket packet) {
        buf.writeVarInt(packet.entityId);
        // The name travels with the id, so the fallback message needs no entity lookup.
        buf.writeUtf(packet.villagerName);
    }

    private static StartWeddingCutscenePacket decode(FriendlyByteBuf buf) {
        return new StartWeddingCutscenePacket(buf.readVarInt(), buf.readUtf());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Client classes are reached by reflection so this class still loads on a dedicated server.
     * With the cutscene switched off, or no client cutscene present, the marriage success message
     * is shown instead.
     */
    public static void handle(StartWeddingCutscenePacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            try {
                // This is checked on the receiving client when the packet is handled.
                if (Config.ENABLE_WEDDING_CUTSCENE.get()) {
                    // Only a missing cutscene class falls through to the message. A missing
                    // method, or an exception inside start, goes to the outer catch, and nothing
                    // is shown.
                    try {
                        Class.forName("com.renratec.slimpatch.client.cutscene.WeddingCutsceneClient")
                                .getMethod("start", int.class, String.class)
                                .invoke(null, msg.entityId, msg.villagerName);
                        // Returning here means a started cutscene and the success message never
                        // both come from one packet.
                        return;
                    } catch (ClassNotFoundException e) {
                        // Falls through to the message below.
                    }
                }
                // This is also reached whenever the cutscene switch is off.
                Class.forName("com.renratec.slimpatch.client.DialogueClientHandler")
                        .getMethod("showMarriageSuccessFallback", String.class)
                        .invoke(null, msg.villagerName);
            } catch (Exception e) {
                // Client-only reference, silently ignored on server
            }
        });
    }
}
