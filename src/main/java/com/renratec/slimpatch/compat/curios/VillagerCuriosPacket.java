package com.renratec.slimpatch.compat.curios;

import com.renratec.slimpatch.entity.CommandableVillager;
import com.renratec.slimpatch.entity.VillagerCommandHandler;
import com.renratec.slimpatch.entity.VillagerEquipmentHolder;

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
 * Client to server: opens a villager's Curios slots in the villager curios menu.
 */
public class VillagerCuriosPacket implements CustomPacketPayload {
    /**
     * Squared distance, so the player must be within 8 blocks (8 * 8 = 64) of the villager.
     */
    private static final double MAX_OPEN_DISTANCE_SQR = 64.0D;

    /**
     * Entity ids are shared by server and client, so the id the client sends finds the same
     * villager here.
     */
    private final int entityId;

    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "villager_curios");
    public static final Type<VillagerCuriosPacket> TYPE = new Type<>(ID);
    public static final StreamCodec<FriendlyByteBuf, VillagerCuriosPacket> CODEC =
            StreamCodec.of(VillagerCuriosPacket::encode, VillagerCuriosPacket::decode);

    public VillagerCuriosPacket(int entityId) {
        this.entityId = entityId;
    }

    private static void encode(FriendlyByteBuf buf, VillagerCuriosPacket packet) {
        buf.writeVarInt(packet.entityId);
    }

    private static VillagerCuriosPacket decode(FriendlyByteBuf buf) {
        return new VillagerCuriosPacket(buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The same checks as the accessories packet, with Curios in its place: Curios usable, an
     * equipment-holding villager with curio slots within 8 blocks, and the protected-action check
     * for villagers that take commands. Each failed check drops the request silently. The entity
     * id follows the menu so the client menu can find the same villager.
     */
    public static void handle(VillagerCuriosPacket msg, IPayloadContext ctx) {
        // Deferred to the main server thread, where reading the level and opening menus belong.
        ctx.enqueueWork(() -> {
            // Checked on the server whatever the client sent; without Curios no menu opens.
            if (!(ctx.player() instanceof ServerPlayer player) || !CuriosCompat.isCuriosLoaded()) return;
            Entity entity = player.serverLevel().getEntity(msg.entityId);
            // The menu extends the equipment menu, so the entity must be both a Villager and an
            // equipment holder.
            if (!(entity instanceof Villager villager) || !(entity instanceof VillagerEquipmentHolder)
                    || !CuriosCompat.canOpenVillagerCurios(villager)) return;
            // Compared squared to skip the square root.
            if (player.distanceToSqr(villager) > MAX_OPEN_DISTANCE_SQR) return;
            // Villagers that take no commands skip the protected-action check.
            if (villager instanceof CommandableVillager cv && !VillagerCommandHandler.canUseProtectedAction(villager, cv, player)) return;

            // The title shown on the screen is the villager's display name.
            player.openMenu(new SimpleMenuProvider(
                    (containerId, inventory, p) -> new VillagerCuriosMenu(containerId, inventory, villager),
                    villager.getDisplayName()), buf -> buf.writeVarInt(villager.getId()));
        });
    }
}
