// Stand-in for Minecraft 1.21.1's DamageType.
package net.minecraft.world.damagesource;

public final class DamageType {
}
