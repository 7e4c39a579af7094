package com.renratec.slimpatch.client.gui.familytree;

import com.renratec.slimpatch.client.ClientSkinTextureHandler;
import com.renratec.slimpatch.familytree.FamilyTreeNodePayload;
import com.renratec.slimpatch.familytree.FamilyTreePortraitPayload;
import com.renratec.slimpatch.util.SkinPathHelper;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Turns a node's portrait data into a texture with the 64x64 skin layout, whose face the family
 * tree, ledger and grave screens draw. Null means no face: players and unresolvable skins, which
 * the screens draw as a lettered box.
 */
public final class FamilyTreePortraitResolver {
    private FamilyTreePortraitResolver() {
    }

    /**
     * Callers run this every frame, so each answer, null included, is kept in their cache. The key
     * holds the skin data too, so a refreshed node with a new skin is resolved again.
     */
    @Nullable
    public static ResourceLocation resolve(Minecraft minecraft, FamilyTreeNodePayload node, Map<String, ResourceLocation> cache) {
        FamilyTreePortraitPayload portrait = node.getPortrait();
        if (portrait == null || portrait.getType() == FamilyTreePortraitPayload.PortraitType.PLAYER_PLACEHOLDER) {
            return null;
        }
        // For example "n1|VILLAGER_DEFAULT|3|null". Any change in type, index or path gives a new
        // entry.
        String key = node.getNodeId() + "|" + portrait.getType() + "|" + portrait.getSkinIndex() + "|" + portrait.getSkinResourcePath();
        if (cache.containsKey(key)) {
            return cache.get(key);
        }
        ResourceLocation texture = null;
        // Custom skins come as PNG bytes when the server has them, otherwise as a path like
        // resource portraits; anything unresolved falls back to the numbered skin.
        if (portrait.getType() == FamilyTreePortraitPayload.PortraitType.VILLAGER_CUSTOM_PNG && portrait.getPngData().length > 0) {
            texture = registerPng(minecraft, node.getUuid(), portrait.getPngData());
        }
        // Default portraits skip the path and go straight to the numbered skin.
        if (texture == null && portrait.getType() != FamilyTreePortraitPayload.PortraitType.VILLAGER_DEFAULT) {
            texture = fromPath(node.getUuid(), portrait.getSkinResourcePath());
        }
        // Without a level the answer is null, and that null stays cached under this key.
        if (texture == null && minecraft.level != null) {
            // Anything but "female" in any case, null included, counts as male.
            String gender = "female".equalsIgnoreCase(node.getGender()) ? "female" : "male";
            // Skin indexes below 1 are raised to 1.
            texture = SkinPathHelper.getSkin(gender, Math.max(1, portrait.getSkinIndex()), minecraft.level);
        }
        cache.put(key, texture);
        return texture;
    }

    /**
     * The same rule as the graves: a path is a resource location if it parses as one, otherwise a
     * local file.
     */
    @Nullable
    private static ResourceLocation fromPath(UUID uuid, String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        // Only a path that does not parse as a resource location is tried as a file.
        ResourceLocation location = ResourceLocation.tryParse(path);
        if (location != null) {
            return location;
        }
        File file = new File(path);
        return file.isFile() ? ClientSkinTextureHandler.loadExternalSkinTexture(uuid, file) : null;
    }

    @Nullable
    private static ResourceLocation registerPng(Minecraft minecraft, UUID uuid, byte[] pngData) {
        try {
            // One location per node UUID. A later register replaces the texture at the same
            // location.
            ResourceLocation location = ResourceLocation.fromNamespaceAndPath("slimpatch_dyn", "portraits/" + uuid);
            minecraft.getTextureManager().register(location, new DynamicTexture(NativeImage.read(new ByteArrayInputStream(pngData))));
            return location;
        } catch (Exception e) {
            return null;
        }
    }
}
