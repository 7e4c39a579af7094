// Stand-in for Minecraft 1.21.1's StreamEncoder: only the members this project calls.
package net.minecraft.network.codec;

/** Writes a value to a buffer. */
@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
