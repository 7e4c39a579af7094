// Stand-in for Minecraft 1.21.1's Registry: ids mapped to values, both ways.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    ResourceLocation getKey(T value);

    Optional<T> getOptional(ResourceLocation id);

    default T get(ResourceLocation id) {
        return getOptional(id).orElse(null);
    }

    default boolean containsKey(ResourceLocation id) {
        return getOptional(id).isPresent();
    }

    Holder<T> wrapAsHolder(T value);

    Set<ResourceLocation> keySet();

    Holder.Reference<T> registerValue(ResourceLocation id, T value);

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.registerValue(id, value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, ResourceLocation.withDefaultNamespace(id), value);
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return registry.registerValue(id, value);
    }
}
