/*
 * Carries a NoticeAction and a risky flag from server to client, and opens the ledger teleport
 * notice screen on the client's main thread. The handler reaches the Minecraft client and the
 * screen class only by reflection, so this class loads on a dedicated server, where the lookup
 * throws and the catch drops the packet. On the client it first refreshes the screen's session
 * with the current level, then asks shouldShow. Only if that returns true does it build the screen
 * on top of whatever screen is open.
 */
package com.renratec.slimpatch.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server -> client packet that opens the ledger teleport notice screen
 * when the client-side screen decides it should be shown.
 */
public class OpenVillagerLedgerTeleportNoticePacket implements CustomPacketPayload {
    public static final net.minecraft.resources.ResourceLocation ID =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("slimpatch", "open_villager_ledger_teleport_notice");
    public static final CustomPacketPayload.Type<OpenVillagerLedgerTeleportNoticePacket> TYPE =
            new CustomPacketPayload.Type<>(ID);
    public static final net.minecraft.network.codec.StreamCodec<FriendlyByteBuf, OpenVillagerLedgerTeleportNoticePacket> CODEC =
            net.minecraft.network.codec.StreamCodec.of(OpenVillagerLedgerTeleportNoticePacket::encode, OpenVillagerLedgerTeleportNoticePacket::decode);

    /**
     * writeEnum sends the constant's ordinal, so both sides must list these constants in the same
     * order.
     */
    public enum NoticeAction {
        TELEPORT_TO_PLAYER,
        SEND_HOME
    }

    private final NoticeAction action;
    private final boolean risky;

    public OpenVillagerLedgerTeleportNoticePacket(NoticeAction action, boolean risky) {
        this.action = action;
        this.risky = risky;
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, OpenVillagerLedgerTeleportNoticePacket packet) {
        // Field order here must match decode: the enum first, then the boolean.
        buf.writeEnum(packet.action);
        buf.writeBoolean(packet.risky);
    }

    private static OpenVillagerLedgerTeleportNoticePacket decode(FriendlyByteBuf buf) {
        return new OpenVillagerLedgerTeleportNoticePacket(buf.readEnum(NoticeAction.class), buf.readBoolean());
    }

    public static void handle(OpenVillagerLedgerTeleportNoticePacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            try {
                Object minecraft = Class.forName("net.minecraft.client.Minecraft").getMethod("getInstance").invoke(null);
                Class<?> screenClass = Class.forName("com.renratec.slimpatch.client.gui.ledger.VillagerLedgerTeleportNoticeScreen");
                Object level = minecraft.getClass().getField("level").get(minecraft);
                // Runs on every packet, before shouldShow, with the level read straight from the
                // client field. That level is null when no world is loaded.
                screenClass.getMethod("refreshSession", Object.class).invoke(null, level);

                // invoke returns a boxed Boolean, which this cast unboxes. A false result ends the
                // work with no screen change.
                boolean shouldShow = (boolean) screenClass.getMethod("shouldShow", NoticeAction.class, boolean.class)
                        .invoke(null, msg.action, msg.risky);
                if (!shouldShow) {
                    return;
                }

                // The currently open screen, possibly null, becomes the notice screen's parent.
                Object parent = minecraft.getClass().getField("screen").get(minecraft);
                Object screen = screenClass.getConstructor(Class.forName("net.minecraft.client.gui.screens.Screen"))
                        .newInstance(parent);
                minecraft.getClass().getMethod("setScreen", Class.forName("net.minecraft.client.gui.screens.Screen"))
                        .invoke(minecraft, screen);
            } catch (Exception e) {
                // Client-only reference, silently ignored on server
            }
        });
    }
}
