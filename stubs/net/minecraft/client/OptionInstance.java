// Stand-in for Minecraft 1.21.1's OptionInstance: one option's current value.
package net.minecraft.client;

public class OptionInstance<T> {
    private T value;

    public OptionInstance(T initialValue) {
        this.value = initialValue;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
