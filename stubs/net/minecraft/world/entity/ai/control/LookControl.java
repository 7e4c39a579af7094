// Stand-in for Minecraft 1.21.1's LookControl: where the mob looks.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    protected final Mob mob;
    private Vec3 wanted;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        setLookAt(entity.getX(), entity.getY() + entity.getBbHeight() * 0.85D, entity.getZ());
    }

    public void setLookAt(Entity entity) {
        setLookAt(entity, 10.0F, 40.0F);
    }

    public void setLookAt(double x, double y, double z) {
        wanted = new Vec3(x, y, z);
    }

    public boolean isLookingAtTarget() {
        return wanted != null;
    }

    public Vec3 getWanted() {
        return wanted;
    }
}
