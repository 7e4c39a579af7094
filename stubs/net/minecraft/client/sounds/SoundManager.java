// Stand-in for Minecraft 1.21.1's SoundManager: only the members this project calls. Nothing sounds; it
// records every sound played, for tests.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
    }
}
