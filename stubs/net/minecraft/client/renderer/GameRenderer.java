// Stand-in for Minecraft 1.21.1's GameRenderer: only the members this project calls.
package net.minecraft.client.renderer;

public class GameRenderer {
    public final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();
    /** Stand-in only: how many frames blurred the world behind a screen. */
    public int blurredFrames;

    public void processBlurEffect(float partialTick) {
        blurredFrames++;
    }
}
