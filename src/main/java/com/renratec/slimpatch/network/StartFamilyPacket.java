package com.renratec.slimpatch.network;

import com.renratec.slimpatch.Config;
import com.renratec.slimpatch.entity.AbstractRomanceVillagerEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server: the player asks their spouse villager to start a family, so the villager
 * starts expecting a child with the player.
 */
public class StartFamilyPacket implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "start_family");
    public static final Type<StartFamilyPacket> TYPE = new Type<>(ID);
    public static final StreamCodec<FriendlyByteBuf, StartFamilyPacket> CODEC =
            StreamCodec.of(StartFamilyPacket::encode, StartFamilyPacket::decode);

    /**
     * Squared, so 8 blocks is 64.0 against distanceToSqr.
     */
    private static final double MAX_DISTANCE_SQR = 8.0D * 8.0D;

    private final int entityId;

    public StartFamilyPacket(int entityId) {
        this.entityId = entityId;
    }

    private static void encode(FriendlyByteBuf buf, StartFamilyPacket packet) {
        buf.writeVarInt(packet.entityId);
    }

    private static StartFamilyPacket decode(FriendlyByteBuf buf) {
        return new StartFamilyPacket(buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Only the villager's player spouse can start a family, one child at a time, and only while
     * having children is enabled. The expectancy ends after the configured pregnancy duration.
     * Either way the villager answers with a family line on the dialogue screen.
     */
    public static void handle(StartFamilyPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // These checks drop the packet with no reply: a sender that is not a server player, an
            // unknown id, an entity that is not a romance villager, or a villager farther than 8
            // blocks away.
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            if (!(player.serverLevel().getEntity(msg.entityId) instanceof AbstractRomanceVillagerEntity villager)) return;
            if (player.distanceToSqr(villager) > MAX_DISTANCE_SQR) return;

            // All three refusals send the same key, so the client cannot tell which check failed.
            // A villager with no spouse gives null here, and equals(null) is false.
            if (!Config.ENABLE_HAVING_CHILDREN.get() || !player.getUUID().equals(villager.getSpousePlayerUuid())
                    || villager.isExpectingChild()) {
                ModNetworking.sendToClient(new FamilyDialogueLinePacket(villager.getId(), "slimpatch.family.cannot_start"), player);
                return;
            }
            // The end tick is absolute level game time. For example, a start at 1000 with a
            // 24000-tick duration ends at 25000.
            long now = player.serverLevel().getGameTime();
            villager.setExpectingChild(true);
            villager.setExpectingParentPlayerUuid(player.getUUID());
            villager.setExpectingParentPlayerName(player.getGameProfile().getName());
            villager.setExpectingStartedAt(now);
            villager.setExpectingEndsAt(now + Config.PREGNANCY_DURATION_TICKS.get());
            // This is the same dialogue packet as the refusal; only the key differs.
            ModNetworking.sendToClient(new FamilyDialogueLinePacket(villager.getId(), "slimpatch.family.started"), player);
        });
    }
}
