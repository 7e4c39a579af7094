// Stand-in for Minecraft 1.21.1's EntityDimensions.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public record EntityDimensions(float width, float height) {
    public static EntityDimensions scalable(float width, float height) {
        return new EntityDimensions(width, height);
    }

    public EntityDimensions scale(float factor) {
        return scale(factor, factor);
    }

    /**
     * Every instance scales here; the game leaves fixed dimensions unscaled.
     */
    public EntityDimensions scale(float widthFactor, float heightFactor) {
        return widthFactor == 1.0F && heightFactor == 1.0F ? this
                : new EntityDimensions(width * widthFactor, height * heightFactor);
    }

    public AABB makeBoundingBox(Vec3 pos) {
        double half = width / 2.0D;
        return new AABB(pos.x - half, pos.y, pos.z - half, pos.x + half, pos.y + height, pos.z + half);
    }
}
