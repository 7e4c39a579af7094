package com.renratec.slimpatch.network;

import com.renratec.slimpatch.entity.CommandableVillager;
import com.renratec.slimpatch.entity.VillagerCombatMode;
import com.renratec.slimpatch.menu.VillagerEquipmentMenu;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server: sets how the villager fights (aggressive, defensive or passive).
 */
public class VillagerCombatModePacket implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "villager_combat_mode");
    public static final Type<VillagerCombatModePacket> TYPE = new Type<>(ID);
    public static final StreamCodec<FriendlyByteBuf, VillagerCombatModePacket> CODEC =
            StreamCodec.of(VillagerCombatModePacket::encode, VillagerCombatModePacket::decode);

    private final int entityId;
    private final VillagerCombatMode combatMode;

    public VillagerCombatModePacket(int entityId, VillagerCombatMode combatMode) {
        this.entityId = entityId;
        this.combatMode = combatMode;
    }

    private static void encode(FriendlyByteBuf buf, VillagerCombatModePacket packet) {
        buf.writeVarInt(packet.entityId);
        // writeEnum sends the ordinal, so reordering VillagerCombatMode changes which mode a sent
        // value means.
        buf.writeEnum(packet.combatMode);
    }

    private static VillagerCombatModePacket decode(FriendlyByteBuf buf) {
        // An ordinal outside the enum's range throws here, before the handler runs.
        return new VillagerCombatModePacket(buf.readVarInt(), buf.readEnum(VillagerCombatMode.class));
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
    public static void handle(VillagerCombatModePacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Every check in the method comment is made here, and null means at least one of them
            // failed.
            CommandableVillager cv = VillagerEquipmentMenu.findToggleTarget(ctx.player(), msg.entityId);
            if (cv != null) {
                // The mode is applied as sent; every enum value is accepted.
                cv.setCombatMode(msg.combatMode);
            }
        });
    }
}
