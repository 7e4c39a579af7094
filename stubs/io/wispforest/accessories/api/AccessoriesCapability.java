// Stand-in for the Accessories mod's AccessoriesCapability: an entity's accessory containers, one per slot name.
package io.wispforest.accessories.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import io.wispforest.accessories.data.EntitySlotLoader;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;

public final class AccessoriesCapability {
    private static final Map<LivingEntity, AccessoriesCapability> BY_ENTITY = new WeakHashMap<>();
    private final Holder holder = new Holder();
    private final Map<String, SlotContainer> containers = new LinkedHashMap<>();

    private AccessoriesCapability(Map<String, Integer> slots) {
        slots.forEach((name, size) -> containers.put(name, new SlotContainer(size)));
    }

    /** Null for an entity without accessory slots; otherwise built on first use and kept with the entity. */
    @Nullable
    public static AccessoriesCapability get(LivingEntity entity) {
        Map<String, Integer> slots = EntitySlotLoader.getEntitySlots(entity);
        return slots.isEmpty() ? null : BY_ENTITY.computeIfAbsent(entity, e -> new AccessoriesCapability(slots));
    }

    public Holder getHolder() {
        return holder;
    }

    public Map<String, SlotContainer> getContainers() {
        return containers;
    }

    public static final class Holder {
        public boolean cosmeticsShown = true;

        public boolean cosmeticsShown() {
            return cosmeticsShown;
        }
    }

    /** The stacks of one slot name, the cosmetic stacks beside them, and whether each index is drawn. */
    public static final class SlotContainer {
        private final SimpleContainer accessories;
        private final SimpleContainer cosmeticAccessories;
        private final List<Boolean> renderOptions;

        private SlotContainer(int size) {
            accessories = new SimpleContainer(size);
            cosmeticAccessories = new SimpleContainer(size);
            renderOptions = new ArrayList<>(Collections.nCopies(size, true));
        }

        public SimpleContainer getAccessories() {
            return accessories;
        }

        public SimpleContainer getCosmeticAccessories() {
            return cosmeticAccessories;
        }

        public List<Boolean> renderOptions() {
            return renderOptions;
        }
    }
}
