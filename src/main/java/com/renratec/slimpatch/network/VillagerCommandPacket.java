package com.renratec.slimpatch.network;

import com.renratec.slimpatch.entity.CommandableVillager;
import com.renratec.slimpatch.entity.VillagerCommandHandler;
import com.renratec.slimpatch.entity.VillagerCommandState;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server: gives a villager a command state (such as follow or stay) on behalf of the
 * sender, or sets its home where it stands.
 */
public class VillagerCommandPacket implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "villager_command");
    public static final Type<VillagerCommandPacket> TYPE = new Type<>(ID);
    public static final StreamCodec<FriendlyByteBuf, VillagerCommandPacket> CODEC =
            StreamCodec.of(VillagerCommandPacket::encode, VillagerCommandPacket::decode);

    /**
     * Squared, so 8 blocks is 64.0 against distanceToSqr.
     */
    private static final double MAX_DISTANCE_SQR = 8.0D * 8.0D;

    private final int entityId;
    private final VillagerCommandState state;
    private final boolean setHome;

    public VillagerCommandPacket(int entityId, VillagerCommandState state) {
        // Commands always come through here with setHome false. The home form comes only from
        // setHome(int) or from decode.
        this(entityId, state, false);
    }

    private VillagerCommandPacket(int entityId, VillagerCommandState state, boolean setHome) {
        this.entityId = entityId;
        this.state = state;
        this.setHome = setHome;
    }

    /** Sets the home to the villager's block and dimension; its command state is left as it is. */
    public static VillagerCommandPacket setHome(int entityId) {
        // NONE fills the state slot so both forms share one wire layout. The handler never reads
        // the state when setHome is true.
        return new VillagerCommandPacket(entityId, VillagerCommandState.NONE, true);
    }

    /**
     * The state goes by ordinal, so reordering VillagerCommandState changes what the server reads.
     */
    private static void encode(FriendlyByteBuf buf, VillagerCommandPacket packet) {
        // Field order must match decode: id, state, then setHome.
        buf.writeVarInt(packet.entityId);
        buf.writeEnum(packet.state);
        buf.writeBoolean(packet.setHome);
    }

    private static VillagerCommandPacket decode(FriendlyByteBuf buf) {
        return new VillagerCommandPacket(buf.readVarInt(), buf.readEnum(VillagerCommandState.class), buf.readBoolean());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The entity must be a commandable villager within 8 blocks of a server-player sender who
     * passes the protected-action check. Any failure drops the packet with no reply.
     */
    public static void handle(VillagerCommandPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            Entity entity = player.serverLevel().getEntity(msg.entityId);
            // The entity must be both types. Villager supplies position and the protected-action
            // argument, and CommandableVillager takes the command. An entity that is only one of
            // them is dropped.
            if (!(entity instanceof Villager villager) || !(entity instanceof CommandableVillager cv)) return;
            // For example, a villager 9 blocks away gives 81, which is over 64, so the packet is
            // dropped.
            if (player.distanceToSqr(villager) > MAX_DISTANCE_SQR) return;
            if (!VillagerCommandHandler.canUseProtectedAction(villager, cv, player)) return;

            if (msg.setHome) {
                // The home is the villager's current block and dimension, not the sender's.
                cv.setHome(villager.blockPosition(), villager.level().dimension());
            } else {
                // The sender is passed in because the command acts on their behalf.
                VillagerCommandHandler.applyCommand(villager, cv, msg.state, player);
            }
        });
    }
}
