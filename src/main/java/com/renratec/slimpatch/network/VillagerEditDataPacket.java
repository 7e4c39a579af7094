package com.renratec.slimpatch.network;

import com.renratec.slimpatch.entity.AbstractRomanceVillagerEntity;
import com.renratec.slimpatch.entity.VillagerCommandHandler;
import com.renratec.slimpatch.entity.VillagerPersonality;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server: edits a villager's look and manner: skin index, personality (by enum name),
 * and visual height and width as percentages of normal size.
 */
public class VillagerEditDataPacket implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "villager_edit_data");
    public static final Type<VillagerEditDataPacket> TYPE = new Type<>(ID);
    public static final StreamCodec<FriendlyByteBuf, VillagerEditDataPacket> CODEC =
            StreamCodec.of(VillagerEditDataPacket::encode, VillagerEditDataPacket::decode);

    /**
     * Squared, so 8 blocks is 64.0 against distanceToSqr.
     */
    private static final double MAX_DISTANCE_SQR = 8.0D * 8.0D;

    private final int entityId;
    private final int skinIndex;
    /**
     * This must be the exact constant name, because valueOf is case-sensitive.
     */
    private final String personality;
    /**
     * 100 means normal size.
     */
    private final int visualHeight;
    private final int visualWidth;

    public VillagerEditDataPacket(int entityId, int skinIndex, String personality, int visualHeight, int visualWidth) {
        this.entityId = entityId;
        this.skinIndex = skinIndex;
        this.personality = personality;
        this.visualHeight = visualHeight;
        this.visualWidth = visualWidth;
    }

    private static void encode(FriendlyByteBuf buf, VillagerEditDataPacket packet) {
        buf.writeVarInt(packet.entityId);
        // Field order must match decode: id, skin, personality, height, then width.
        buf.writeVarInt(packet.skinIndex);
        buf.writeUtf(packet.personality);
        buf.writeVarInt(packet.visualHeight);
        buf.writeVarInt(packet.visualWidth);
    }

    private static VillagerEditDataPacket decode(FriendlyByteBuf buf) {
        return new VillagerEditDataPacket(buf.readVarInt(), buf.readVarInt(), buf.readUtf(), buf.readVarInt(), buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The sender must be a server player within 8 blocks who passes the protected-action check.
     * The setters clamp the sizes and repair the personality and skin index themselves.
     */
    public static void handle(VillagerEditDataPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            // Only romance villagers can be edited; other villagers are dropped.
            if (!(player.serverLevel().getEntity(msg.entityId) instanceof AbstractRomanceVillagerEntity villager)) return;
            if (player.distanceToSqr(villager) > MAX_DISTANCE_SQR) return;
            if (!VillagerCommandHandler.canUseProtectedAction(villager, villager, player)) return;

            // The skin and both sizes are applied even when the personality name is rejected.
            villager.setSkinIndex(msg.skinIndex);
            try {
                // valueOf throws IllegalArgumentException on an unknown name rather than returning
                // null.
                villager.setPersonality(VillagerPersonality.valueOf(msg.personality));
            } catch (IllegalArgumentException ignored) {
                // An unknown personality name keeps the current personality.
            }
            villager.setVisualHeight(msg.visualHeight);
            villager.setVisualWidth(msg.visualWidth);
        });
    }
}
