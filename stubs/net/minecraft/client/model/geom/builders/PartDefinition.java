// Stand-in for Minecraft 1.21.1's PartDefinition: a part's pose and its named children, baked into a ModelPart.
package net.minecraft.client.model.geom.builders;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PartDefinition {
    private final PartPose pose;
    private final Map<String, PartDefinition> children = new HashMap<>();

    PartDefinition(PartPose pose) {
        this.pose = pose;
    }

    /**
     * Unlike the game, which keeps the builder's cubes for baking, this stub drops them, so a
     * baked part carries only its pose and children.
     */
    public PartDefinition addOrReplaceChild(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(pose);
        children.put(name, child);
        return child;
    }

    public PartDefinition getChild(String name) {
        return children.get(name);
    }

    public ModelPart bake(int textureWidth, int textureHeight) {
        Map<String, ModelPart> parts = new HashMap<>();
        children.forEach((name, child) -> parts.put(name, child.bake(textureWidth, textureHeight)));
        ModelPart part = new ModelPart(parts);
        part.setPos(pose.x, pose.y, pose.z);
        part.setRotation(pose.xRot, pose.yRot, pose.zRot);
        return part;
    }
}
