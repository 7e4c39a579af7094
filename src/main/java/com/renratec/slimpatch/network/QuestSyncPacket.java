/*
 * Pushes one villager's quest state to the client, using the same layout as QuestPacket: a VarInt
 * entity id, a boolean, then the quest id string. On the client the handler looks up the entity in
 * the player's level on the main thread and copies both values onto it. An id that does not
 * resolve to a romance villager is ignored.
 */
package com.renratec.slimpatch.network;

import com.renratec.slimpatch.entity.AbstractRomanceVillagerEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server to client: a villager's quest state, whether it has a quest and the quest's id.
 */
public class QuestSyncPacket implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "quest_sync");
    public static final Type<QuestSyncPacket> TYPE = new Type<>(ID);
    public static final StreamCodec<FriendlyByteBuf, QuestSyncPacket> CODEC =
            StreamCodec.of(QuestSyncPacket::encode, QuestSyncPacket::decode);

    private final int entityId;
    private final boolean hasQuest;
    private final String questId;

    public QuestSyncPacket(int entityId, boolean hasQuest, String questId) {
        this.entityId = entityId;
        this.hasQuest = hasQuest;
        this.questId = questId;
    }

    private static void encode(FriendlyByteBuf buf, QuestSyncPacket packet) {
        buf.writeVarInt(packet.entityId);
        buf.writeBoolean(packet.hasQuest);
        // The quest id is written whether or not hasQuest is set, because decode always reads all
        // three fields.
        buf.writeUtf(packet.questId);
    }

    private static QuestSyncPacket decode(FriendlyByteBuf buf) {
        return new QuestSyncPacket(buf.readVarInt(), buf.readBoolean(), buf.readUtf());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Applied to the client copy of the villager; a villager this client does not track is skipped.
     */
    public static void handle(QuestSyncPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Entity ids are the per-session network ids, so the instanceof test also filters out
            // an id that now belongs to some other kind of entity. The lookup sits inside the
            // queued task so it touches the level on the main thread.
            if (ctx.player().level().getEntity(msg.entityId) instanceof AbstractRomanceVillagerEntity villager) {
                // The flag is set before the id, the same order the server-side QuestPacket
                // handler uses.
                villager.setHasQuest(msg.hasQuest);
                villager.setQuestId(msg.questId);
            }
        });
    }
}
