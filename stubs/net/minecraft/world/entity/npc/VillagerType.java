// Stand-in for Minecraft 1.21.1's VillagerType.
package net.minecraft.world.entity.npc;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class VillagerType {
    /**
     * Only plains exists here; Minecraft registers seven villager types.
     */
    public static final VillagerType PLAINS = register("plains");

    private final String name;

    private VillagerType(String name) {
        this.name = name;
    }

    private static VillagerType register(String name) {
        return Registry.register(BuiltInRegistries.VILLAGER_TYPE, name, new VillagerType(name));
    }

    @Override
    public String toString() {
        return name;
    }
}
