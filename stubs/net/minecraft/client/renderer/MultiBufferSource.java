// Stand-in for Minecraft 1.21.1's MultiBufferSource: where drawing would go; nothing is drawn here.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
