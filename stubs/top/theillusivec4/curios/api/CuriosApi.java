// Stand-in for the Curios mod's CuriosApi: slot types, which entities use them, and each entity's curio stacks.
package top.theillusivec4.curios.api;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.ItemStackHandler;

public final class CuriosApi {
    private static final Map<String, SlotType> SLOTS = new LinkedHashMap<>();
    private static final Map<EntityType<?>, List<String>> ENTITY_SLOTS = new HashMap<>();
    private static final Map<LivingEntity, CuriosInventory> INVENTORIES = new WeakHashMap<>();
    private static final Map<Item, List<String>> ITEM_SLOTS = new HashMap<>();

    /** Stand-in only: declares a slot type (Curios reads these from data packs). */
    public static SlotType registerSlot(String identifier, int size, boolean visible, boolean hasCosmetic, @Nullable ResourceLocation icon) {
        SlotType type = new SlotType(identifier, size, visible, hasCosmetic, icon);
        SLOTS.put(identifier, type);
        return type;
    }

    /** Stand-in only: gives every entity of a type these slots, in this order. */
    public static void addEntitySlots(EntityType<?> type, String... identifiers) {
        ENTITY_SLOTS.put(type, List.of(identifiers));
    }

    /** Stand-in only: the slots an item fits (Curios reads these from item tags). */
    public static void addItemSlots(Item item, String... identifiers) {
        ITEM_SLOTS.put(item, List.of(identifiers));
    }

    /** Present only for entities whose type has slots; built on first use and kept with the entity. */
    public static Optional<CuriosInventory> getCuriosInventory(LivingEntity entity) {
        List<String> ids = ENTITY_SLOTS.get(entity.getType());
        if (ids == null) {
            return Optional.empty();
        }
        return Optional.of(INVENTORIES.computeIfAbsent(entity, e -> new CuriosInventory(ids)));
    }

    /** The slots of this entity that the stack may go into. */
    public static Map<String, SlotType> getItemStackSlots(ItemStack stack, LivingEntity entity) {
        Map<String, SlotType> fits = new LinkedHashMap<>();
        for (String id : ENTITY_SLOTS.getOrDefault(entity.getType(), List.of())) {
            if (fits(stack, id)) {
                fits.put(id, SLOTS.get(id));
            }
        }
        return fits;
    }

    private static boolean fits(ItemStack stack, String identifier) {
        return ITEM_SLOTS.getOrDefault(stack.getItem(), List.of()).contains(identifier);
    }

    public static Optional<SlotType> getSlot(String identifier, Level level) {
        return Optional.ofNullable(SLOTS.get(identifier));
    }

    public record SlotType(String identifier, int size, boolean visible, boolean hasCosmetic, @Nullable ResourceLocation icon) {
        public ResourceLocation getIcon() {
            return icon;
        }
    }

    /** One entity's curios: a stacks handler per slot type. */
    public static final class CuriosInventory {
        private final Map<String, StacksHandler> curios = new LinkedHashMap<>();

        private CuriosInventory(List<String> ids) {
            for (String id : ids) {
                SlotType type = SLOTS.get(id);
                if (type != null) {
                    curios.put(id, new StacksHandler(type));
                }
            }
        }

        public Map<String, StacksHandler> getCurios() {
            return curios;
        }
    }

    /** The stacks of one slot type, with a parallel set of cosmetic stacks. */
    public static final class StacksHandler {
        private final SlotType type;
        private final ItemStackHandler stacks;
        private final ItemStackHandler cosmeticStacks;

        private StacksHandler(SlotType type) {
            this.type = type;
            this.stacks = handler();
            this.cosmeticStacks = handler();
        }

        private ItemStackHandler handler() {
            return new ItemStackHandler(type.size()) {
                @Override
                public boolean isItemValid(int slot, ItemStack stack) {
                    return fits(stack, type.identifier());
                }
            };
        }

        public ItemStackHandler getStacks() {
            return stacks;
        }

        public ItemStackHandler getCosmeticStacks() {
            return cosmeticStacks;
        }

        public boolean isVisible() {
            return type.visible();
        }

        public boolean hasCosmetic() {
            return type.hasCosmetic();
        }
    }
}
