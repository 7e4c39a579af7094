package com.renratec.slimpatch.network;

import com.renratec.slimpatch.entity.AbstractRomanceVillagerEntity;
import com.renratec.slimpatch.familytree.FamilyTreeTracker;
import com.renratec.slimpatch.graves.GraveIdentityResolver;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server: asks for the family tree around a villager. The reply is FamilyTreeDataPacket,
 * which opens the family tree screen.
 */
public class RequestFamilyTreePacket implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "request_family_tree");
    public static final Type<RequestFamilyTreePacket> TYPE = new Type<>(ID);
    public static final StreamCodec<FriendlyByteBuf, RequestFamilyTreePacket> CODEC =
            StreamCodec.of(RequestFamilyTreePacket::encode, RequestFamilyTreePacket::decode);

    /**
     * Squared, so 8 blocks is 64.0 against distanceToSqr.
     */
    private static final double MAX_DISTANCE_SQR = 8.0D * 8.0D;

    private final int entityId;

    public RequestFamilyTreePacket(int entityId) {
        this.entityId = entityId;
    }

    private static void encode(FriendlyByteBuf buf, RequestFamilyTreePacket packet) {
        buf.writeVarInt(packet.entityId);
    }

    private static RequestFamilyTreePacket decode(FriendlyByteBuf buf) {
        return new RequestFamilyTreePacket(buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The villager's record is refreshed first, so a villager seen for the first time still has
     * one. The tree is rooted at its historical UUID, the key the family tree data uses.
     */
    public static void handle(RequestFamilyTreePacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // A sender that is not a server player is dropped.
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            if (!(player.serverLevel().getEntity(msg.entityId) instanceof AbstractRomanceVillagerEntity villager)) return;
            // The test is strict, so exactly 8 blocks (64.0) still passes.
            if (player.distanceToSqr(villager) > MAX_DISTANCE_SQR) return;

            MinecraftServer server = player.serverLevel().getServer();
            // This must run before buildTree, which reads the records. Swapping the two could give
            // a tree missing this villager.
            FamilyTreeTracker.upsertVillager(server, villager);
            // The packet buildTree returns is sent as it is, and only to the requesting player.
            ModNetworking.sendToClient(FamilyTreeTracker.buildTree(server, GraveIdentityResolver.resolveHistoricalUuid(villager)), player);
        });
    }
}
