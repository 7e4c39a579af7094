// Stand-in for Minecraft 1.21.1's RenderSystem: only the members this project calls; nothing is drawn.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }
}
