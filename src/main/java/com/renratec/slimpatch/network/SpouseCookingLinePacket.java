package com.renratec.slimpatch.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server to client: a line the player's spouse says about the food it cooked, given as a
 * translation key.
 */
public class SpouseCookingLinePacket implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "spouse_cooking_line");
    public static final Type<SpouseCookingLinePacket> TYPE = new Type<>(ID);
    public static final StreamCodec<FriendlyByteBuf, SpouseCookingLinePacket> CODEC =
            StreamCodec.of(SpouseCookingLinePacket::encode, SpouseCookingLinePacket::decode);

    private final int entityId;
    private final String lineKey;

    public SpouseCookingLinePacket(int entityId, String lineKey) {
        this.entityId = entityId;
        this.lineKey = lineKey;
    }

    private static void encode(FriendlyByteBuf buf, SpouseCookingLinePacket packet) {
        // Field order must match decode: entity id first, then the key.
        buf.writeVarInt(packet.entityId);
        buf.writeUtf(packet.lineKey);
    }

    private static SpouseCookingLinePacket decode(FriendlyByteBuf buf) {
        return new SpouseCookingLinePacket(buf.readVarInt(), buf.readUtf());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Shown in chat with the spouse's name as the line's argument. A spouse this client does not
     * track still gets its line, with an empty name.
     */
    public static void handle(SpouseCookingLinePacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // On this client-bound packet, ctx.player() is the local player.
            Player player = ctx.player();
            // Null when the spouse is not among the entities this client tracks.
            Entity spouse = player.level().getEntity(msg.entityId);
            // The key is resolved on the client, so the client's language file decides the text.
            // false puts the line in chat rather than the action bar.
            player.displayClientMessage(Component.translatable(msg.lineKey, spouse == null ? "" : spouse.getName().getString()), false);
        });
    }
}
