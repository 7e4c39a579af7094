// Stand-in for Minecraft 1.21.1's MobEffect: a status effect; what it does is left to whoever checks for it.
package net.minecraft.world.effect;

public class MobEffect {
}
