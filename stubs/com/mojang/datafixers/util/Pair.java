// Stand-in for DataFixerUpper's Pair: only the members this project calls.
package com.mojang.datafixers.util;

/** An immutable pair of two values, either may be null. */
public final class Pair<F, S> {
    private final F first;
    private final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <F, S> Pair<F, S> of(F first, S second) {
        return new Pair<>(first, second);
    }
}
