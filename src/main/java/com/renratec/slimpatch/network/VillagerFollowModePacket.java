package com.renratec.slimpatch.network;

import com.renratec.slimpatch.entity.CommandableVillager;
import com.renratec.slimpatch.entity.VillagerFollowMode;
import com.renratec.slimpatch.menu.VillagerEquipmentMenu;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server: sets how closely the villager follows its owner (close or relaxed).
 */
public class VillagerFollowModePacket implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "villager_follow_mode");
    public static final Type<VillagerFollowModePacket> TYPE = new Type<>(ID);
    public static final StreamCodec<FriendlyByteBuf, VillagerFollowModePacket> CODEC =
            StreamCodec.of(VillagerFollowModePacket::encode, VillagerFollowModePacket::decode);

    private final int entityId;
    private final VillagerFollowMode followMode;

    public VillagerFollowModePacket(int entityId, VillagerFollowMode followMode) {
        this.entityId = entityId;
        this.followMode = followMode;
    }

    /**
     * Encode and decode must keep the same field order. writeEnum sends the constant's ordinal, so
     * reordering VillagerFollowMode changes what each number means on the wire.
     */
    private static void encode(FriendlyByteBuf buf, VillagerFollowModePacket packet) {
        buf.writeVarInt(packet.entityId);
        buf.writeEnum(packet.followMode);
    }

    private static VillagerFollowModePacket decode(FriendlyByteBuf buf) {
        return new VillagerFollowModePacket(buf.readVarInt(), buf.readEnum(VillagerFollowMode.class));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The same checks as VillagerArmorVisibilityPacket: the sender has this villager's equipment
     * menu open and valid, the entity is a commandable villager within 8 blocks, and the
     * protected-action check passes. Any failure drops the packet with no reply.
     */
    public static void handle(VillagerFollowModePacket msg, IPayloadContext ctx) {
        // Packets are handled off the main thread, so the entity is only read and changed inside
        // enqueueWork, on the server thread.
        ctx.enqueueWork(() -> {
            CommandableVillager cv = VillagerEquipmentMenu.findToggleTarget(ctx.player(), msg.entityId);
            // Null means one of the checks failed; nothing is changed and nothing is sent back.
            if (cv != null) {
                cv.setFollowMode(msg.followMode);
            }
        });
    }
}
