// Stand-in for NeoForge's ModConfigSpec: only the members this mod calls. Values hold their default until set.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

/**
 * Holds the spec and value trees that the Builder fills in. Nothing loads or saves a file, so each
 * value reads its default until set() is called.
 */
public class ModConfigSpec {
    private final Config spec, values;

    private ModConfigSpec(Config spec, Config values) {
        this.spec = spec;
        this.values = values;
    }

    /** The tree of {@link ConfigValue}s by path, beside {@link #getSpec()}. */
    public UnmodifiableConfig getValues() {
        return values;
    }

    /** The tree of {@link ValueSpec}s by path, as the configuration screen walks it. */
    public UnmodifiableConfig getSpec() {
        return spec;
    }

    public static class Builder {
        private final Config spec = Config.inMemory(), values = Config.inMemory();
        private final List<String> path = new ArrayList<>();
        private String comment, translation;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder translation(String key) {
            this.translation = key;
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            // Unlike NeoForge, where a comment or translation key given before push describes the
            // pushed section, this stub drops them.
            comment = translation = null;
            return this;
        }

        public Builder pop() {
            path.removeLast();
            return this;
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            List<String> p = new ArrayList<>(path);
            p.add(name);
            ValueSpec vs = new ValueSpec(defaultValue, comment, translation, new Range<>(Integer.class, min, max));
            spec.set(p, vs);
            comment = translation = null;
            IntValue value = new IntValue(vs);
            values.set(p, value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(spec, values);
        }
    }

    public static class ValueSpec {
        private final Object defaultValue;
        private final String comment, translationKey;
        private final Range<?> range;

        ValueSpec(Object defaultValue, String comment, String translationKey, Range<?> range) {
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.translationKey = translationKey;
            this.range = range;
        }

        public Object getDefault() {
            return defaultValue;
        }

        public String getComment() {
            return comment;
        }

        public String getTranslationKey() {
            return translationKey;
        }

        @SuppressWarnings("unchecked")
        public <V extends Comparable<? super V>> Range<V> getRange() {
            return (Range<V>) range;
        }
    }

    public static class Range<V extends Comparable<? super V>> {
        private final Class<V> clazz;
        private final V min, max;

        Range(Class<V> clazz, V min, V max) {
            this.clazz = clazz;
            this.min = min;
            this.max = max;
        }

        public Class<V> getClazz() {
            return clazz;
        }

        public V getMin() {
            return min;
        }

        public V getMax() {
            return max;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final ValueSpec spec;
        private T value;

        ConfigValue(ValueSpec spec) {
            this.spec = spec;
        }

        public ValueSpec getSpec() {
            return spec;
        }

        @SuppressWarnings("unchecked")
        public T getDefault() {
            return (T) spec.getDefault();
        }

        @Override
        public T get() {
            // NeoForge throws here before the config is loaded; this stub returns the default
            // instead.
            return value != null ? value : getDefault();
        }

        public void set(T value) {
            this.value = value;
        }
    }

    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        IntValue(ValueSpec spec) {
            super(spec);
        }

        @Override
        public int getAsInt() {
            return get();
        }
    }
}
