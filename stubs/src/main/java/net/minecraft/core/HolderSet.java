// Stand-in for Minecraft 1.21.11's HolderSet: only the members this mod calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    List<Holder<T>> contents();
    @Override default Iterator<Holder<T>> iterator() { return contents().iterator(); }

    /** The entries of a registry in a tag. */
    record Named<T>(TagKey<T> key, List<Holder<T>> contents) implements HolderSet<T> {}
}
