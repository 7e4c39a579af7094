/*
 * Answers a client's family-status query about one villager with exactly one of three replies. The
 * handler resolves the villager in the sender's level and drops the request with no reply if it is
 * missing or beyond 8 blocks. It then sends a birth-ready prompt when
 * RequestBirthScreenPacket.isBirthReady passes, and otherwise a family line saying whether this
 * player is the expecting parent. The codec carries only the villager's entity id as a varint.
 */
package com.renratec.slimpatch.network;

import com.renratec.slimpatch.entity.AbstractRomanceVillagerEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server: asks a villager how the family it is expecting with the player is going.
 */
public class FamilyStatusPacket implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "family_status");
    public static final Type<FamilyStatusPacket> TYPE = new Type<>(ID);
    public static final StreamCodec<FriendlyByteBuf, FamilyStatusPacket> CODEC =
            StreamCodec.of(FamilyStatusPacket::encode, FamilyStatusPacket::decode);

    /**
     * Squared, so 8 blocks is 64.0 against distanceToSqr.
     */
    private static final double MAX_DISTANCE_SQR = 8.0D * 8.0D;

    /**
     * Network entity id, valid only while that entity is loaded in the sender's level.
     */
    private final int entityId;

    public FamilyStatusPacket(int entityId) {
        this.entityId = entityId;
    }

    private static void encode(FriendlyByteBuf buf, FamilyStatusPacket packet) {
        buf.writeVarInt(packet.entityId);
    }

    private static FamilyStatusPacket decode(FriendlyByteBuf buf) {
        return new FamilyStatusPacket(buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * A child that is due gets the birth-ready prompt, which leads on to the birth screen; any
     * other state is answered with a family line.
     */
    public static void handle(FamilyStatusPacket msg, IPayloadContext ctx) {
        // Deferred to the main server thread because it reads live entity state.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            if (!(player.serverLevel().getEntity(msg.entityId) instanceof AbstractRomanceVillagerEntity villager)) return;
            // Unlike closing dialogue, this query needs range; a player 9 blocks away gives 81.0
            // and gets nothing back.
            if (player.distanceToSqr(villager) > MAX_DISTANCE_SQR) return;

            // The birth-ready case wins and returns, so only one reply is ever sent.
            if (RequestBirthScreenPacket.isBirthReady(villager, player)) {
                ModNetworking.sendToClient(new FamilyBirthReadyPacket(villager.getId(), "slimpatch.family.status.birth_ready"), player);
                return;
            }
            // UUID.equals returns false for a null expecting parent, so a villager with no
            // recorded parent, or one expecting with another player, gets the none line.
            boolean expecting = villager.isExpectingChild() && player.getUUID().equals(villager.getExpectingParentPlayerUuid());
            // The reply reuses the villager's network id so the client can tie the line to that
            // villager.
            ModNetworking.sendToClient(new FamilyDialogueLinePacket(villager.getId(),
                    expecting ? "slimpatch.family.status.expecting" : "slimpatch.family.status.none"), player);
        });
    }
}
