// Stand-in for Minecraft 1.21.1's TagKey: a named set of registry values.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location, Set<T> values) {
    public boolean contains(T value) {
        return values.contains(value);
    }
}
