// Stand-in for the Curios mod's CuriosApi: slot types, which entities use them, and each entity's curio stacks, saved with it.
package top.theillusivec4.curios.api;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;
import net.neoforged.neoforge.items.ItemStackHandler;

public final class CuriosApi {
    private static final Map<String, SlotType> SLOTS = new LinkedHashMap<>();
    private static final Map<EntityType<?>, List<String>> ENTITY_SLOTS = new HashMap<>();
    private static final Map<Item, List<String>> ITEM_SLOTS = new HashMap<>();
    /** Stand-in only: where Curios keeps an entity's curios, saved with the entity (Curios.install registers it). */
    public static final AttachmentType<CuriosInventory> INVENTORY =
            AttachmentType.builder(holder -> new CuriosInventory((LivingEntity) holder)).serialize(new InventorySerializer()).build();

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

    /** Present only for entities whose type has slots; built on first use and saved with the entity. */
    public static Optional<CuriosInventory> getCuriosInventory(LivingEntity entity) {
        return ENTITY_SLOTS.containsKey(entity.getType()) ? Optional.of(entity.getData(INVENTORY)) : Optional.empty();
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
        // The level is ignored here, while Curios uses it to pick client or server slot data.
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

        private CuriosInventory(LivingEntity entity) {
            for (String id : ENTITY_SLOTS.getOrDefault(entity.getType(), List.of())) {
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

    /** Saves each slot type's stacks and cosmetic stacks under its identifier. */
    private static final class InventorySerializer implements IAttachmentSerializer<CompoundTag, CuriosInventory> {
        @Override
        public CuriosInventory read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider provider) {
            CuriosInventory inventory = new CuriosInventory((LivingEntity) holder);
            inventory.curios.forEach((id, handler) -> {
                handler.stacks.deserializeNBT(provider, tag.getCompound(id).getCompound("Stacks"));
                handler.cosmeticStacks.deserializeNBT(provider, tag.getCompound(id).getCompound("Cosmetics"));
            });
            return inventory;
        }

        @Override
        public CompoundTag write(CuriosInventory inventory, HolderLookup.Provider provider) {
            CompoundTag tag = new CompoundTag();
            inventory.curios.forEach((id, handler) -> {
                CompoundTag slot = new CompoundTag();
                slot.put("Stacks", handler.stacks.serializeNBT(provider));
                slot.put("Cosmetics", handler.cosmeticStacks.serializeNBT(provider));
                tag.put(id, slot);
            });
            return tag;
        }
    }
}
