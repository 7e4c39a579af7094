// Stand-in for DataFixerUpper's DataResult: only the members this project calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/** Either a value or an error message (no partial results). */
public final class DataResult<R> {
    /**
     * Unlike DataFixerUpper's DataResult, no Lifecycle is kept beside the value or the message, so
     * a result carries nothing but one of the two.
     */
    private final R value;
    private final Supplier<String> message;

    private DataResult(R value, Supplier<String> message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    public boolean isSuccess() {
        return message == null;
    }

    public boolean isError() {
        return message != null;
    }

    public Optional<R> result() {
        return isSuccess() ? Optional.ofNullable(value) : Optional.empty();
    }

    /** @throws IllegalStateException carrying the error message */
    public R getOrThrow() {
        if (isError()) {
            throw new IllegalStateException(message.get());
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        return isSuccess() ? success(function.apply(value)) : (DataResult<T>) this;
    }

    @SuppressWarnings("unchecked")
    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
        return isSuccess() ? function.apply(value) : (DataResult<T>) this;
    }

    @Override
    public String toString() {
        return isSuccess() ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + message.get() + "']";
    }
}
