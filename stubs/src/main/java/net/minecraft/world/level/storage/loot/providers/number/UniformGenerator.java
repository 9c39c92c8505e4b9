// Stand-in for Minecraft 1.21.11's UniformGenerator: a uniform roll between min and max (inclusive for ints).
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.world.level.storage.loot.LootContext;

public record UniformGenerator(NumberProvider min, NumberProvider max) implements NumberProvider {
    public static UniformGenerator between(float min, float max) { return new UniformGenerator(ConstantValue.exactly(min), ConstantValue.exactly(max)); }

    @Override public float getFloat(LootContext ctx) {
        float lo = min.getFloat(ctx), hi = max.getFloat(ctx);
        return lo >= hi ? lo : ctx.getRandom().nextFloat() * (hi - lo) + lo;
    }
    @Override public int getInt(LootContext ctx) {
        int lo = min.getInt(ctx), hi = max.getInt(ctx);
        return lo >= hi ? lo : ctx.getRandom().nextInt(hi - lo + 1) + lo;
    }
}
