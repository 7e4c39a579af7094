package com.renratec.slimpatch.network;

import com.renratec.slimpatch.entity.AbstractRomanceVillagerEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server to client: this player's current relationship and golden relationship with one villager.
 * Relationships can be kept per player, so the entity's synched data cannot carry them.
 */
public class RelationshipSyncPacket implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "relationship_sync");
    public static final Type<RelationshipSyncPacket> TYPE = new Type<>(ID);
    public static final StreamCodec<FriendlyByteBuf, RelationshipSyncPacket> CODEC =
            StreamCodec.of(RelationshipSyncPacket::encode, RelationshipSyncPacket::decode);

    private final int entityId;
    private final float relationship;
    private final float goldenRelationship;

    public RelationshipSyncPacket(int entityId, float relationship, float goldenRelationship) {
        this.entityId = entityId;
        this.relationship = relationship;
        this.goldenRelationship = goldenRelationship;
    }

    /**
     * The wire layout is a VarInt, then two 4-byte floats in the order relationship, golden;
     * decode reads them in the same order.
     */
    private static void encode(FriendlyByteBuf buf, RelationshipSyncPacket packet) {
        buf.writeVarInt(packet.entityId);
        buf.writeFloat(packet.relationship);
        buf.writeFloat(packet.goldenRelationship);
    }

    private static RelationshipSyncPacket decode(FriendlyByteBuf buf) {
        return new RelationshipSyncPacket(buf.readVarInt(), buf.readFloat(), buf.readFloat());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The values go into the client copy of the villager, so everything on this client that reads
     * the entity sees this player's values. A villager this client does not track is skipped.
     */
    public static void handle(RelationshipSyncPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // On the client, ctx.player() is the local player. An entity id not present in its
            // level gives no match, and the update is dropped.
            if (ctx.player().level().getEntity(msg.entityId) instanceof AbstractRomanceVillagerEntity villager) {
                // The values are applied as received, with no range check here. Both are set in
                // one main-thread task, so they change together.
                villager.setRelationship(msg.relationship);
                villager.setGoldenRelationship(msg.goldenRelationship);
            }
        });
    }
}
