// Stand-in for DataFixerUpper's DynamicOps: only the members this project's codecs need.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.Map;
import java.util.stream.Stream;

/** Builds and reads values of one serialized form {@code T} (NBT, JSON, ...). */
public interface DynamicOps<T> {
    T createNumeric(Number number);

    DataResult<Number> getNumberValue(T input);

    T createString(String value);

    DataResult<String> getStringValue(T input);

    T createList(Stream<T> values);

    DataResult<Stream<T>> getStream(T input);

    /** Keys are values made by {@link #createString}. */
    T createMap(Map<T, T> map);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    default T createByte(byte value) {
        return createNumeric(value);
    }

    default T createShort(short value) {
        return createNumeric(value);
    }

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }

    default T createBoolean(boolean value) {
        return createByte((byte) (value ? 1 : 0));
    }

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    /** The value stored under {@code key} in the map {@code input}. */
    default DataResult<T> get(T input, String key) {
        return getMapValues(input).flatMap(entries -> entries
                .filter(e -> getStringValue(e.getFirst()).result().filter(key::equals).isPresent())
                .findFirst().map(e -> DataResult.success(e.getSecond()))
                .orElseGet(() -> DataResult.error(() -> "No key " + key + " in " + input)));
    }
}
