// Stand-in for Minecraft 1.21.1's EntityTracker: a look or walk target that follows an entity.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.world.entity.Entity;

public class EntityTracker implements PositionTracker {
    private final Entity entity;

    /**
     * trackEyeHeight is ignored here.
     */
    public EntityTracker(Entity entity, boolean trackEyeHeight) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
