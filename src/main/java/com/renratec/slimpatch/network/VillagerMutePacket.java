package com.renratec.slimpatch.network;

import com.renratec.slimpatch.entity.CommandableVillager;
import com.renratec.slimpatch.menu.VillagerEquipmentMenu;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server: mutes or unmutes the villager's ambient voice.
 */
public class VillagerMutePacket implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "villager_mute");
    public static final Type<VillagerMutePacket> TYPE = new Type<>(ID);
    public static final StreamCodec<FriendlyByteBuf, VillagerMutePacket> CODEC =
            StreamCodec.of(VillagerMutePacket::encode, VillagerMutePacket::decode);

    private final int entityId;
    private final boolean muted;

    public VillagerMutePacket(int entityId, boolean muted) {
        this.entityId = entityId;
        this.muted = muted;
    }

    /**
     * The field order here must match decode: the varint id first, then the boolean.
     */
    private static void encode(FriendlyByteBuf buf, VillagerMutePacket packet) {
        buf.writeVarInt(packet.entityId);
        buf.writeBoolean(packet.muted);
    }

    private static VillagerMutePacket decode(FriendlyByteBuf buf) {
        return new VillagerMutePacket(buf.readVarInt(), buf.readBoolean());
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
    public static void handle(VillagerMutePacket msg, IPayloadContext ctx) {
        // The entity is only touched on the server thread, inside enqueueWork, never on the
        // network thread.
        ctx.enqueueWork(() -> {
            CommandableVillager cv = VillagerEquipmentMenu.findToggleTarget(ctx.player(), msg.entityId);
            // Null means the sender failed a check; the packet is dropped without a reply.
            if (cv != null) {
                cv.setMuted(msg.muted);
            }
        });
    }
}
