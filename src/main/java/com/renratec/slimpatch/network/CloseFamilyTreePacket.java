package com.renratec.slimpatch.network;

import com.renratec.slimpatch.dialogue.DialogueManager;
import com.renratec.slimpatch.entity.AbstractRomanceVillagerEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server: the player closed the family tree screen opened for this villager.
 */
public class CloseFamilyTreePacket implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "close_family_tree");
    public static final Type<CloseFamilyTreePacket> TYPE = new Type<>(ID);
    /**
     * The payload is a single varint entity id, which is only valid inside the sender's current
     * level.
     */
    public static final StreamCodec<FriendlyByteBuf, CloseFamilyTreePacket> CODEC =
            StreamCodec.of(CloseFamilyTreePacket::encode, CloseFamilyTreePacket::decode);

    private final int entityId;

    public CloseFamilyTreePacket(int entityId) {
        this.entityId = entityId;
    }

    private static void encode(FriendlyByteBuf buf, CloseFamilyTreePacket packet) {
        buf.writeVarInt(packet.entityId);
    }

    private static CloseFamilyTreePacket decode(FriendlyByteBuf buf) {
        return new CloseFamilyTreePacket(buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The tree screen takes the dialogue screen's place, so closing it ends the conversation and
     * releases the villager. Like closing dialogue, this works from any distance.
     */
    public static void handle(CloseFamilyTreePacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // A sender that is not a server player is dropped without a reply.
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            // An id that no longer resolves to a romance villager in the sender's level is
            // ignored, for example when the villager has died or unloaded.
            if (!(player.serverLevel().getEntity(msg.entityId) instanceof AbstractRomanceVillagerEntity villager)) return;

            // There is no distance check here, so the villager is released even after the player
            // has walked away.
            DialogueManager.setInDialogue(villager, player, false);
        });
    }
}
