// Stand-in for Minecraft 1.21.1's PoseStack: only the members this project calls.
package com.mojang.blaze3d.vertex;

import org.joml.Quaternionf;

/** Nothing is drawn, so no matrices are kept: only the push depth, so unbalanced pops show. */
public class PoseStack {
    private int depth;

    public void pushPose() {
        depth++;
    }

    public void popPose() {
        if (depth == 0) {
            throw new IllegalStateException("popPose without pushPose");
        }
        depth--;
    }

    public void translate(double x, double y, double z) {
    }

    public void translate(float x, float y, float z) {
    }

    public void scale(float x, float y, float z) {
    }

    public void mulPose(Quaternionf rotation) {
    }
}
