package com.renratec.slimpatch.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server to client: a villager's multiplayer custom skin, as the PNG bytes plus the saved skin
 * input, or a request to clear it.
 */
public class VillagerCustomSkinSyncPacket implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "villager_custom_skin_sync");
    public static final Type<VillagerCustomSkinSyncPacket> TYPE = new Type<>(ID);
    public static final StreamCodec<FriendlyByteBuf, VillagerCustomSkinSyncPacket> CODEC =
            StreamCodec.of(VillagerCustomSkinSyncPacket::encode, VillagerCustomSkinSyncPacket::decode);

    private final int entityId;
    private final UUID villagerUuid;
    private final String savedSkinInput;
    private final byte[] pngData;
    /**
     * pngData is written even when clearing, so it must not be null; an empty array is fine.
     */
    private final boolean clear;

    public VillagerCustomSkinSyncPacket(int entityId, UUID villagerUuid, String savedSkinInput, byte[] pngData, boolean clear) {
        this.entityId = entityId;
        this.villagerUuid = villagerUuid;
        this.savedSkinInput = savedSkinInput;
        this.pngData = pngData;
        this.clear = clear;
    }

    private static void encode(FriendlyByteBuf buf, VillagerCustomSkinSyncPacket packet) {
        // Field order must match decode: id, UUID, input, PNG, then clear.
        buf.writeVarInt(packet.entityId);
        // The UUID is sent alongside the entity id, which is only valid for the current session.
        buf.writeUUID(packet.villagerUuid);
        buf.writeUtf(packet.savedSkinInput);
        buf.writeByteArray(packet.pngData);
        buf.writeBoolean(packet.clear);
    }

    private static VillagerCustomSkinSyncPacket decode(FriendlyByteBuf buf) {
        return new VillagerCustomSkinSyncPacket(buf.readVarInt(), buf.readUUID(), buf.readUtf(), buf.readByteArray(), buf.readBoolean());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * ClientSkinTextureHandler is reached by reflection so this class still loads on a dedicated
     * server. A skin that fails to store is dropped with the other failures.
     */
    public static void handle(VillagerCustomSkinSyncPacket msg, IPayloadContext ctx) {
        // The skin is applied on the main thread, not the network thread.
        ctx.enqueueWork(() -> {
            try {
                // The parameter types must match applySyncedSkin exactly. Otherwise getMethod
                // throws and the skin is silently dropped.
                Class.forName("com.renratec.slimpatch.client.ClientSkinTextureHandler")
                        .getMethod("applySyncedSkin", int.class, UUID.class, String.class, byte[].class, boolean.class)
                        .invoke(null, msg.entityId, msg.villagerUuid, msg.savedSkinInput, msg.pngData, msg.clear);
            } catch (Exception e) {
                // Client-only reference, silently ignored on server
            }
        });
    }
}
