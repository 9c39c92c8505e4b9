// Stand-in for Minecraft 1.21.11's LootContextParams: only the members this mod calls.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.util.context.ContextKey;
import net.minecraft.world.phys.Vec3;

public class LootContextParams {
    public static final ContextKey<Vec3> ORIGIN = ContextKey.vanilla("origin");
}
