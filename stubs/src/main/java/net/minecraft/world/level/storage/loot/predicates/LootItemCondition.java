// Stand-in for Minecraft 1.21.11's LootItemCondition: a test of the loot context; DIRECT_CODEC reads the random-chance condition.
package net.minecraft.world.level.storage.loot.predicates;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import net.minecraft.world.level.storage.loot.LootContext;

public interface LootItemCondition extends java.util.function.Predicate<LootContext> {
    Codec<LootItemCondition> DIRECT_CODEC = Codec.of(c -> {
        JsonObject o = new JsonObject();
        o.addProperty("condition", "minecraft:random_chance");
        o.addProperty("chance", ((LootItemRandomChanceCondition) c).chance());
        return o;
    }, json -> {
        JsonObject o = json.getAsJsonObject();
        String type = o.get("condition").getAsString();
        // Only random-chance conditions are read; Minecraft's codec dispatches to every registered
        // condition type.
        if (!type.equals("minecraft:random_chance") && !type.equals("random_chance")) throw new IllegalArgumentException("Unknown loot condition " + type);
        return new LootItemRandomChanceCondition(o.get("chance").getAsFloat());
    });

    @FunctionalInterface
    interface Builder { LootItemCondition build(); }
}
