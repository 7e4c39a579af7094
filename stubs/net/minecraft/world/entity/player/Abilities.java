// Stand-in for Minecraft 1.21.1's Abilities.
package net.minecraft.world.entity.player;

/**
 * Only instabuild here; Minecraft also tracks flying and invulnerability.
 */
public class Abilities {
    public boolean instabuild;
}
