// Stand-in for Minecraft 1.21.1's StreamMemberEncoder: only the members this project calls.
package net.minecraft.network.codec;

/** Writes a value to a buffer, written as a member of the value ({@code value.write(buffer)}). */
@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
