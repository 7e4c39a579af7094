/*
 * Sends VillagerCustomSkinUploadPacket through PacketDistributor.sendToServer and checks what the
 * villager keeps: the file on disk, the saved input text and the texture location. The upload test
 * flips SlimPatchConfig.SERVER settings for multiplayer skins and the size limit, and it restores
 * the size limit in finally. The theme test sets one theme on the server's WorldSkinData and a
 * different one on the client, to show which of the two the texture follows.
 */
package com.renratec.slimpatch;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import com.renratec.slimpatch.client.ClientSkinTheme;
import com.renratec.slimpatch.config.SlimPatchConfig;
import com.renratec.slimpatch.data.WorldSkinData;
import com.renratec.slimpatch.entity.FemaleVillagerEntity;
import com.renratec.slimpatch.network.VillagerCustomSkinUploadPacket;

import host.GameHost;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * An uploaded skin reaches the client's cache and shows when the server allows it, and the
 * built-in skins of a server villager follow the world's theme.
 */
class CustomSkinTest {
    @Test
    void anAllowedUploadReachesTheClientCacheAndShows() throws Exception {
        GameHost host = TestWorld.fresh();
        FemaleVillagerEntity villager = TestWorld.spawn(host, ModEntities.FEMALE_VILLAGER.get(), 2, 0);
        // A blank 64 by 64 ARGB image encoded as PNG serves as the upload; the saved file is
        // compared byte for byte with these same bytes.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", png);

        upload(villager, "steve", png.toByteArray(), false);
        File file = new File(villager.getCustomSkinPath());
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(file.toPath()));
        assertEquals("steve", villager.getSavedSkinInput());
        // The expected texture id lives under the slimpatch_dyn namespace and is built from the
        // villager's UUID and the saved file's name.
        assertEquals(ResourceLocation.fromNamespaceAndPath("slimpatch_dyn", "skins/" + villager.getUUID() + "/" + file.getName()),
                villager.getSkinTexture());
        // A skin file whose path reads as a resource location is still loaded from disk.
        File plain = Files.copy(file.toPath(), Files.createTempDirectory("skins").resolve("skin.png")).toFile();
        // The copy is named skin.png in a temporary directory, so its texture path ends in that
        // file name under the same UUID.
        villager.setCustomSkinPath(plain.getPath());
        assertEquals(ResourceLocation.fromNamespaceAndPath("slimpatch_dyn", "skins/" + villager.getUUID() + "/skin.png"), villager.getSkinTexture());
        // Points back at the uploaded file so that the clear step below has that file to delete.
        villager.setCustomSkinPath(file.getPath());

        try {
            // With multiplayer skins off, a new upload is rejected and the saved input stays
            // "steve".
            SlimPatchConfig.SERVER.allowMultiplayerCustomSkins.set(false);
            upload(villager, "alex", png.toByteArray(), false);
            assertEquals("steve", villager.getSavedSkinInput());
            // Clearing is always allowed.
            upload(villager, "", new byte[0], true);
            // Clearing empties the path and deletes the file that was uploaded.
            assertEquals("", villager.getCustomSkinPath());
            assertFalse(file.exists());

            SlimPatchConfig.SERVER.allowMultiplayerCustomSkins.set(true);
            SlimPatchConfig.SERVER.maxCustomSkinSizeKb.set(16);
            // With a 16 KB limit, 16 * 1024 + 1 bytes is one byte over, so the upload is refused
            // and the input stays empty from the clear.
            upload(villager, "big", new byte[16 * 1024 + 1], false);
            assertEquals("", villager.getSavedSkinInput());
        } finally {
            // Only the size limit is reset here; the multiplayer flag was set back to true inside
            // the try.
            SlimPatchConfig.SERVER.maxCustomSkinSizeKb.set(256);
        }
    }

    @Test
    void aServerVillagersThemeSkinFollowsTheWorldsTheme() {
        GameHost host = TestWorld.fresh();
        FemaleVillagerEntity villager = TestWorld.spawn(host, ModEntities.FEMALE_VILLAGER.get(), 2, 0);
        // Index 3 maps to skin_03.png, and the expected folder is the world's fantasy theme, not
        // the client's modern one.
        villager.setSkinIndex(3);
        WorldSkinData.get(host.server).setTheme("fantasy");
        ClientSkinTheme.setTheme("modern");
        assertEquals(ResourceLocation.fromNamespaceAndPath("slimpatch", "textures/entity/female/fantasy/skin_03.png"), villager.getSkinTexture());
    }

    private static void upload(FemaleVillagerEntity villager, String input, byte[] png, boolean clear) {
        // Sends the packet as the client would, naming the villager by its entity id rather than
        // its UUID.
        PacketDistributor.sendToServer(new VillagerCustomSkinUploadPacket(villager.getId(), input, png, clear));
    }
}
