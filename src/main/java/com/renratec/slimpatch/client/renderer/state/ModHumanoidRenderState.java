/*
 * Extends the humanoid render state with a texture, per-axis scale factors, and flags with offsets
 * for riding a horse or camel.
 */
package com.renratec.slimpatch.client.renderer.state;

import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.resources.Identifier;

public class ModHumanoidRenderState extends HumanoidRenderState {
    public Identifier texture;
    /**
     * Scales default to 1.0, so the size is unchanged until they are set.
     */
    public float scaleX = 1.0F;
    public float scaleY = 1.0F;
    public float scaleZ = 1.0F;
    public boolean ridingHorse = false;
    public boolean ridingCamel = false;
    public float horseMountedOffset = 0F;
    public float camelMountedOffset = 0F;
}
