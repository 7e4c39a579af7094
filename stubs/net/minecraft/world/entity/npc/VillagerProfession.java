// Stand-in for Minecraft 1.21.1's VillagerProfession.
package net.minecraft.world.entity.npc;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public record VillagerProfession(String name) {
    /**
     * Only none exists here; Minecraft registers many professions.
     */
    public static final VillagerProfession NONE = register("none");

    private static VillagerProfession register(String name) {
        return Registry.register(BuiltInRegistries.VILLAGER_PROFESSION, name, new VillagerProfession(name));
    }

    @Override
    public String toString() {
        return name;
    }
}
