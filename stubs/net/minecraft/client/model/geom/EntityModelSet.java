// Stand-in for Minecraft 1.21.1's EntityModelSet: the model layers baked into parts. The game's own layer
// definitions are not here, so an unknown layer bakes to a bare humanoid (the parts every humanoid model
// looks up) instead of failing.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    private static final String[] HUMANOID_PARTS = {"head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"};
    private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

    /** Stand-in only: where NeoForge's RegisterLayerDefinitions puts each mod layer. */
    public void register(ModelLayerLocation location, LayerDefinition definition) {
        roots.put(location, definition);
    }

    public ModelPart bakeLayer(ModelLayerLocation location) {
        LayerDefinition definition = roots.get(location);
        if (definition != null) {
            return definition.bakeRoot();
        }
        Map<String, ModelPart> parts = new HashMap<>();
        for (String name : HUMANOID_PARTS) {
            parts.put(name, new ModelPart(Map.of()));
        }
        return new ModelPart(parts);
    }
}
