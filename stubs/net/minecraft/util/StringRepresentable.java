// Stand-in for Minecraft 1.21.1's StringRepresentable: only the members this project calls.
package net.minecraft.util;

/** A value with a stable lower-case name for saving. */
public interface StringRepresentable {
    String getSerializedName();
}
