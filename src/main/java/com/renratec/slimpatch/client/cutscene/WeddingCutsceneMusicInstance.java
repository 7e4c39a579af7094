/*
 * Plays one wedding cutscene track once at full volume and normal pitch on the records channel,
 * heard the same wherever the listener stands. Ticking changes nothing, and stopPlayback lets
 * outside code end it early.
 */
package com.renratec.slimpatch.client.cutscene;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class WeddingCutsceneMusicInstance extends AbstractTickableSoundInstance {
    public WeddingCutsceneMusicInstance(SoundEvent soundEvent) {
        super(soundEvent, SoundSource.RECORDS, RandomSource.create());
        this.volume = 1.0F;
        this.pitch = 1.0F;
        this.looping = false;
        this.delay = 0;
        this.attenuation = SoundInstance.Attenuation.NONE;
        // A relative position of 0, 0, 0 with no attenuation places the sound at the listener, so
        // moving the camera never changes its volume.
        this.relative = true;
        this.x = 0.0D;
        this.y = 0.0D;
        this.z = 0.0D;
    }

    @Override
    public void tick() {
    }

    /**
     * stop is protected in the base class, and this public wrapper lets the cutscene code end the
     * track.
     */
    public void stopPlayback() {
        this.stop();
    }
}
