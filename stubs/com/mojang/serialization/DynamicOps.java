// Stand-in for DataFixerUpper's DynamicOps: only the members this project's codecs need.
package com.mojang.serialization;

import java.util.stream.Stream;

/** Builds and reads values of one serialized form {@code T} (NBT, JSON, ...). */
public interface DynamicOps<T> {
    T createString(String value);

    DataResult<String> getStringValue(T input);

    T createList(Stream<T> values);

    DataResult<Stream<T>> getStream(T input);
}
