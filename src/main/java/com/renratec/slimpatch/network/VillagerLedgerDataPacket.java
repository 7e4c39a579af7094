/*
 * Carries three lists of ledger entries (companions, family and hidden) plus an openScreen flag
 * from server to client. On the wire it writes the flag first, then each list as a VarInt count
 * followed by its entries, and decode reads them back in exactly that order. The client handler
 * runs on the main thread and reaches client classes only through reflection. It refreshes a
 * ledger screen that is already open whatever the flag says, and opens a new one only when no
 * ledger screen is showing and the flag is set. Constructors without the flag default it to false.
 */
package com.renratec.slimpatch.network;

import com.renratec.slimpatch.ledger.VillagerLedgerDataBuilder;
import com.renratec.slimpatch.ledger.VillagerLedgerEntryPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class VillagerLedgerDataPacket implements CustomPacketPayload {
    public static final net.minecraft.resources.ResourceLocation ID = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("slimpatch", "villager_ledger_data");
    public static final CustomPacketPayload.Type<VillagerLedgerDataPacket> TYPE = new CustomPacketPayload.Type<>(ID);
    public static final net.minecraft.network.codec.StreamCodec<FriendlyByteBuf, VillagerLedgerDataPacket> CODEC = net.minecraft.network.codec.StreamCodec.of(VillagerLedgerDataPacket::encode, VillagerLedgerDataPacket::decode);

    /**
     * The lists are stored and returned by reference, not copied, so later changes by the caller
     * are seen by encode and by the handler.
     */
    private final List<VillagerLedgerEntryPayload> companions;
    private final List<VillagerLedgerEntryPayload> family;
    private final List<VillagerLedgerEntryPayload> hidden;
    private final boolean openScreen;

    public VillagerLedgerDataPacket(List<VillagerLedgerEntryPayload> companions, List<VillagerLedgerEntryPayload> family, List<VillagerLedgerEntryPayload> hidden) {
        this(companions, family, hidden, false);
    }

    public VillagerLedgerDataPacket(List<VillagerLedgerEntryPayload> companions, List<VillagerLedgerEntryPayload> family, List<VillagerLedgerEntryPayload> hidden, boolean openScreen) {
        this.companions = companions;
        this.family = family;
        this.hidden = hidden;
        this.openScreen = openScreen;
    }

    /**
     * Unpacks the builder's record into its three lists; openScreen stays false on this path.
     */
    public VillagerLedgerDataPacket(VillagerLedgerDataBuilder.VillagerLedgerData data) {
        this(data, false);
    }

    public VillagerLedgerDataPacket(VillagerLedgerDataBuilder.VillagerLedgerData data, boolean openScreen) {
        this(data.companions(), data.family(), data.hidden(), openScreen);
    }

    public List<VillagerLedgerEntryPayload> getCompanions() { return companions; }
    public List<VillagerLedgerEntryPayload> getFamily() { return family; }
    public List<VillagerLedgerEntryPayload> getHidden() { return hidden; }
    public boolean shouldOpenScreen() { return openScreen; }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, VillagerLedgerDataPacket packet) {
        buf.writeBoolean(packet.openScreen);
        // The lists must be non-null because size() is read directly. An empty list writes just a
        // zero count.
        buf.writeVarInt(packet.companions.size());
        for (VillagerLedgerEntryPayload entry : packet.companions) {
            entry.encode(buf);
        }
        buf.writeVarInt(packet.family.size());
        for (VillagerLedgerEntryPayload entry : packet.family) {
            entry.encode(buf);
        }
        buf.writeVarInt(packet.hidden.size());
        for (VillagerLedgerEntryPayload entry : packet.hidden) {
            entry.encode(buf);
        }
    }

    private static VillagerLedgerDataPacket decode(FriendlyByteBuf buf) {
        boolean openScreen = buf.readBoolean();
        int companionCount = buf.readVarInt();
        // The decoded count sizes the list up front. A count of 0 gives an empty list, and the
        // loop reads nothing.
        List<VillagerLedgerEntryPayload> companions = new ArrayList<>(companionCount);
        for (int i = 0; i < companionCount; i++) {
            companions.add(VillagerLedgerEntryPayload.decode(buf));
        }

        int familyCount = buf.readVarInt();
        List<VillagerLedgerEntryPayload> family = new ArrayList<>(familyCount);
        for (int i = 0; i < familyCount; i++) {
            family.add(VillagerLedgerEntryPayload.decode(buf));
        }

        int hiddenCount = buf.readVarInt();
        List<VillagerLedgerEntryPayload> hidden = new ArrayList<>(hiddenCount);
        for (int i = 0; i < hiddenCount; i++) {
            hidden.add(VillagerLedgerEntryPayload.decode(buf));
        }

        // Rebuilt through the four-argument constructor so the decoded flag is kept.
        return new VillagerLedgerDataPacket(companions, family, hidden, openScreen);
    }

    public static void handle(VillagerLedgerDataPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            try {
                Object minecraft = Class.forName("net.minecraft.client.Minecraft").getMethod("getInstance").invoke(null);
                Object currentScreen = minecraft.getClass().getField("screen").get(minecraft);
                // Matches by exact class name, so only that screen class takes the refresh path; a
                // subclass would not.
                if (currentScreen != null && currentScreen.getClass().getName().equals("com.renratec.slimpatch.client.gui.ledger.VillagerLedgerScreen")) {
                    currentScreen.getClass()
                            .getMethod("handleDataRefresh", List.class, List.class, List.class)
                            .invoke(currentScreen, msg.getCompanions(), msg.getFamily(), msg.getHidden());
                    // Returning here means a packet with openScreen set never opens a second
                    // ledger screen over one that is already showing.
                    return;
                }

                // Without the flag, data arriving while another screen or no screen is open is
                // dropped.
                if (!msg.shouldOpenScreen()) {
                    return;
                }

                Class<?> screenClass = Class.forName("com.renratec.slimpatch.client.gui.ledger.VillagerLedgerScreen");
                // The new screen gets the three lists directly and no parent, and setScreen then
                // replaces whatever was showing.
                Object screen = screenClass.getConstructor(List.class, List.class, List.class)
                        .newInstance(msg.getCompanions(), msg.getFamily(), msg.getHidden());
                minecraft.getClass().getMethod("setScreen", Class.forName("net.minecraft.client.gui.screens.Screen"))
                        .invoke(minecraft, screen);

            } catch (Exception e) {
                // Client-only reference, silently ignored on server
            }
        });
    }
}
