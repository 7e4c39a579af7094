package com.renratec.slimpatch.network;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server to client: the seconds left on each dialogue option's cooldown for this player and one
 * villager. Cooldowns are private to each player, so the client gets only its own timers.
 */
public class VillagerCooldownsPacket implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "villager_cooldowns");
    public static final Type<VillagerCooldownsPacket> TYPE = new Type<>(ID);
    public static final StreamCodec<FriendlyByteBuf, VillagerCooldownsPacket> CODEC =
            StreamCodec.of(VillagerCooldownsPacket::encode, VillagerCooldownsPacket::decode);

    private final int entityId;
    /**
     * Keys are dialogue option names, and values are the seconds left.
     */
    private final Map<String, Integer> cooldowns;

    public VillagerCooldownsPacket(int entityId, Map<String, Integer> cooldowns) {
        this.entityId = entityId;
        this.cooldowns = cooldowns;
    }

    /**
     * Wire layout: entity id, entry count, then each option name with its seconds.
     */
    private static void encode(FriendlyByteBuf buf, VillagerCooldownsPacket packet) {
        buf.writeVarInt(packet.entityId);
        // The count goes first so decode knows how many pairs follow. An empty map sends only the
        // id and 0.
        buf.writeVarInt(packet.cooldowns.size());
        for (Map.Entry<String, Integer> entry : packet.cooldowns.entrySet()) {
            buf.writeUtf(entry.getKey());
            // Unboxed here, so a null value in the map throws during encoding.
            buf.writeVarInt(entry.getValue());
        }
    }

    private static VillagerCooldownsPacket decode(FriendlyByteBuf buf) {
        int entityId = buf.readVarInt();
        int count = buf.readVarInt();
        Map<String, Integer> cooldowns = new HashMap<>(count);
        for (int i = 0; i < count; i++) {
            // If a key repeats on the wire, its last value wins. Encoding from a Map never repeats
            // one.
            cooldowns.put(buf.readUtf(), buf.readVarInt());
        }
        return new VillagerCooldownsPacket(entityId, cooldowns);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Handed to the dialogue screen's static store by reflection, so this class still loads on a
     * dedicated server. The store is static because the timers can arrive just before the screen
     * that shows them is open.
     */
    public static void handle(VillagerCooldownsPacket msg, IPayloadContext ctx) {
        // The timers are stored on the main thread, not the network thread.
        ctx.enqueueWork(() -> {
            try {
                // The decoded map itself is handed over, not a copy. Any failure drops this
                // packet's timers silently.
                Class.forName("com.renratec.slimpatch.client.gui.VillagerDialogueScreen")
                        .getMethod("setCooldowns", int.class, Map.class)
                        .invoke(null, msg.entityId, msg.cooldowns);
            } catch (Exception e) {
                // Client-only reference, silently ignored on server
            }
        });
    }
}
