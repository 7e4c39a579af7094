/*
 * Reaches the Accessories mod through reflection on the client, for two jobs: attaching render
 * layers to living entity renderers, and listing the accessory stacks that
 * AccessoriesFallbackRenderLayer must draw. Each entry point requires the config switch and the
 * loaded mod; the two layer methods also require a HumanoidModel. A layer is added only when
 * hasLayer finds no instance of its class already in the renderer's list, so repeated calls on one
 * renderer add at most one of each. Reflective failures become null, an empty list, or no layer,
 * instead of exceptions.
 */
package com.renratec.slimpatch.compat.accessories.client;

import com.renratec.slimpatch.Config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

public final class AccessoriesRenderCompat {
    private static final String MOD_ID = "accessories";
    private static final String ACCESSORIES_LAYER_CLASS = "io.wispforest.accessories.client.AccessoriesRenderLayer";
    private static final String ACCESSORIES_CAPABILITY_CLASS = "io.wispforest.accessories.api.AccessoriesCapability";
    private static final String ACCESSORIES_CONFIG_CLASS = "io.wispforest.accessories.Accessories";
    private static final String ACCESSORIES_RENDERER_REGISTRY_CLASS = "io.wispforest.accessories.api.client.AccessoriesRendererRegistry";
    private static final String EMPTY_RENDERER_CLASS = "io.wispforest.accessories.api.client.EmptyRenderer";

    private AccessoriesRenderCompat() {
    }

    /**
     * Builds the Accessories layer through its public constructor that takes a RenderLayerParent,
     * passing this renderer. If the class, the constructor or the instance type does not fit,
     * nothing is added.
     */
    public static <T extends LivingEntity, M extends EntityModel<T>> void tryAddAccessoriesLayer(LivingEntityRenderer<T, M> renderer) {
        if (!Config.ENABLE_ACCESSORIES_COMPATIBILITY.get() || !ModList.get().isLoaded(MOD_ID) || !(renderer.getModel() instanceof HumanoidModel)) {
            return;
        }

        try {
            Class<?> layerClass = Class.forName(ACCESSORIES_LAYER_CLASS);
            if (hasLayer(renderer, layerClass)) {
                return;
            }
            Constructor<?> constructor = layerClass.getConstructor(RenderLayerParent.class);
            Object layer = constructor.newInstance(renderer);
            if (layer instanceof RenderLayer<?, ?> renderLayer) {
                // The cast is unchecked because the layer is created reflectively; the constructor
                // argument is what ties it to this renderer.
                @SuppressWarnings("unchecked")
                RenderLayer<T, M> typedLayer = (RenderLayer<T, M>) renderLayer;
                renderer.addLayer(typedLayer);
            }
        } catch (Exception ignored) {
            // Accessories no está presente o la API cambió. Mantener el render vanilla.
        }
    }

    public static <T extends LivingEntity, M extends EntityModel<T>> void tryAddAccessoriesFallbackLayer(LivingEntityRenderer<T, M> renderer) {
        if (!Config.ENABLE_ACCESSORIES_COMPATIBILITY.get() || !ModList.get().isLoaded(MOD_ID) || !(renderer.getModel() instanceof HumanoidModel)) {
            return;
        }

        // hasLayer uses isInstance, so an instance of a subclass of the fallback layer already
        // present also counts.
        if (hasLayer(renderer, AccessoriesFallbackRenderLayer.class)) {
            return;
        }

        AccessoriesFallbackRenderLayer<T, M> layer = new AccessoriesFallbackRenderLayer<>(renderer);
        renderer.addLayer(layer);
    }

    /**
     * Returns one entry per slot index that meets three conditions: it has a stack to show, its
     * render option allows drawing, and the stack's registered renderer is exactly EmptyRenderer.
     * A failed lookup of the capability or containers yields an empty list.
     */
    public static List<FallbackRenderData> getFallbackRenderData(LivingEntity entity) {
        if (!Config.ENABLE_ACCESSORIES_COMPATIBILITY.get() || !ModList.get().isLoaded(MOD_ID) || entity == null) {
            return List.of();
        }

        Object capability = invokeStatic(ACCESSORIES_CAPABILITY_CLASS, "get", new Class<?>[] { LivingEntity.class }, entity);
        if (capability == null) {
            return List.of();
        }

        Object capabilityHolder = invoke(capability, "getHolder");
        Object capabilityContainers = invoke(capability, "getContainers");
        // Cosmetic stacks replace the real ones only when the entity's holder shows cosmetics and
        // the client option is on. A null holder or a non-Boolean result counts as off.
        boolean showCosmetics = capabilityHolder != null && Boolean.TRUE.equals(invoke(capabilityHolder, "cosmeticsShown"));
        boolean showCosmeticStacks = false;
        Object configuration = invokeStatic(ACCESSORIES_CONFIG_CLASS, "config", new Class<?>[0]);
        if (configuration != null) {
            Object clientOptions = invoke(configuration, "clientOptions");
            if (clientOptions != null) {
                showCosmeticStacks = Boolean.TRUE.equals(invoke(clientOptions, "showCosmeticAccessories"));
            }
        }

        if (!(capabilityContainers instanceof Map<?, ?> containerMap)) {
            return List.of();
        }

        List<FallbackRenderData> result = new ArrayList<>();
        for (Map.Entry<?, ?> entry : containerMap.entrySet()) {
            // The string form of the map key is the slot name that the fallback layer matches, for
            // example "hat".
            String slotName = String.valueOf(entry.getKey());
            Object container = entry.getValue();
            Object containerState = invoke(container, "getAccessories");
            Object cosmeticState = invoke(container, "getCosmeticAccessories");
            Object renderOptions = invoke(container, "renderOptions");
            // The slot count comes from the real accessories container, and the cosmetic container
            // is read at the same indices. If a cosmetic read fails, it yields EMPTY and the real
            // stack is used.
            int size = getContainerSize(containerState);
            for (int i = 0; i < size; i++) {
                ItemStack baseStack = getContainerStack(containerState, i);
                ItemStack cosmeticStack = getContainerStack(cosmeticState, i);
                // Example: with both flags on and a cosmetic in index 0, the cosmetic is shown. If
                // either flag is off, or the cosmetic slot is empty, the real stack at index 0 is
                // used.
                boolean useCosmetic = showCosmeticStacks && showCosmetics && !cosmeticStack.isEmpty();
                ItemStack displayStack = useCosmetic ? cosmeticStack : baseStack;
                boolean shouldRender = readRenderOption(renderOptions, i);

                if (displayStack.isEmpty() || !shouldRender) {
                    continue;
                }

                Object renderer = invokeStatic(ACCESSORIES_RENDERER_REGISTRY_CLASS, "getRenderer", new Class<?>[] { ItemStack.class }, displayStack);
                // The class name is compared exactly, so subclasses of EmptyRenderer and all other
                // renderers are left to Accessories. A null renderer is skipped.
                if (renderer == null || !EMPTY_RENDERER_CLASS.equals(renderer.getClass().getName())) {
                    continue;
                }

                // The stack is copied so the returned list does not share the container's stack
                // object.
                result.add(new FallbackRenderData(slotName, i, displayStack.copy(), useCosmetic));
            }
        }

        return result;
    }

    private static int getContainerSize(Object containerState) {
        Object size = invoke(containerState, "getContainerSize");
        // Any non-Integer result, including null from a failed call, gives 0, so the caller's loop
        // does not run.
        return size instanceof Integer value ? value : 0;
    }

    private static ItemStack getContainerStack(Object containerState, int index) {
        Object stack = invoke(containerState, "getItem", new Class<?>[] { int.class }, index);
        return stack instanceof ItemStack itemStack ? itemStack : ItemStack.EMPTY;
    }

    /**
     * A missing option defaults to showing: a non-List, an index past the end or a non-Boolean
     * entry all return true. Example: options [true, false] give false for index 1 and true for
     * index 2.
     */
    private static boolean readRenderOption(Object renderOptions, int index) {
        if (!(renderOptions instanceof List<?> options) || index >= options.size()) {
            return true;
        }

        Object option = options.get(index);
        return !(option instanceof Boolean value) || value;
    }

    /**
     * Resolves a public method on the target's runtime class. It returns null for a null target or
     * any failure, so a chain of calls on a null result simply ends in null.
     */
    private static Object invoke(Object target, String methodName, Class<?>[] parameterTypes, Object... args) {
        if (target == null) {
            return null;
        }

        try {
            Method method = target.getClass().getMethod(methodName, parameterTypes);
            return method.invoke(target, args);
        } catch (Exception ignored) {
            return null;
        }
    }

    private static Object invoke(Object target, String methodName) {
        return invoke(target, methodName, new Class<?>[0]);
    }

    private static Object invokeStatic(String className, String methodName, Class<?>[] parameterTypes, Object... args) {
        try {
            Class<?> targetClass = Class.forName(className);
            Method method = targetClass.getMethod(methodName, parameterTypes);
            return method.invoke(null, args);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Walks up from the renderer's runtime class to the first class that declares a field named
     * "layers", and that field alone decides. A non-List value, denied access, or no such field
     * anywhere in the chain returns false.
     */
    private static boolean hasLayer(LivingEntityRenderer<?, ?> renderer, Class<?> layerClass) {
        Class<?> current = renderer.getClass();
        while (current != null) {
            try {
                Field layersField = current.getDeclaredField("layers");
                layersField.setAccessible(true);
                Object value = layersField.get(renderer);
                if (!(value instanceof List<?> layers)) {
                    return false;
                }
                for (Object layer : layers) {
                    if (layer != null && layerClass.isInstance(layer)) {
                        return true;
                    }
                }
                return false;
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            } catch (IllegalAccessException ignored) {
                return false;
            }
        }
        return false;
    }

    /**
     * One entry to draw: the slot name, the index within that slot, a copy of the stack, and
     * whether it came from the cosmetic container.
     */
    public record FallbackRenderData(String slotName, int slotIndex, ItemStack stack, boolean cosmetic) {
    }
}
