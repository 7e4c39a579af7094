// Stand-in for Minecraft 1.21.1's SoundInstance: only the members this project calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    ResourceLocation getLocation();

    SoundSource getSource();

    enum Attenuation {
        NONE, LINEAR
    }
}
