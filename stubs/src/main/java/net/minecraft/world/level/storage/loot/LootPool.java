// Stand-in for Minecraft 1.21.11's LootPool: when its conditions pass, rolls (rolls + bonus rolls) times an equally weighted entry.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public record LootPool(List<LootItem> entries, List<LootItemCondition> conditions, NumberProvider rolls, NumberProvider bonusRolls) {
    public static Builder lootPool() { return new Builder(); }

    public void addRandomItems(Consumer<ItemStack> out, LootContext ctx) {
        if (entries.isEmpty() || !conditions.stream().allMatch(c -> c.test(ctx))) return;
        // Bonus rolls are ignored; Minecraft adds bonus rolls scaled by luck.
        int n = rolls.getInt(ctx);
        // Entries are picked uniformly here; Minecraft picks by entry weight and quality.
        for (int i = 0; i < n; i++) out.accept(entries.get(ctx.getRandom().nextInt(entries.size())).createItemStack(ctx));
    }

    public static class Builder {
        private final List<LootItem> entries = new ArrayList<>();
        private final List<LootItemCondition> conditions = new ArrayList<>();
        private NumberProvider rolls = ConstantValue.exactly(1), bonusRolls = ConstantValue.exactly(0);

        public Builder setRolls(NumberProvider rolls) { this.rolls = rolls; return this; }
        public Builder setBonusRolls(NumberProvider bonusRolls) { this.bonusRolls = bonusRolls; return this; }
        public Builder when(LootItemCondition.Builder condition) { conditions.add(condition.build()); return this; }
        public Builder add(LootItem.Builder entry) { entries.add(entry.build()); return this; }
        public LootPool build() { return new LootPool(List.copyOf(entries), List.copyOf(conditions), rolls, bonusRolls); }
    }
}
