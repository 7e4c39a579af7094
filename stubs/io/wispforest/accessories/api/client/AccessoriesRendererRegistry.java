// Stand-in for the Accessories mod's AccessoriesRendererRegistry: the renderer registered for each item.
package io.wispforest.accessories.api.client;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class AccessoriesRendererRegistry {
    private static final Map<Item, AccessoryRenderer> RENDERERS = new HashMap<>();

    public static void registerRenderer(Item item, AccessoryRenderer renderer) {
        RENDERERS.put(item, renderer);
    }

    /** Null when nothing is registered for the stack's item. */
    @Nullable
    public static AccessoryRenderer getRenderer(ItemStack stack) {
        return RENDERERS.get(stack.getItem());
    }
}
