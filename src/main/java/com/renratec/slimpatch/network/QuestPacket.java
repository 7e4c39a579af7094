package com.renratec.slimpatch.network;

import com.renratec.slimpatch.entity.AbstractRomanceVillagerEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server: sets a villager's quest state, whether it has a quest and the quest's id.
 */
public class QuestPacket implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "quest");
    public static final Type<QuestPacket> TYPE = new Type<>(ID);
    public static final StreamCodec<FriendlyByteBuf, QuestPacket> CODEC =
            StreamCodec.of(QuestPacket::encode, QuestPacket::decode);

    /**
     * Squared, so 8 blocks is 64.0 against distanceToSqr.
     */
    private static final double MAX_DISTANCE_SQR = 8.0D * 8.0D;

    private final int entityId;
    private final boolean hasQuest;
    private final String questId;

    public QuestPacket(int entityId, boolean hasQuest, String questId) {
        this.entityId = entityId;
        this.hasQuest = hasQuest;
        this.questId = questId;
    }

    private static void encode(FriendlyByteBuf buf, QuestPacket packet) {
        buf.writeVarInt(packet.entityId);
        buf.writeBoolean(packet.hasQuest);
        buf.writeUtf(packet.questId);
    }

    private static QuestPacket decode(FriendlyByteBuf buf) {
        return new QuestPacket(buf.readVarInt(), buf.readBoolean(), buf.readUtf());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The sender must be a server player within 8 blocks of the villager. The villager's synched
     * data carries the change back to clients.
     */
    public static void handle(QuestPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // A sender that is not a server player is dropped.
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            // The lookup searches only the sender's own level, so a villager in another dimension
            // or not loaded is not found and the packet is dropped.
            if (!(player.serverLevel().getEntity(msg.entityId) instanceof AbstractRomanceVillagerEntity villager)) return;
            // The test is strict, so exactly 8 blocks (64.0) still passes.
            if (player.distanceToSqr(villager) > MAX_DISTANCE_SQR) return;

            // The two values are set independently, so hasQuest false still stores whatever
            // questId came with it.
            villager.setHasQuest(msg.hasQuest);
            villager.setQuestId(msg.questId);
        });
    }
}
