// Stand-in for the Accessories mod's EntitySlotLoader: which accessory slots each entity type has.
package io.wispforest.accessories.data;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public final class EntitySlotLoader {
    private static final Map<EntityType<?>, Map<String, Integer>> SLOTS = new HashMap<>();

    /** Stand-in only: gives every entity of a type a slot of this size (Accessories reads these from data packs). */
    public static void addSlot(EntityType<?> type, String name, int size) {
        SLOTS.computeIfAbsent(type, t -> new LinkedHashMap<>()).put(name, size);
    }

    /** Slot name to slot size; empty for an entity without accessory slots. */
    public static Map<String, Integer> getEntitySlots(LivingEntity entity) {
        return SLOTS.getOrDefault(entity.getType(), Map.of());
    }
}
