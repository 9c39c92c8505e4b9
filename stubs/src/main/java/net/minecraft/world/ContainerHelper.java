// Stand-in for Minecraft 1.21.11's ContainerHelper: saves and loads a list of stacks as an "Items" list of slot and stack.
package net.minecraft.world;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ContainerHelper {
    /**
     * Entries nest the stack under "item" beside an int Slot, unlike Minecraft, which writes the
     * stack's own fields beside an unsigned byte Slot.
     */
    private static final Codec<Map<Integer, ItemStack>> ITEMS_CODEC = Codec.of(items -> {
        JsonArray array = new JsonArray();
        items.forEach((slot, stack) -> {
            JsonObject o = new JsonObject();
            o.addProperty("Slot", slot);
            o.add("item", ItemStack.CODEC.encode(stack));
            array.add(o);
        });
        return array;
    }, json -> {
        Map<Integer, ItemStack> items = new TreeMap<>();
        json.getAsJsonArray().forEach(e -> items.put(e.getAsJsonObject().get("Slot").getAsInt(), ItemStack.CODEC.decode(e.getAsJsonObject().get("item"))));
        return items;
    });

    public static void saveAllItems(ValueOutput output, NonNullList<ItemStack> items) {
        Map<Integer, ItemStack> saved = new TreeMap<>();
        for (int i = 0; i < items.size(); i++) if (!items.get(i).isEmpty()) saved.put(i, items.get(i));
        output.store("Items", ITEMS_CODEC, saved);
    }
    public static void loadAllItems(ValueInput input, NonNullList<ItemStack> items) {
        input.read("Items", ITEMS_CODEC).ifPresent(saved -> saved.forEach((slot, stack) -> {
            if (slot >= 0 && slot < items.size()) items.set(slot, stack);
        }));
    }
}
