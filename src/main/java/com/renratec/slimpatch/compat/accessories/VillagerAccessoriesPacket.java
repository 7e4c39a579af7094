/*
 * Carries a villager's entity id from client to server and, on the server, opens the Accessories
 * menu for that villager when the sender is allowed to. The codec writes the id as a single
 * VarInt. handle runs its checks on the main server thread through enqueueWork and stops silently
 * at the first one that fails.
 */
package com.renratec.slimpatch.compat.accessories;

import com.renratec.slimpatch.entity.CommandableVillager;
import com.renratec.slimpatch.entity.VillagerCommandHandler;
import com.renratec.slimpatch.entity.VillagerEquipmentHolder;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Paquete cliente→servidor para abrir los accesorios de un aldeano.
 */
public class VillagerAccessoriesPacket implements CustomPacketPayload {
    /**
     * This is a squared distance, so the limit is 8 blocks and no square root is needed. Example:
     * a player 9 blocks away gives 81, which exceeds 64, so the request is refused.
     */
    private static final double MAX_OPEN_DISTANCE_SQR = 64.0D;

    private final int entityId;

    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "villager_accessories");
    public static final Type<VillagerAccessoriesPacket> TYPE = new Type<>(ID);
    public static final StreamCodec<FriendlyByteBuf, VillagerAccessoriesPacket> CODEC =
            StreamCodec.of(VillagerAccessoriesPacket::encode, VillagerAccessoriesPacket::decode);

    public VillagerAccessoriesPacket(int entityId) {
        this.entityId = entityId;
    }

    private static void encode(FriendlyByteBuf buf, VillagerAccessoriesPacket packet) {
        buf.writeVarInt(packet.entityId);
    }

    private static VillagerAccessoriesPacket decode(FriendlyByteBuf buf) {
        return new VillagerAccessoriesPacket(buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(VillagerAccessoriesPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player) || !AccessoriesCompat.isLoaded()) {
                return;
            }

            ServerLevel level = player.serverLevel();
            // The id comes from the client, and only entities in the sender's own level are found.
            // A missing entity or one of another type fails the Villager test below.
            Entity entity = level.getEntity(msg.entityId);
            if (!(entity instanceof Villager villager)
                    || !(villager instanceof VillagerEquipmentHolder)
                    || !AccessoriesCompat.canUseAccessories(villager)) {
                return;
            }
            if (player.distanceToSqr(villager) > MAX_OPEN_DISTANCE_SQR) {
                return;
            }
            // Villagers that implement CommandableVillager must also pass canUseProtectedAction
            // for this player; other villagers skip this check.
            if (villager instanceof CommandableVillager commandableVillager
                    && !VillagerCommandHandler.canUseProtectedAction(villager, commandableVillager, player)) {
                return;
            }

            AccessoriesCompat.openAccessoriesMenu(player, villager);
        });
    }
}
