package com.renratec.slimpatch.network;

import com.renratec.slimpatch.data.WorldSkinData;
import com.renratec.slimpatch.entity.AbstractRomanceVillagerEntity;
import com.renratec.slimpatch.entity.VillagerPersonality;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server: asks to open the birth screen for the child this villager is expecting with
 * the player. The reply is OpenBirthScreenPacket.
 */
public class RequestBirthScreenPacket implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "request_birth_screen");
    public static final Type<RequestBirthScreenPacket> TYPE = new Type<>(ID);
    public static final StreamCodec<FriendlyByteBuf, RequestBirthScreenPacket> CODEC =
            StreamCodec.of(RequestBirthScreenPacket::encode, RequestBirthScreenPacket::decode);

    /**
     * Squared, so 8 blocks is 64.0 against distanceToSqr.
     */
    private static final double MAX_DISTANCE_SQR = 8.0D * 8.0D;

    private final int entityId;

    public RequestBirthScreenPacket(int entityId) {
        this.entityId = entityId;
    }

    private static void encode(FriendlyByteBuf buf, RequestBirthScreenPacket packet) {
        buf.writeVarInt(packet.entityId);
    }

    private static RequestBirthScreenPacket decode(FriendlyByteBuf buf) {
        return new RequestBirthScreenPacket(buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * A child is due when the villager is expecting with this player and the expectancy has run
     * its time. The family status and birth confirmation use the same test.
     */
    static boolean isBirthReady(AbstractRomanceVillagerEntity villager, ServerPlayer player) {
        // equals is called on the player's UUID, so a villager with no expecting parent gives
        // false rather than an exception.
        return villager.isExpectingChild() && player.getUUID().equals(villager.getExpectingParentPlayerUuid())
                && player.serverLevel().getGameTime() >= villager.getExpectingEndsAt();
    }

    /**
     * A gender forced by a charm is offered as the child's gender; otherwise one is picked at
     * random. The skin type is the world's skin theme, so the screen offers skins of that theme.
     */
    public static void handle(RequestBirthScreenPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            if (!(player.serverLevel().getEntity(msg.entityId) instanceof AbstractRomanceVillagerEntity villager)) return;
            if (player.distanceToSqr(villager) > MAX_DISTANCE_SQR) return;
            // Lookup and distance are checked before readiness, so a far or missing villager never
            // reaches the expectancy fields.
            if (!isBirthReady(villager, player)) return;

            String gender = villager.getForcedBabyGender();
            // With no forced gender, a fair coin picks: nextBoolean gives male or female with
            // equal odds.
            if (gender.isEmpty()) {
                gender = villager.getRandom().nextBoolean() ? "male" : "female";
            }
            // Personality and gender are drawn from the villager's own random source. The skin id
            // is always 1, so the screen starts on the first skin of the world theme.
            ModNetworking.sendToClient(new OpenBirthScreenPacket(villager.getId(), villager.getName().getString(), gender,
                    VillagerPersonality.getRandom(villager.getRandom()).name(),
                    WorldSkinData.get(player.serverLevel().getServer()).getTheme(), 1), player);
        });
    }
}
