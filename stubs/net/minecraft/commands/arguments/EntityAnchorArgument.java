// Stand-in for Minecraft 1.21.1's EntityAnchorArgument: only the members this project calls.
package net.minecraft.commands.arguments;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntityAnchorArgument {
    /** The point of an entity a look is taken from. */
    public enum Anchor {
        EYES;

        public Vec3 apply(Entity entity) {
            return entity.getEyePosition();
        }
    }
}
