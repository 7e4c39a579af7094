/*
 * Attaches the Curios render layer to a living-entity renderer through reflection, so this code
 * has no compile-time dependency on Curios. The one entry point first checks the config toggle and
 * whether the mod is loaded. It then loads the layer class by name, builds it with the renderer as
 * its parent and adds it to the renderer.
 */
package com.renratec.slimpatch.compat.curios.client;

import com.renratec.slimpatch.Config;

import java.lang.reflect.Constructor;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.ModList;

public final class CuriosRenderCompat {

    private static final String MOD_ID = "curios";
    /**
     * This fully qualified name is resolved with Class.forName at runtime, which is why no Curios
     * import is needed.
     */
    private static final String CURIOS_LAYER_CLASS = "top.theillusivec4.curios.client.render.CuriosLayer";

    private CuriosRenderCompat() {
    }

    public static <T extends LivingEntity, M extends EntityModel<T>> void tryAddCuriosLayer(LivingEntityRenderer<T, M> renderer) {
        // If the toggle is off or the mod is absent, the method returns and the renderer is left
        // unchanged.
        if (!Config.ENABLE_CURIOS_COMPATIBILITY.get() || !ModList.get().isLoaded(MOD_ID)) {
            return;
        }

        // Any reflection failure is caught below and ignored, leaving the renderer without the
        // layer. Such failures include a missing class, a missing constructor or an exception
        // thrown while constructing.
        try {
            Class<?> layerClass = Class.forName(CURIOS_LAYER_CLASS);
            // The layer class needs a public constructor that takes a RenderLayerParent, and the
            // renderer itself is passed as that parent.
            Constructor<?> constructor = layerClass.getConstructor(RenderLayerParent.class);
            Object layer = constructor.newInstance(renderer);
            // This guard keeps any object that is not a render layer out of the renderer. The
            // unchecked cast that follows relies on the layer having been built for this same
            // renderer.
            if (layer instanceof RenderLayer<?, ?> renderLayer) {
                @SuppressWarnings("unchecked")
                RenderLayer<T, M> typedLayer = (RenderLayer<T, M>) renderLayer;
                renderer.addLayer(typedLayer);
            }
        } catch (Exception ignored) {
        }
    }
}
