// Stand-in for Minecraft 1.21.1's DirectionProperty.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public class DirectionProperty extends EnumProperty<Direction> {
    protected DirectionProperty(String name) {
        super(name);
    }

    /**
     * No set of allowed directions is kept.
     */
    public static DirectionProperty create(String name) {
        return new DirectionProperty(name);
    }
}
