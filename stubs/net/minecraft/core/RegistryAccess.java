// Stand-in for Minecraft 1.21.1's RegistryAccess: the registries a level or server hands to codecs.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    default <T> net.minecraft.resources.RegistryOps<T> createSerializationContext(com.mojang.serialization.DynamicOps<T> ops) {
        return new net.minecraft.resources.RegistryOps<>(ops);
    }

    Frozen EMPTY = new Frozen() {
    };

    interface Frozen extends RegistryAccess {
    }
}
