// Stand-in for Minecraft 1.21.11's ComponentSerialization: only the members this mod calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class ComponentSerialization {
    /** Writes the component tree: contents, translation arguments, formats and siblings. */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> TRUSTED_STREAM_CODEC =
            StreamCodec.of(ComponentSerialization::write, ComponentSerialization::read);

    private static void write(RegistryFriendlyByteBuf buf, Component component) {
        MutableComponent c = component instanceof MutableComponent m ? m : component.copy();
        // The wire format is this stub's own: a translatable flag, key or text, arguments, format
        // ordinals and siblings; Minecraft sends the component through its codec with full style,
        // and the registries in the buffer go unused here.
        buf.writeBoolean(c.key != null).writeUtf(c.key != null ? c.key : c.text).writeVarInt(c.args.length);
        for (Object arg : c.args) {
            buf.writeBoolean(arg instanceof Component);
            if (arg instanceof Component a) write(buf, a); else buf.writeUtf(String.valueOf(arg));
        }
        buf.writeVarInt(c.formats.size());
        c.formats.forEach(f -> buf.writeVarInt(f.ordinal()));
        buf.writeVarInt(c.siblings.size());
        c.siblings.forEach(s -> write(buf, s));
    }

    private static Component read(RegistryFriendlyByteBuf buf) {
        boolean translatable = buf.readBoolean();
        String s = buf.readUtf();
        Object[] args = new Object[buf.readVarInt()];
        for (int i = 0; i < args.length; i++) args[i] = buf.readBoolean() ? read(buf) : buf.readUtf();
        MutableComponent c = translatable ? Component.translatable(s, args) : Component.literal(s);
        for (int n = buf.readVarInt(); n > 0; n--) c.withStyle(ChatFormatting.values()[buf.readVarInt()]);
        for (int n = buf.readVarInt(); n > 0; n--) c.append(read(buf));
        return c;
    }
}
