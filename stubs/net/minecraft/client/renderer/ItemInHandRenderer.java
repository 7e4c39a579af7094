// Stand-in for Minecraft 1.21.1's ItemInHandRenderer: only passed around by this project.
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
