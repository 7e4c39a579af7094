// Stand-in for Minecraft 1.21.1's DataComponentType: a named component kind and how it saves.
package net.minecraft.core.component;

import java.util.function.Function;

import net.minecraft.nbt.Tag;

/**
 * Unlike Minecraft's, a kind here saves through plain tag functions rather than codecs.
 */
public final class DataComponentType<T> {
    private final String name;
    private final Function<T, Tag> writer;
    private final Function<Tag, T> reader;

    public DataComponentType(String name, Function<T, Tag> writer, Function<Tag, T> reader) {
        this.name = name;
        this.writer = writer;
        this.reader = reader;
    }

    public String name() {
        return name;
    }

    public Tag write(T value) {
        return writer.apply(value);
    }

    public T read(Tag tag) {
        return reader.apply(tag);
    }

    @Override
    public String toString() {
        return name;
    }
}
