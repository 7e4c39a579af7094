package com.renratec.slimpatch.util;

import com.renratec.slimpatch.data.WorldSkinData;

import java.io.File;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * Skin locations for common code. Client work is reached by reflection so this class can load on
 * a dedicated server, where the client classes are absent.
 */
public final class SkinPathHelper {
    private static final String CLIENT_HANDLER = "com.renratec.slimpatch.client.ClientSkinTextureHandler";

    private SkinPathHelper() {
    }

    /**
     * Registers a skin file as a client texture and returns its location, or null when that
     * fails or there is no client.
     */
    @Nullable
    public static ResourceLocation loadExternalSkinTexture(UUID entityUuid, File file) {
        // The parameter types must match the client method's public static signature exactly, or
        // getMethod fails and this returns null.
        Object loaded = callClient("loadExternalSkinTexture", new Class<?>[]{UUID.class, File.class}, entityUuid, file);
        return loaded instanceof ResourceLocation location ? location : null;
    }

    /**
     * The built-in skin for a gender ("male" or "female") and a 1-based index, in the world's skin
     * theme: the saved theme on the server, the synced one on the client. As with new worlds,
     * anything but "fantasy" means "modern".
     */
    public static ResourceLocation getSkin(String gender, int skinIndex, Level level) {
        // If the client call fails, theme is null. "fantasy".equals(null) is false, so the path
        // falls back to "modern".
        Object theme = level.isClientSide()
                ? callClient("getClientTheme", new Class<?>[0])
                : WorldSkinData.get(level.getServer()).getTheme();
        // Example: ("female", 3) gives textures/entity/female/modern/skin_03.png. An index of 100
        // or more is not padded, giving skin_100.png.
        return ResourceLocation.fromNamespaceAndPath("slimpatch", String.format("textures/entity/%s/%s/skin_%02d.png",
                gender, "fantasy".equals(theme) ? "fantasy" : "modern", skinIndex));
    }

    @Nullable
    private static Object callClient(String method, Class<?>[] parameterTypes, Object... args) {
        try {
            // The null receiver means a static call. Exceptions thrown inside the client method
            // arrive wrapped in InvocationTargetException, which is a
            // ReflectiveOperationException, so they also give null.
            return Class.forName(CLIENT_HANDLER).getMethod(method, parameterTypes).invoke(null, args);
        } catch (ReflectiveOperationException | LinkageError e) {
            // LinkageError covers client classes that are missing or fail to load on a dedicated
            // server.
            return null;
        }
    }
}
