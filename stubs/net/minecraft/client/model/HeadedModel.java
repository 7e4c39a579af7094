// Stand-in for Minecraft 1.21.1's HeadedModel: a model with a head part.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

public interface HeadedModel {
    ModelPart getHead();
}
