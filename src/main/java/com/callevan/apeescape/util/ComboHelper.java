package com.callevan.apeescape.util;

import com.callevan.apeescape.mission.MissionManager;
import com.callevan.apeescape.network.ComboSyncPayload;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

/**
 * Consecutive capture combo per player. Persisted in player NBT; syncs to
 * client.
 */
public final class ComboHelper {

    private static final String NBT_COMBO = "apeescape_combo";
    private static final String NBT_LAST_CAPTURE_TICK = "apeescape_combo_last_tick";

    /** 60 seconds in ticks (20 ticks/sec). */
    public static final int COMBO_DECAY_TICKS = 20 * 60;

    private static final int MAX_COMBO = 25;

    /** Speed duration in ticks (short refresh). */
    private static final int SWIFTNESS_DURATION_TICKS = 40;

    private ComboHelper() {}

    public static int getCombo(Player player) {
        return player.getPersistentData().getIntOr(NBT_COMBO, 0);
    }

    public static long getLastCaptureTick(Player player) {
        return player.getPersistentData().getLongOr(NBT_LAST_CAPTURE_TICK, 0L);
    }

    /**
     * Add one hit to the combo (call on successful capture). Caps at MAX_COMBO.
     * Refreshes decay timer and Speed effect. Sends synced packet to client.
     */
    public static void addCapture(ServerPlayer player) {
        if (player.level().isClientSide()) return;
        long currentTick = player.level().getGameTime();
        int current = getCombo(player);
        // At 25 the combo stays at 25, but each capture still restarts the decay timer.
        int next = Math.min(MAX_COMBO, current + 1);
        player.getPersistentData().putInt(NBT_COMBO, next);
        // Must be written before syncing, because the decay tick sent to the client is derived
        // from it.
        player.getPersistentData().putLong(NBT_LAST_CAPTURE_TICK, currentTick);
        applySwiftnessFromCombo(player, next);
        syncToClient(player, next);
        MissionManager.syncMissionTagToClient(player);
    }

    /**
     * Reset combo to 0 and clear Speed effect.
     */
    public static void resetCombo(ServerPlayer player) {
        if (player.level().isClientSide()) return;
        int was = getCombo(player);
        // Skips the NBT write, effect check and packets when there is nothing to reset.
        if (was == 0) return;
        player.getPersistentData().putInt(NBT_COMBO, 0);
        removeSwiftnessFromCombo(player);
        syncToClient(player, 0);
        MissionManager.syncMissionTagToClient(player);
    }

    /**
     * Call once per server tick (or when checking). Resets combo if 60s since last capture.
     */
    public static void tickDecay(ServerPlayer player) {
        if (player.level().isClientSide()) return;
        int combo = getCombo(player);
        if (combo == 0) return;
        long lastTick = getLastCaptureTick(player);
        long currentTick = player.level().getGameTime();
        // Example: a capture at tick 5000 resets at tick 6200 or later. If the last-capture tag is
        // missing, it reads as 0, so a nonzero combo resets once game time reaches 1200.
        if (currentTick - lastTick >= COMBO_DECAY_TICKS) {
            resetCombo(player);
        }
    }

    /**
     * Applies short Speed effect based on combo: 3–5 = I, 6–9 = II, 10+ = III.
     */
    public static void applySwiftnessFromCombo(ServerPlayer player, int stacks) {
        if (stacks < 3) {
            removeSwiftnessFromCombo(player);
            return;
        }
        int amplifier;
        if (stacks >= 10) {
            amplifier = 2; // III
        } else if (stacks >= 6) {
            amplifier = 1; // II
        } else {
            amplifier = 0; // I (3..5)
        }
        // Created non-ambient so removeSwiftnessFromCombo can recognise it. It lasts 40 ticks (2
        // s) from the latest capture, not for the whole combo.
        player.addEffect(new MobEffectInstance(MobEffects.SPEED, SWIFTNESS_DURATION_TICKS, amplifier, false, true, true));
    }

    private static void removeSwiftnessFromCombo(ServerPlayer player) {
        MobEffectInstance speed = player.getEffect(MobEffects.SPEED);
        // Only removes Speed that could have come from the combo: non-ambient, level III or lower,
        // and 40 ticks or less left. Ambient, stronger or longer Speed from other sources is kept.
        if (speed != null && !speed.isAmbient() && speed.getAmplifier() <= 2
                && speed.getDuration() <= SWIFTNESS_DURATION_TICKS) {
            player.removeEffect(MobEffects.SPEED);
        }
    }

    /**
     * Returns the absolute game time (ticks) when the combo will decay, or 0 if no combo.
     */
    public static long getDecayAtTick(Player player) {
        int combo = getCombo(player);
        // The client receives 0 as the decay tick whenever the combo is 0.
        if (combo == 0) return 0L;
        long last = getLastCaptureTick(player);
        return last + COMBO_DECAY_TICKS;
    }

    private static void syncToClient(ServerPlayer player, int combo) {
        long decayAtTick = getDecayAtTick(player);
        player.connection.send(new ComboSyncPayload(combo, decayAtTick));
    }

    /**
     * Syncs combo value to client so HUD can display it.
     */
    public static void syncComboToClient(ServerPlayer player) {
        if (player.level().isClientSide()) return;
        int combo = getCombo(player);
        syncToClient(player, combo);
    }
}
