// Stand-in for Minecraft 1.21.11's Registry: only the members this mod calls.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();
    Optional<Holder.Reference<T>> get(Identifier id);
    Optional<Holder.Reference<T>> get(ResourceKey<T> key);
    T getValue(Identifier id);
    Identifier getKey(T value);
    Optional<ResourceKey<T>> getResourceKey(T value);
    boolean containsKey(Identifier id);
    Holder<T> wrapAsHolder(T value);
    HolderSet.Named<T> getOrThrow(TagKey<T> tag);
    default Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
        return get(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key));
    }

    /** Adds an entry (the registry is a {@link MappedRegistry}). */
    @SuppressWarnings("unchecked")
    static <T> T register(Registry<? super T> registry, Identifier id, T value) {
        // Casts to MappedRegistry, where Minecraft casts to any writable registry, so a registry
        // of another class fails here with a ClassCastException.
        MappedRegistry<Object> r = (MappedRegistry<Object>) registry;
        r.register(ResourceKey.create(r.key(), id), value);
        return value;
    }
}
