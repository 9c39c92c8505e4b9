// Stand-in for Minecraft 1.21.11's Component: only the members this mod calls.
package net.minecraft.network.chat;

public interface Component {
    /** Literal text, or the translation key with its arguments in brackets; then the appended siblings. */
    String getString();
    MutableComponent copy();

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }
    static MutableComponent empty() { return literal(""); }
}
