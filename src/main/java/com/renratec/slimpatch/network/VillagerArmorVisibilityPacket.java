/*
 * Lets a client ask the server to show or hide a villager's worn armor. The handler runs on the
 * server main thread and acts only when all of these hold: the sender has a still-valid
 * VillagerEquipmentMenu for that entity id, the entity is a Villager that also implements
 * CommandableVillager, it is within 8 blocks, and canUseProtectedAction allows it. Any failed
 * check ends the work silently, with no reply.
 */
package com.renratec.slimpatch.network;

import com.renratec.slimpatch.entity.CommandableVillager;
import com.renratec.slimpatch.entity.VillagerCommandHandler;
import com.renratec.slimpatch.menu.VillagerEquipmentMenu;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → server packet: toggle whether the villager's worn armor is visibly
 * rendered on its body.
 */
public class VillagerArmorVisibilityPacket implements CustomPacketPayload {
    public static final net.minecraft.resources.ResourceLocation ID =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("slimpatch", "villager_armor_visibility");
    public static final CustomPacketPayload.Type<VillagerArmorVisibilityPacket> TYPE =
            new CustomPacketPayload.Type<>(ID);
    public static final net.minecraft.network.codec.StreamCodec<FriendlyByteBuf, VillagerArmorVisibilityPacket> CODEC =
            net.minecraft.network.codec.StreamCodec.of(VillagerArmorVisibilityPacket::encode, VillagerArmorVisibilityPacket::decode);

    /**
     * Squared so it can be compared directly with distanceToSqr: 8 blocks gives 64.0. A villager 9
     * blocks away gives 81.0 and is refused, while one exactly 8 blocks away is allowed.
     */
    private static final double MAX_COMMAND_DISTANCE_SQR = 8.0D * 8.0D;

    /**
     * Runtime entity id, sent as a VarInt and looked up in the sender's own level, so it only
     * finds entities loaded there.
     */
    private final int entityId;
    private final boolean hidden;

    public VillagerArmorVisibilityPacket(int entityId, boolean hidden) {
        this.entityId = entityId;
        this.hidden  = hidden;
    }

    private static void encode(FriendlyByteBuf buf, VillagerArmorVisibilityPacket packet) {
        buf.writeVarInt(packet.entityId);
        buf.writeBoolean(packet.hidden);
    }

    private static VillagerArmorVisibilityPacket decode(FriendlyByteBuf buf) {
        return new VillagerArmorVisibilityPacket(buf.readVarInt(), buf.readBoolean());
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(VillagerArmorVisibilityPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
                if (!(player.containerMenu instanceof VillagerEquipmentMenu menu)) return;
                if (!menu.isForVillager(msg.entityId) || !menu.stillValid(player)) return;

                ServerLevel level = player.serverLevel();
                var entity = level.getEntity(msg.entityId);
                // Both views of the same entity are needed: Villager for the distance and
                // permission checks, and CommandableVillager for the setter.
                if (!(entity instanceof Villager villager) || !(entity instanceof CommandableVillager cv)) return;
                if (player.distanceToSqr(villager) > MAX_COMMAND_DISTANCE_SQR) return;
                if (!VillagerCommandHandler.canUseProtectedAction(villager, cv, player)) return;

                // Reached only after every check above passes. The flag is stored as sent, so true
                // hides the armor.
                cv.setArmorHidden(msg.hidden);
        });
    }
}
