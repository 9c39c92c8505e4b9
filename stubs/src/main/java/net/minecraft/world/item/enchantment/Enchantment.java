// Stand-in for Minecraft 1.21.11's Enchantment: the definition fields the host reads from the data JSON.
package net.minecraft.world.item.enchantment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

/** supportedItems: item ids, or one "#tag" id, as written in the JSON. */
public record Enchantment(Component description, List<String> supportedItems, int maxLevel) {
    public static final Codec<Enchantment> DIRECT_CODEC = Codec.of(e -> {
        throw new UnsupportedOperationException("Enchantments are only read from data");
    }, json -> {
        JsonObject o = json.getAsJsonObject();
        JsonElement d = o.get("description"), s = o.get("supported_items");
        Component description = d.isJsonPrimitive() ? Component.literal(d.getAsString())
                : d.getAsJsonObject().has("translate") ? Component.translatable(d.getAsJsonObject().get("translate").getAsString())
                : Component.literal(d.getAsJsonObject().get("text").getAsString());
        List<String> items = new ArrayList<>();
        if (s.isJsonArray()) s.getAsJsonArray().forEach(e -> items.add(e.getAsString())); else items.add(s.getAsString());
        return new Enchantment(description, List.copyOf(items), o.get("max_level").getAsInt());
    });
}
