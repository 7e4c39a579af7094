// Stand-in for Minecraft 1.21.1's LootContextParam.
package net.minecraft.world.level.storage.loot.parameters;

public final class LootContextParam<T> {
    private final String name;

    /**
     * The name is a plain string, not a ResourceLocation as in Minecraft.
     */
    public LootContextParam(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
