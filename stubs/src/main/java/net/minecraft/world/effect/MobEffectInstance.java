// Stand-in for Minecraft 1.21.11's MobEffectInstance: only the members this mod calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    public static final int INFINITE_DURATION = -1;
    private final Holder<MobEffect> effect;
    private int duration, amplifier;
    private boolean ambient;

    /** The visible/icon flags only change how Minecraft shows the effect, so they are not kept. */
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
    }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) { this(effect, duration, amplifier, ambient, visible, visible); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }

    public Holder<MobEffect> getEffect() { return effect; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    public boolean isAmbient() { return ambient; }

    /** Takes the other's amplifier, duration and ambient flag when it is stronger, or as strong and longer; true when changed. */
    public boolean update(MobEffectInstance other) {
        boolean longer = other.duration == INFINITE_DURATION ? duration != INFINITE_DURATION : duration != INFINITE_DURATION && other.duration > duration;
        // A weaker but longer effect is dropped here; Minecraft keeps it hidden and resumes it
        // later.
        if (other.amplifier < amplifier || other.amplifier == amplifier && !longer) return false;
        amplifier = other.amplifier;
        duration = other.duration;
        ambient = other.ambient;
        return true;
    }

    /** Counts one tick down; false once it has run out. */
    public boolean tick() { return duration == INFINITE_DURATION || --duration > 0; }
}
