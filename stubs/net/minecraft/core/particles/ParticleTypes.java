// Stand-in for Minecraft 1.21.1's ParticleTypes: the particles this project sends.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType ANGRY_VILLAGER = new SimpleParticleType();
    public static final SimpleParticleType ENCHANT = new SimpleParticleType();
    public static final SimpleParticleType HAPPY_VILLAGER = new SimpleParticleType();
}
