package com.renratec.slimpatch.client;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;

import net.minecraft.client.Minecraft;

/**
 * Keeps the custom skin PNGs that the server syncs for villagers, one folder per villager under the
 * game directory.
 */
public final class ClientMultiplayerSkinCache {
    private ClientMultiplayerSkinCache() {
    }

    /**
     * The upper-case folder name keeps every returned path from parsing as a resource location:
     * the villager tries ResourceLocation.tryParse on its custom path before reading it as a file.
     */
    private static File folder(UUID villagerUuid) {
        // The UUID is written lower case with hyphens, below a folder relative to the game
        // directory.
        return new File(Minecraft.getInstance().gameDirectory, "config/slimpatch/MultiplayerSkins/" + villagerUuid);
    }

    public static void clearSkin(UUID villagerUuid) {
        // listFiles returns null when the folder does not exist yet, so a villager with no stored
        // skin has nothing to clear.
        File[] files = folder(villagerUuid).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * The file is named after the PNG's hash, because a loaded skin texture is reused by file name:
     * a new skin for the same villager needs a new name to be loaded at all.
     */
    public static String storeSkin(UUID villagerUuid, byte[] pngData) throws IOException {
        // Clearing first leaves at most one PNG per villager.
        clearSkin(villagerUuid);
        // The hash is printed as unsigned hex, so a hash of -1 names the file ffffffff.png.
        File file = new File(folder(villagerUuid), Integer.toHexString(Arrays.hashCode(pngData)) + ".png");
        Files.createDirectories(file.getParentFile().toPath());
        Files.write(file.toPath(), pngData);
        // The absolute path is what gets stored as the villager's custom skin path.
        return file.getAbsolutePath();
    }
}
