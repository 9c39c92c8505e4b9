// Stand-in for Minecraft 1.21.11's MobEffectInstance: only the members this mod calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    public static final int INFINITE_DURATION = -1;
    private final Holder<MobEffect> effect;
    private int duration, amplifier;

    /** The ambient/visible/icon flags only change how Minecraft shows the effect, so they are not kept. */
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) { this(effect, duration, amplifier, ambient, visible, visible); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }

    public Holder<MobEffect> getEffect() { return effect; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }

    /** Takes the other's amplifier and duration when it is stronger, or as strong and longer; true when changed. */
    public boolean update(MobEffectInstance other) {
        boolean longer = other.duration == INFINITE_DURATION ? duration != INFINITE_DURATION : duration != INFINITE_DURATION && other.duration > duration;
        if (other.amplifier < amplifier || other.amplifier == amplifier && !longer) return false;
        amplifier = other.amplifier;
        duration = other.duration;
        return true;
    }

    /** Counts one tick down; false once it has run out. */
    public boolean tick() { return duration == INFINITE_DURATION || --duration > 0; }
}
