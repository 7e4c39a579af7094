// Stand-in for Minecraft 1.21.1's ItemStack: an item, a count and data components; saves as a tag.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public int getDamageValue() {
        Integer damage = get(DataComponents.DAMAGE);
        return damage == null ? 0 : damage;
    }

    /** Wears the item down; it breaks, and is used up, at its maximum damage. */
    public void hurtAndBreak(int amount, net.minecraft.world.entity.LivingEntity owner, net.minecraft.world.entity.EquipmentSlot slot) {
        // Unlike Minecraft, there is no Unbreaking reduction, no exemption for creative players,
        // and no broken-item callback or sound. On breaking, the stack only shrinks by one and
        // keeps its damage value.
        if (getItem().getMaxDamage() <= 0 || owner.level().isClientSide()) {
            return;
        }
        int damage = getDamageValue() + amount;
        set(DataComponents.DAMAGE, damage);
        if (damage >= getItem().getMaxDamage()) {
            shrink(1);
        }
    }

    /**
     * Always the item's default here, since no component can override it as the game's max stack
     * size component can.
     */
    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return tag.contains(getItem());
    }

    public UseAnim getUseAnimation() {
        return getItem().getUseAnimation(this);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : getItem().getName(this);
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return isSameItem(a, b) && a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Tag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // An empty stack is written here as the air id with count 0, where Minecraft's save throws
        // on an empty stack.
        tag.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
        tag.putInt("count", getCount());
        if (!components.isEmpty()) {
            CompoundTag saved = new CompoundTag();
            components.forEach((type, value) -> saved.put(type.name(), ((DataComponentType) type).write(value)));
            tag.put("components", saved);
        }
        return tag;
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        if (tag.isEmpty()) {
            return EMPTY;
        }
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(tag.getString("id")));
        if (item == null) {
            return EMPTY;
        }
        ItemStack stack = new ItemStack(item, tag.contains("count", Tag.TAG_ANY_NUMERIC) ? tag.getInt("count") : 1);
        CompoundTag saved = tag.getCompound("components");
        for (String name : saved.getAllKeys()) {
            DataComponentType<?> type = DataComponents.BY_NAME.get(name);
            if (type != null) {
                stack.components.put(type, type.read(saved.get(name)));
            }
        }
        return stack;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
