// Stand-in for Minecraft 1.21.1's SoundManager: only the members this project calls. Nothing sounds; it
// records every sound played and which are still active, for tests.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    public final List<SoundInstance> played = new ArrayList<>();
    private final List<SoundInstance> active = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
        active.add(sound);
    }

    public void stop(SoundInstance sound) {
        active.remove(sound);
    }

    /** A tickable sound that stopped itself is no longer active. */
    public boolean isActive(SoundInstance sound) {
        return active.contains(sound) && !(sound instanceof TickableSoundInstance tickable && tickable.isStopped());
    }
}
