// Stand-in for NeoForge's ModConfigSpec: a tree of typed config values with defaults, loaded by path; ranges clamp.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;

/**
 * Builder calls collect config values under paths joined with dots from the current push and pop
 * stack, and build freezes them into a spec. load then hands each value its raw entry by path: a
 * missing entry gives the default, any other goes through that value's corrector. get throws until
 * load has run.
 */
public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    @Override
    public void load(Map<String, ?> raw) {
        for (ConfigValue<?> value : values) {
            value.load(raw.get(value.getPath()));
        }
        loaded = true;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /** Comments only document the config file, which this stand-in does not write. */
        public Builder comment(String... lines) {
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.removeLast();
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(pathOf(name), defaultValue));
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            @SuppressWarnings("unchecked")
            Function<Object, T> corrector = raw -> defaultValue.getClass().isInstance(raw) ? (T) raw : defaultValue;
            return add(new ConfigValue<>(pathOf(name), defaultValue, corrector));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(pathOf(name), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(pathOf(name), defaultValue, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            List<? extends T> fallback = List.copyOf(defaultValue);
            @SuppressWarnings("unchecked")
            Function<Object, List<? extends T>> corrector = raw -> raw instanceof List<?> list
                    && list.stream().allMatch(elementValidator) ? List.copyOf((List<? extends T>) list) : fallback;
            return add(new ConfigValue<>(pathOf(name), fallback, corrector));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }

        private String pathOf(String name) {
            return path.isEmpty() ? name : String.join(".", path) + "." + name;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T defaultValue;
        private final Function<Object, T> corrector;
        private T value;
        private boolean loaded;

        ConfigValue(String path, T defaultValue, Function<Object, T> corrector) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.corrector = corrector;
        }

        void load(Object raw) {
            value = raw == null ? defaultValue : corrector.apply(raw);
            loaded = true;
        }

        @Override
        public T get() {
            if (!loaded) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            }
            return value;
        }

        String getPath() {
            return path;
        }

        /** Stores a new value, corrected (clamped or defaulted) like a loaded one. */
        public void set(T newValue) {
            // Unlike NeoForge, whose set stores the value unchecked and fails without a loaded
            // config, this one corrects it and works before load, though get still throws until
            // load runs.
            value = corrector.apply(newValue);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue, raw -> raw instanceof Boolean b ? b : defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue, raw -> raw instanceof Number n
                    ? (int) Math.max(min, Math.min(max, n.longValue())) : defaultValue);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double defaultValue, double min, double max) {
            super(path, defaultValue, raw -> raw instanceof Number n && !Double.isNaN(n.doubleValue())
                    ? Math.max(min, Math.min(max, n.doubleValue())) : defaultValue);
        }
    }
}
