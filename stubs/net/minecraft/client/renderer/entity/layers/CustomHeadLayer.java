// Stand-in for Minecraft 1.21.1's CustomHeadLayer: only the members this project calls.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

public final class CustomHeadLayer {
    /** Moves from head space to where a worn head item sits; no matrices are kept, so nothing moves. */
    public static void translateToHead(PoseStack poseStack, boolean villagerLike) {
    }
}
