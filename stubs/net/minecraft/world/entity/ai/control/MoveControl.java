// Stand-in for Minecraft 1.21.1's MoveControl: no physics, so wanted positions are dropped.
package net.minecraft.world.entity.ai.control;

public class MoveControl {
    public void setWantedPosition(double x, double y, double z, double speed) {
    }
}
