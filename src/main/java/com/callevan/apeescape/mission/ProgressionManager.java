package com.callevan.apeescape.mission;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Hooks for level-up / mission unlock.
 * getBossOptionsForCurrentStep returns empty.
 */
public final class ProgressionManager {

    private ProgressionManager() {}

    /** Every third level grants a pending Pipo Circuit; level 15 marks the Pipotron entry unread. */
    public static void onLevelUp(ServerPlayer player, int newLevel) {
        if (newLevel > 0 && newLevel % 3 == 0) {
            ProtagonistLevel.addPendingPipoCircuit(player);
        }
        if (newLevel == 15) {
            ProtagonistLevel.setPipotronEntryUnread(player);
        }
    }

    /** No-op. */
    public static void ensureMilestoneChoice(ServerPlayer player) {
    }

    /** Always empty. */
    public static List<String> getBossOptionsForCurrentStep(ServerPlayer player) {
        return List.of();
    }

    /** No-op. */
    public static void onBossMissionCompleted(ServerPlayer player, String bossColor) {
    }

    /** No-op. */
    public static void writeToTag(ServerPlayer player, CompoundTag out) {
    }
}
