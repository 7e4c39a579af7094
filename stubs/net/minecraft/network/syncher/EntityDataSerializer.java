// Stand-in for Minecraft 1.21.1's EntityDataSerializer: how a synched value is copied.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    default T copy(T value) {
        return value;
    }
}
