// Stand-in for NeoForge's CommonHooks: modifyLoot, which the stand-in LootTable calls after each roll as NeoForge's does.
package net.neoforged.neoforge.common;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;

public final class CommonHooks {
    /** The global loot modifiers in force (NeoForge's LootModifierManager); the stand-in host fills it. */
    public static final List<IGlobalLootModifier> LOOT_MODIFIERS = new ArrayList<>();

    private CommonHooks() {}

    public static ObjectArrayList<ItemStack> modifyLoot(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        for (IGlobalLootModifier modifier : LOOT_MODIFIERS) generatedLoot = modifier.apply(generatedLoot, context);
        return generatedLoot;
    }
}
