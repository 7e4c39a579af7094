package com.renratec.slimpatch.client.cutscene;

import com.renratec.slimpatch.client.DialogueClientHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * The client side of the wedding cutscene, started by StartWeddingCutscenePacket: the wedding
 * music and the marriage line, while the server holds the villager facing the player.
 */
public final class WeddingCutsceneClient {
    /**
     * A variable-range event has a hearing range that scales with the sound's volume.
     */
    private static final SoundEvent WEDDING_MUSIC =
            SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("slimpatch", "wedding_music"));
    /**
     * The last started track is kept so a later wedding can stop it.
     */
    private static WeddingCutsceneMusicInstance music;

    private WeddingCutsceneClient() {
    }

    public static void start(int entityId, String villagerName) {
        // A second wedding ends the first one's music, so two tracks never overlap.
        if (music != null) {
            music.stopPlayback();
        }
        music = new WeddingCutsceneMusicInstance(WEDDING_MUSIC);
        Minecraft.getInstance().getSoundManager().play(music);
        // The marriage line is shown along with the music, on every start.
        DialogueClientHandler.showMarriageSuccessFallback(villagerName);
    }
}
