// Stand-in for NeoForge 21.1's ModConfigSpec: values that hold, set, clamp, load and save.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Stand-in only: ties the spec to its file and loads what the file already holds. */
    public void bind(Path file) {
        this.file = file;
        if (!Files.exists(file)) {
            return;
        }
        try {
            Map<String, String> read = new LinkedHashMap<>();
            for (String line : Files.readAllLines(file)) {
                int eq = line.indexOf('=');
                if (eq > 0 && !line.startsWith("#")) {
                    read.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
            for (ConfigValue<?> value : values) {
                String text = read.get(value.path);
                if (text != null) {
                    value.setText(text.startsWith("\"") ? text.substring(1, text.length() - 1) : text);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void save() {
        if (file == null) {
            return;
        }
        StringBuilder out = new StringBuilder();
        for (ConfigValue<?> value : values) {
            Object v = value.get();
            out.append(value.path).append(" = ")
                    .append(v instanceof String || v instanceof Enum<?> ? "\"" + v + "\"" : v).append('\n');
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * The key is ignored here; NeoForge gives it to the next value defined.
         */
        public Builder translation(String key) {
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(name, defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(name, defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(name, defaultValue, min, max));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) {
            return add(new EnumValue<>(name, defaultValue));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(new ArrayList<>(values));
        }
    }

    public static class ConfigValue<T> implements java.util.function.Supplier<T> {
        private final String path;
        private final T defaultValue;
        private final Function<String, T> parser;
        private T value;

        ConfigValue(String path, T defaultValue, Function<String, T> parser) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.parser = parser;
            this.value = defaultValue;
        }

        @Override
        public T get() {
            // Returns the default before any load here, where NeoForge throws
            // IllegalStateException.
            return value;
        }

        public T getDefault() {
            return defaultValue;
        }

        /** Out-of-range or unreadable values fall back to the default, as a corrected config does. */
        public void set(T newValue) {
            // NeoForge's set stores the value without a range check, and its load moves an
            // out-of-range number to the nearest bound rather than to the default.
            this.value = newValue != null && accepts(newValue) ? newValue : defaultValue;
        }

        boolean accepts(T candidate) {
            return true;
        }

        void setText(String text) {
            T parsed;
            try {
                parsed = parser.apply(text);
            } catch (RuntimeException e) {
                parsed = null;
            }
            set(parsed);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue, Boolean::valueOf);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue, Integer::valueOf);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean accepts(Integer candidate) {
            return candidate >= min && candidate <= max;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(String path, double defaultValue, double min, double max) {
            super(path, defaultValue, Double::valueOf);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean accepts(Double candidate) {
            return candidate >= min && candidate <= max;
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(String path, E defaultValue) {
            super(path, defaultValue, s -> Enum.valueOf(defaultValue.getDeclaringClass(), s));
        }
    }
}
