// Stand-in for Minecraft 1.21.1's GameRenderer: only the members this project calls.
package net.minecraft.client.renderer;

public class GameRenderer {
    public final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();
}
