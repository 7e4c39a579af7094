// Stand-in for Minecraft 1.21.1's DataComponents: the component kinds this project reads or writes.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.CustomData;

/**
 * Kinds live in BY_NAME rather than a game registry, and damage takes negative values, which
 * Minecraft's codec rejects.
 */
public final class DataComponents {
    public static final Map<String, DataComponentType<?>> BY_NAME = new LinkedHashMap<>();
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("minecraft:custom_data",
            CustomData::copyTag, tag -> CustomData.of((CompoundTag) tag));
    public static final DataComponentType<CustomData> BLOCK_ENTITY_DATA = register("minecraft:block_entity_data",
            CustomData::copyTag, tag -> CustomData.of((CompoundTag) tag));
    public static final DataComponentType<Integer> DAMAGE = register("minecraft:damage",
            net.minecraft.nbt.IntTag::valueOf, tag -> ((net.minecraft.nbt.NumericTag) tag).getAsInt());
    public static final DataComponentType<Component> CUSTOM_NAME = register("minecraft:custom_name",
            name -> StringTag.valueOf(Component.Serializer.toJson(name, RegistryAccess.EMPTY)),
            tag -> Component.Serializer.fromJson(tag.getAsString(), RegistryAccess.EMPTY));

    private static <T> DataComponentType<T> register(String name, Function<T, Tag> writer, Function<Tag, T> reader) {
        DataComponentType<T> type = new DataComponentType<>(name, writer, reader);
        BY_NAME.put(name, type);
        return type;
    }
}
