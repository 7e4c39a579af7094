package com.renratec.slimpatch.network;

import com.renratec.slimpatch.dialogue.DialogueManager;
import com.renratec.slimpatch.entity.AbstractRomanceVillagerEntity;
import com.renratec.slimpatch.entity.VillagerCooldownData;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server: the player picked a dialogue option ("Friendly", "Mean", "Joke", "Flirt")
 * with this villager.
 */
public class RelationshipPacket implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "relationship");
    public static final Type<RelationshipPacket> TYPE = new Type<>(ID);
    public static final StreamCodec<FriendlyByteBuf, RelationshipPacket> CODEC =
            StreamCodec.of(RelationshipPacket::encode, RelationshipPacket::decode);

    /**
     * Squared, so 8 blocks is 64.0 against distanceToSqr.
     */
    private static final double MAX_DISTANCE_SQR = 8.0D * 8.0D;

    private final int entityId;
    private final String option;

    public RelationshipPacket(int entityId, String option) {
        this.entityId = entityId;
        this.option = option;
    }

    private static void encode(FriendlyByteBuf buf, RelationshipPacket packet) {
        buf.writeVarInt(packet.entityId);
        buf.writeUtf(packet.option);
    }

    private static RelationshipPacket decode(FriendlyByteBuf buf) {
        return new RelationshipPacket(buf.readVarInt(), buf.readUtf());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The success roll is made here so the same outcome changes the relationship and goes back in
     * the DialogueResultPacket; the villager sends the relationship and cooldown syncs itself. The
     * villager refuses an option silently (on cooldown, or Flirt without romance), so the option
     * counts as taken only when this call starts its cooldown, and only then is a result sent.
     */
    public static void handle(RelationshipPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            if (!(player.serverLevel().getEntity(msg.entityId) instanceof AbstractRomanceVillagerEntity villager)) return;
            // The test is strict, so exactly 8 blocks (64.0) still passes.
            if (player.distanceToSqr(villager) > MAX_DISTANCE_SQR) return;

            UUID playerUuid = player.getUUID();
            // This is read before applyRelationshipChange, because the change itself starts the
            // cooldown. Comparing before and after tells whether this call took the option.
            boolean wasOnCooldown = VillagerCooldownData.isDialogueOptionOnCooldown(villager, playerUuid, msg.option);
            // The roll happens even when the villager then refuses. That outcome is discarded with
            // no result sent.
            boolean success = DialogueManager.calculateSuccess(villager.getPersonality(), msg.option);
            villager.applyRelationshipChange(player, msg.option, success);
            // If it was on cooldown before, the villager refused. If it is not on cooldown after,
            // the villager also refused. Only a change from off to on sends a result.
            if (wasOnCooldown || !VillagerCooldownData.isDialogueOptionOnCooldown(villager, playerUuid, msg.option)) return;

            // Locale.ROOT keeps lowercasing locale-independent. For example, "Flirt" with success
            // gives "slimpatch.dialogue.flirt.success".
            String line = "slimpatch.dialogue." + msg.option.toLowerCase(Locale.ROOT) + (success ? ".success" : ".failure");
            // getId() is the network entity id, the one the client uses to look the villager up.
            ModNetworking.sendToClient(new DialogueResultPacket(villager.getId(), msg.option, success, line), player);
        });
    }
}
