package com.renratec.slimpatch.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server to client: the world's villager skin theme ("modern" or "fantasy"), which becomes the
 * client theme that skin lookups read.
 */
public class SkinThemeSyncPacket implements CustomPacketPayload {
    /**
     * The slimpatch namespace and this path name the payload on the wire, so the sender and the
     * receiver must use the same pair.
     */
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "skin_theme_sync");
    public static final Type<SkinThemeSyncPacket> TYPE = new Type<>(ID);
    public static final StreamCodec<FriendlyByteBuf, SkinThemeSyncPacket> CODEC =
            StreamCodec.of(SkinThemeSyncPacket::encode, SkinThemeSyncPacket::decode);

    private final String theme;

    public SkinThemeSyncPacket(String theme) {
        this.theme = theme;
    }

    private static void encode(FriendlyByteBuf buf, SkinThemeSyncPacket packet) {
        // The string is written as given, so the client receives whatever theme the server sends,
        // not only the two named themes.
        buf.writeUtf(packet.theme);
    }

    private static SkinThemeSyncPacket decode(FriendlyByteBuf buf) {
        return new SkinThemeSyncPacket(buf.readUtf());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * ClientSkinTheme is reached by reflection so this class still loads on a dedicated server.
     */
    public static void handle(SkinThemeSyncPacket msg, IPayloadContext ctx) {
        // Queued onto the main thread instead of running on the network thread, so the theme is
        // set on the thread that does the skin lookups.
        ctx.enqueueWork(() -> {
            // Any failure is swallowed, including an exception thrown inside setTheme.
            try {
                Class.forName("com.renratec.slimpatch.client.ClientSkinTheme")
                        .getMethod("setTheme", String.class)
                        .invoke(null, msg.theme);
            } catch (Exception e) {
                // Client-only reference, silently ignored on server
            }
        });
    }
}
