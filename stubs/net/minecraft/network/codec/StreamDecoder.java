// Stand-in for Minecraft 1.21.1's StreamDecoder: only the members this project calls.
package net.minecraft.network.codec;

/** Reads a value from a buffer. */
@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
