// Stand-in for Minecraft 1.21.1's CubeDeformation: how much a cube grows on each side.
package net.minecraft.client.model.geom.builders;

public class CubeDeformation {
    public static final CubeDeformation NONE = new CubeDeformation();
}
