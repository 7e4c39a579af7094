package com.renratec.slimpatch.client;

import com.renratec.slimpatch.entity.FemaleVillagerEntity;
import com.renratec.slimpatch.entity.MaleVillagerEntity;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;

/**
 * Client-only handler for skin/texture operations that touch client-only API
 * (Minecraft instance, texture manager, etc.).
 */
public final class ClientSkinTextureHandler {
    private ClientSkinTextureHandler() {}

    /**
     * Apply a server-synced skin update to a client-side entity.
     * Applies SavedSkinInput and CustomSkinPath data, and applies multiplayer skin PNG data if provided.
     */
    public static void applySyncedSkin(int entityId, UUID villagerUuid, String savedSkinInput, byte[] pngData, boolean clear) throws IOException {
        // Skin updates can arrive while no world is loaded, so the update is dropped when there is
        // no client level.
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        var level = mc.level;
        var entity = level.getEntity(entityId);
        // The entity may not be tracked on this client yet or may already be gone, in which case
        // the update is ignored.
        if (entity == null) {
            return;
        }

        // Stays empty when clearing, so the custom path is wiped below instead of pointing at a
        // removed cache file.
        String localPath = "";
        if (clear) {
            ClientMultiplayerSkinCache.clearSkin(villagerUuid);
        } else {
            localPath = ClientMultiplayerSkinCache.storeSkin(villagerUuid, pngData);
        }

        if (entity instanceof MaleVillagerEntity male) {
            male.setSavedSkinInput(savedSkinInput);
            male.setCustomSkinPath(localPath);
        } else if (entity instanceof FemaleVillagerEntity female) {
            female.setSavedSkinInput(savedSkinInput);
            female.setCustomSkinPath(localPath);
        } else if (entity instanceof Villager villager) {
            if (savedSkinInput != null && !savedSkinInput.isEmpty()) {
                villager.getPersistentData().putString("SavedSkinInput", savedSkinInput);
            } else {
                villager.getPersistentData().remove("SavedSkinInput");
            }
            if (localPath.isEmpty()) {
                villager.getPersistentData().remove("CustomSkinPath");
            } else {
                villager.getPersistentData().putString("CustomSkinPath", localPath);
            }
        }
    }

    /**
     * Load an external skin texture from a local file and register it with the Minecraft texture manager.
     * Returns the registered ResourceLocation, or null if loading failed.
     */
    public static ResourceLocation loadExternalSkinTexture(UUID entityUuid, File external) {
        try {
            // The path includes the entity UUID and file name so each villager's file gets its own
            // texture slot in the dynamic namespace.
            ResourceLocation loc = ResourceLocation.fromNamespaceAndPath(
                    "slimpatch_dyn",
                    "skins/" + entityUuid + "/" + external.getName());
            Minecraft mc = Minecraft.getInstance();
            AbstractTexture tex = mc.getTextureManager().getTexture(loc, null);
            // A texture already registered under this location is reused; the file is only read
            // and uploaded the first time.
            if (tex == null) {
                try (FileInputStream fis = new FileInputStream(external)) {
                    mc.getTextureManager().register(loc, new DynamicTexture(NativeImage.read(fis)));
                }
            }
            return loc;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the dynamic ResourceLocation for the external skin of the mounted entity,
     * or null if nothing is mounted or the file does not exist.
     */
    public static ResourceLocation getMountedExternalSkinTexture() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return null;
        Entity mounted = mc.player.getVehicle();
        if (mounted == null) return null;

        // The file is looked up by the mounted entity's UUID under the game directory's config
        // folder.
        File externalPng = new File(mc.gameDirectory, "config/slimpatch/skins/" + mounted.getUUID() + "/skin.png");
        if (!externalPng.exists() || !externalPng.isFile()) return null;

        return loadExternalSkinTexture(mounted.getUUID(), externalPng);
    }

    /**
     * Check whether a ResourceLocation is missing from the resource manager.
     */
    public static boolean isResourceMissing(ResourceLocation loc) {
        try {
            return Minecraft.getInstance().getResourceManager()
                    .getResource(loc).isEmpty();
        } catch (Exception e) {
            // If the lookup throws, the resource is treated as present, so callers keep the
            // original location.
            return false;
        }
    }

    /**
     * Returns the current client theme name from ClientSkinTheme.
     */
    public static String getClientTheme() {
        return ClientSkinTheme.getTheme();
    }
}
