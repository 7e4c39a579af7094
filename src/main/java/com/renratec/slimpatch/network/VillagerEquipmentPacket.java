package com.renratec.slimpatch.network;

import com.renratec.slimpatch.entity.CommandableVillager;
import com.renratec.slimpatch.entity.VillagerCommandHandler;
import com.renratec.slimpatch.entity.VillagerEquipmentHolder;
import com.renratec.slimpatch.menu.VillagerEquipmentMenu;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server: opens the villager's equipment menu (armor, hands and its 27-slot inventory)
 * for the sender.
 */
public class VillagerEquipmentPacket implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "villager_equipment");
    public static final Type<VillagerEquipmentPacket> TYPE = new Type<>(ID);
    public static final StreamCodec<FriendlyByteBuf, VillagerEquipmentPacket> CODEC =
            StreamCodec.of(VillagerEquipmentPacket::encode, VillagerEquipmentPacket::decode);

    /**
     * Squared, so 8 blocks is 64.0 against distanceToSqr.
     */
    private static final double MAX_OPEN_DISTANCE_SQR = 8.0D * 8.0D;

    private final int entityId;

    public VillagerEquipmentPacket(int entityId) {
        this.entityId = entityId;
    }

    private static void encode(FriendlyByteBuf buf, VillagerEquipmentPacket packet) {
        buf.writeVarInt(packet.entityId);
    }

    private static VillagerEquipmentPacket decode(FriendlyByteBuf buf) {
        return new VillagerEquipmentPacket(buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The same checks as opening the accessories menu: an equipment-holding villager within 8
     * blocks, and the protected-action check for villagers that take commands. The entity id
     * follows the menu so the client menu can find the same villager.
     */
    public static void handle(VillagerEquipmentPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            Entity entity = player.serverLevel().getEntity(msg.entityId);
            // Villager is needed for the distance check and for the menu. VillagerEquipmentHolder
            // marks villagers that have the equipment slots.
            if (!(entity instanceof Villager villager) || !(entity instanceof VillagerEquipmentHolder)) return;
            if (player.distanceToSqr(villager) > MAX_OPEN_DISTANCE_SQR) return;
            // A villager that takes no commands skips the protected-action check, so any player
            // within 8 blocks can open its menu.
            if (villager instanceof CommandableVillager cv && !VillagerCommandHandler.canUseProtectedAction(villager, cv, player)) return;

            // The menu is built on the server against the live villager. The last argument writes
            // extra data that the client menu reads when it opens, here the villager's entity id.
            player.openMenu(new SimpleMenuProvider(
                    (containerId, inventory, p) -> new VillagerEquipmentMenu(containerId, inventory, villager),
                    villager.getDisplayName()), buf -> buf.writeVarInt(villager.getId()));
        });
    }
}
