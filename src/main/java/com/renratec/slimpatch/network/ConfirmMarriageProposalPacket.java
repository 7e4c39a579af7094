package com.renratec.slimpatch.network;

import com.renratec.slimpatch.entity.AbstractRomanceVillagerEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server: the player confirmed the marriage proposal screen for this villager.
 */
public class ConfirmMarriageProposalPacket implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "confirm_marriage_proposal");
    public static final Type<ConfirmMarriageProposalPacket> TYPE = new Type<>(ID);
    /**
     * The payload is a single varint entity id, resolved in the sender's current level.
     */
    public static final StreamCodec<FriendlyByteBuf, ConfirmMarriageProposalPacket> CODEC =
            StreamCodec.of(ConfirmMarriageProposalPacket::encode, ConfirmMarriageProposalPacket::decode);

    /**
     * Squared, so 8 blocks is 64.0 against distanceToSqr.
     */
    private static final double MAX_DISTANCE_SQR = 8.0D * 8.0D;

    private final int entityId;

    public ConfirmMarriageProposalPacket(int entityId) {
        this.entityId = entityId;
    }

    private static void encode(FriendlyByteBuf buf, ConfirmMarriageProposalPacket packet) {
        buf.writeVarInt(packet.entityId);
    }

    private static ConfirmMarriageProposalPacket decode(FriendlyByteBuf buf) {
        return new ConfirmMarriageProposalPacket(buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The sender must be a server player within 8 blocks of the villager. The marriage rules and
     * the ring are checked again by the villager, since they may have changed while the screen was
     * open.
     */
    public static void handle(ConfirmMarriageProposalPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // A sender that is not a server player is dropped.
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            // If the id no longer resolves to a romance villager, the proposal is ignored, for
            // example when the villager has died or unloaded.
            if (!(player.serverLevel().getEntity(msg.entityId) instanceof AbstractRomanceVillagerEntity villager)) return;
            // Beyond 8 blocks the confirmation is dropped silently, with no reply. The screen may
            // have been left open while the player walked off.
            if (player.distanceToSqr(villager) > MAX_DISTANCE_SQR) return;

            // The ring and the marriage rules are checked again inside this call.
            villager.confirmMarriageProposal(player);
        });
    }
}
