// Stand-in for Minecraft 1.21.1's SoundInstance: only the members this project calls.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
    enum Attenuation {
        NONE, LINEAR
    }
}
