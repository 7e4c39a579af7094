// Stand-in for Minecraft 1.21.1's OverlayTexture: only the members this project calls.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** No hurt or white flash: overlay u 0, v 10, packed as v << 16 | u. */
    public static final int NO_OVERLAY = 10 << 16;
}
