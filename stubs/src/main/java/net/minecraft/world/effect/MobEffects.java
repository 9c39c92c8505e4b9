// Stand-in for Minecraft 1.21.11's MobEffects: only the members this mod calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> SPEED = register("speed");
    public static final Holder<MobEffect> SLOWNESS = register("slowness");
    public static final Holder<MobEffect> JUMP_BOOST = register("jump_boost");
    public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance");
    public static final Holder<MobEffect> WEAKNESS = register("weakness");
    public static final Holder<MobEffect> LEVITATION = register("levitation");
    public static final Holder<MobEffect> SLOW_FALLING = register("slow_falling");
    public static final Holder<MobEffect> DOLPHINS_GRACE = register("dolphins_grace");
    public static final Holder<MobEffect> DARKNESS = register("darkness");

    /**
     * These are direct holders, not entries of Minecraft's mob effect registry.
     */
    private static Holder<MobEffect> register(String name) { return Holder.direct(new MobEffect("effect.minecraft." + name)); }
}
