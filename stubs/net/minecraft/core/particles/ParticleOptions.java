// Stand-in for Minecraft 1.21.1's ParticleOptions: the host draws no particles.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
