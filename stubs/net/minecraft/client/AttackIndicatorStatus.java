// Stand-in for Minecraft 1.21.1's AttackIndicatorStatus: only the members this project calls.
package net.minecraft.client;

public enum AttackIndicatorStatus {
    OFF, CROSSHAIR
}
