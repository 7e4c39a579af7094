// Stand-in for Minecraft 1.21.1's LookControl: nothing turns, so look targets are dropped.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;

public class LookControl {
    public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
    }
}
