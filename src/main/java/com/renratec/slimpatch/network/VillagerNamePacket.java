/*
 * Carries a rename request from client to server as an entity id and a name, which encode writes
 * as a var-int then a UTF string and decode reads back in the same order. CODEC ties the two to
 * TYPE so the network layer can route the payload. handle defers the work to the main thread
 * through enqueueWork, then runs four checks in turn: the sender, the target's type, the distance
 * and the permission. Only after all four pass does it set or clear the custom name.
 */
package com.renratec.slimpatch.network;

import com.renratec.slimpatch.entity.AbstractRomanceVillagerEntity;
import com.renratec.slimpatch.entity.VillagerCommandHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server: renames a villager. A blank name removes its custom name.
 */
public class VillagerNamePacket implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "villager_name");
    public static final Type<VillagerNamePacket> TYPE = new Type<>(ID);
    public static final StreamCodec<FriendlyByteBuf, VillagerNamePacket> CODEC =
            StreamCodec.of(VillagerNamePacket::encode, VillagerNamePacket::decode);

    /**
     * Squared, so 8 blocks is 64.0 against distanceToSqr.
     */
    private static final double MAX_DISTANCE_SQR = 8.0D * 8.0D;

    private final int entityId;
    private final String name;

    public VillagerNamePacket(int entityId, String name) {
        this.entityId = entityId;
        this.name = name;
    }

    /**
     * The field order here must match decode: the var-int id first, then the string.
     */
    private static void encode(FriendlyByteBuf buf, VillagerNamePacket packet) {
        buf.writeVarInt(packet.entityId);
        buf.writeUtf(packet.name);
    }

    private static VillagerNamePacket decode(FriendlyByteBuf buf) {
        return new VillagerNamePacket(buf.readVarInt(), buf.readUtf());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The sender must be a server player within 8 blocks who passes the protected-action check,
     * since renaming changes someone's villager. Any failure drops the packet.
     */
    public static void handle(VillagerNamePacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Returns quietly unless the sender is a server-side player, because serverLevel and
            // the distance check below both need one.
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            // An id that finds no entity, or an entity of another kind, ends the handler here.
            if (!(player.serverLevel().getEntity(msg.entityId) instanceof AbstractRomanceVillagerEntity villager)) return;
            // A player 7 blocks away gives 49.0, which passes against 64.0; at 9 blocks, 81.0
            // fails.
            if (player.distanceToSqr(villager) > MAX_DISTANCE_SQR) return;
            if (!VillagerCommandHandler.canUseProtectedAction(villager, villager, player)) return;

            // A name of only whitespace, such as two spaces, counts as blank and clears the name
            // rather than showing spaces.
            villager.setCustomName(msg.name.isBlank() ? null : Component.literal(msg.name));
        });
    }
}
