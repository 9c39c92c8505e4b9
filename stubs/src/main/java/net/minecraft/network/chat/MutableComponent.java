// Stand-in for Minecraft 1.21.11's MutableComponent: literal or translatable contents, style formats and siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component {
    final String text, key;
    final Object[] args;
    final List<ChatFormatting> formats = new ArrayList<>();
    final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }

    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }
    /**
     * Formats are only appended in order, so the same formats applied twice or in another order
     * make unequal components, unlike Minecraft, where they merge into one Style.
     */
    public MutableComponent withStyle(ChatFormatting... formats) { this.formats.addAll(Arrays.asList(formats)); return this; }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(key == null ? text : key);
        if (key != null && args.length > 0)
            sb.append(Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : String.valueOf(a)).collect(Collectors.joining(", ", "[", "]")));
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }
    @Override public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, args.clone());
        c.formats.addAll(formats);
        siblings.forEach(s -> c.siblings.add(s.copy()));
        return c;
    }
    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent m && java.util.Objects.equals(text, m.text) && java.util.Objects.equals(key, m.key)
                && Arrays.equals(args, m.args) && formats.equals(m.formats) && siblings.equals(m.siblings);
    }
    @Override public int hashCode() { return getString().hashCode(); }
    @Override public String toString() { return getString(); }
}
