package com.renratec.slimpatch.network;

import com.renratec.slimpatch.config.SlimPatchConfig;
import com.renratec.slimpatch.entity.AbstractRomanceVillagerEntity;
import com.renratec.slimpatch.entity.VillagerCommandHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server: a player's custom skin PNG for a villager, with the skin input it came from,
 * or a request to clear the villager's custom skin.
 */
public class VillagerCustomSkinUploadPacket implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "villager_custom_skin_upload");
    public static final Type<VillagerCustomSkinUploadPacket> TYPE = new Type<>(ID);
    public static final StreamCodec<FriendlyByteBuf, VillagerCustomSkinUploadPacket> CODEC =
            StreamCodec.of(VillagerCustomSkinUploadPacket::encode, VillagerCustomSkinUploadPacket::decode);

    /**
     * Squared, so 8 blocks is 64.0 against distanceToSqr.
     */
    private static final double MAX_DISTANCE_SQR = 8.0D * 8.0D;

    private final int entityId;
    private final String savedSkinInput;
    private final byte[] pngData;
    private final boolean clear;

    public VillagerCustomSkinUploadPacket(int entityId, String savedSkinInput, byte[] pngData, boolean clear) {
        this.entityId = entityId;
        this.savedSkinInput = savedSkinInput;
        this.pngData = pngData;
        this.clear = clear;
    }

    private static void encode(FriendlyByteBuf buf, VillagerCustomSkinUploadPacket packet) {
        buf.writeVarInt(packet.entityId);
        buf.writeUtf(packet.savedSkinInput);
        buf.writeByteArray(packet.pngData);
        buf.writeBoolean(packet.clear);
    }

    private static VillagerCustomSkinUploadPacket decode(FriendlyByteBuf buf) {
        return new VillagerCustomSkinUploadPacket(buf.readVarInt(), buf.readUtf(), buf.readByteArray(), buf.readBoolean());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The sender must be a server player within 8 blocks who passes the protected-action check.
     * An upload also needs the server to allow multiplayer custom skins and must fit the size
     * limit; clearing is always allowed. The skin then goes to every online player's client.
     */
    public static void handle(VillagerCustomSkinUploadPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The checks run in this order: sender type, entity, distance, permission, then server
            // config.
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            if (!(player.serverLevel().getEntity(msg.entityId) instanceof AbstractRomanceVillagerEntity villager)) return;
            if (player.distanceToSqr(villager) > MAX_DISTANCE_SQR) return;
            // The villager is passed twice, once as the Villager argument and once as the
            // CommandableVillager argument.
            if (!VillagerCommandHandler.canUseProtectedAction(villager, villager, player)) return;
            // Clearing skips both the config switch and the size limit. The limit is in kilobytes:
            // with 64 set, 65,536 bytes pass and 65,537 are dropped.
            if (!msg.clear && (!SlimPatchConfig.SERVER.allowMultiplayerCustomSkins.get()
                    || msg.pngData.length > SlimPatchConfig.SERVER.maxCustomSkinSizeKb.get() * 1024)) return;

            // The saved input is replaced with the sent one even when clearing.
            villager.setSavedSkinInput(msg.savedSkinInput);
            // Built once and sent to every recipient. The id and UUID come from the server's
            // villager, not from the packet.
            VillagerCustomSkinSyncPacket sync = new VillagerCustomSkinSyncPacket(
                    villager.getId(), villager.getUUID(), msg.savedSkinInput, msg.pngData, msg.clear);
            // Every online player gets the sync, in every dimension and including the sender; no
            // distance check applies here.
            for (ServerPlayer online : player.serverLevel().getServer().getPlayerList().getPlayers()) {
                ModNetworking.sendToClient(sync, online);
            }
        });
    }
}
