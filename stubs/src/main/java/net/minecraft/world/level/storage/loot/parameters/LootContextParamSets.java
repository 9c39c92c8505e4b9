// Stand-in for Minecraft 1.21.11's LootContextParamSets: only the members this mod (and block drops) use.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;
import net.minecraft.util.context.ContextKeySet;

public class LootContextParamSets {
    public static final ContextKeySet CHEST = new ContextKeySet(Set.of(LootContextParams.ORIGIN)), BLOCK = new ContextKeySet(Set.of(LootContextParams.ORIGIN));
}
