package com.renratec.slimpatch.network;

import com.renratec.slimpatch.dialogue.DialogueManager;
import com.renratec.slimpatch.entity.AbstractRomanceVillagerEntity;
import com.renratec.slimpatch.entity.VillagerCooldownData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server: the player opened (true) or closed (false) the dialogue screen for this
 * villager. The villager stays in place while it is in dialogue.
 */
public class DialogueStatePacket implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "dialogue_state");
    public static final Type<DialogueStatePacket> TYPE = new Type<>(ID);
    /**
     * The payload is a varint entity id followed by one boolean for open or close.
     */
    public static final StreamCodec<FriendlyByteBuf, DialogueStatePacket> CODEC =
            StreamCodec.of(DialogueStatePacket::encode, DialogueStatePacket::decode);

    /**
     * Squared, so 8 blocks is 64.0 against distanceToSqr.
     */
    private static final double MAX_DISTANCE_SQR = 8.0D * 8.0D;

    private final int entityId;
    private final boolean open;

    public DialogueStatePacket(int entityId, boolean open) {
        this.entityId = entityId;
        this.open = open;
    }

    private static void encode(FriendlyByteBuf buf, DialogueStatePacket packet) {
        buf.writeVarInt(packet.entityId);
        buf.writeBoolean(packet.open);
    }

    private static DialogueStatePacket decode(FriendlyByteBuf buf) {
        return new DialogueStatePacket(buf.readVarInt(), buf.readBoolean());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Only opening needs the 8-block distance, so a player who walked away can still release the
     * villager. On opening, the player's own option cooldowns are sent, because the screen shows
     * the remaining timers from its first frame.
     */
    public static void handle(DialogueStatePacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // A sender that is not a server player is dropped.
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            // If the id no longer resolves to a romance villager, nothing happens, so a close for
            // a villager that has died or unloaded is ignored.
            if (!(player.serverLevel().getEntity(msg.entityId) instanceof AbstractRomanceVillagerEntity villager)) return;
            // Only opening from more than 8 blocks away is dropped; a close is always applied.
            if (msg.open && player.distanceToSqr(villager) > MAX_DISTANCE_SQR) return;

            // The same call both sets and clears the dialogue state, using the flag from the
            // packet.
            DialogueManager.setInDialogue(villager, player, msg.open);
            if (msg.open) {
                // Cooldowns are sent only on opening. Closing sends nothing back.
                VillagerCooldownData.syncDialogueCooldownsToPlayer(villager, player, villager.getOptionCooldowns());
            }
        });
    }
}
