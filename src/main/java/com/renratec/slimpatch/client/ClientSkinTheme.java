package com.renratec.slimpatch.client;

/**
 * The world's villager skin theme as this client last heard it from SkinThemeSyncPacket, read by
 * skin lookups on the client side.
 */
public final class ClientSkinTheme {
    /** Until the server says otherwise, skins resolve as modern, the default theme. */
    private static String theme = "modern";

    private ClientSkinTheme() {
    }

    public static String getTheme() {
        return theme;
    }

    /**
     * The value is stored as given. No theme name is checked here.
     */
    public static void setTheme(String theme) {
        ClientSkinTheme.theme = theme;
    }
}
