package com.callevan.apeescape.client.hud;

import com.callevan.apeescape.Config;
import com.callevan.apeescape.client.screen.MissionPage;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Inventory;

/**
 * Bottom-right toast: "Mission Complete!" slides in when a mission requirement becomes met.
 * Uses the cached mission tag and only renders while no screen is open. Shown once per completable state
 * (tracked via per-mission bitmask so we only show for newly completable missions).
 */
public final class MissionCompletedOverlay {

    private static final int PAD_H = 12;
    private static final int PAD_V = 6;
    private static final int LEFT_BORDER = 2;
    private static final int BG_COLOR = 0xE0000000;
    private static final int BORDER_COLOR = 0xFF44DD88;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final float TEXT_SCALE = 0.85f;
    private static final int LINE_GAP = 2;
    private static final float SLIDE_DURATION = 0.35f;
    private static final float STAY_DURATION = 2.0f;

    private static long completableSinceMs = 0;
    private static String missionDesc = "";
    /** Once we've played the toast for the current completable state, don't show again until the state changes. */
    private static boolean alreadyShownForCurrentState = false;
    /** Bitmask of slots (0..31) that were completable the last time mission state changed. Used to show toast only for missions that become completable after a change. */
    private static int lastCompletableSlotsMask = -1;
    /** Set when we detect a transition; bitmask of slots that are newly completable so we show that mission's description. */
    private static int newlyCompletableSlotsMask = 0;

    private MissionCompletedOverlay() {
    }

    private static int completableSlotsMask(CompoundTag cachedTag, Inventory inv) {
        int mask = 0;
        for (MissionPage.DisplayRow row : MissionPage.getAllMissionsWithSlots(cachedTag)) {
            if (row == null || row.slotIndex < 0 || row.slotIndex >= 32) continue;
            if (MissionPage.canCompleteMission(row.mission, cachedTag, inv, row.slotIndex))
                mask |= (1 << row.slotIndex);
        }
        return mask;
    }

    /** @param preferMask if non-zero, prefer a completable mission among these slots (non-boss first); otherwise any completable mission, non-boss first. */
    private static String pickCompletableMissionDesc(CompoundTag cachedTag, Inventory inv, int preferMask) {
        if (preferMask != 0) {
            for (MissionPage.DisplayRow row : MissionPage.getAllMissionsWithSlots(cachedTag)) {
                if (row == null || MissionPage.isBossMission(row.mission)) continue;
                if (((preferMask >> row.slotIndex) & 1) == 0) continue;
                if (MissionPage.canCompleteMission(row.mission, cachedTag, inv, row.slotIndex))
                    return row.mission.getStringOr("desc", "Mission Complete");
            }
            for (MissionPage.DisplayRow row : MissionPage.getAllMissionsWithSlots(cachedTag)) {
                if (row == null) continue;
                if (((preferMask >> row.slotIndex) & 1) == 0) continue;
                if (MissionPage.canCompleteMission(row.mission, cachedTag, inv, row.slotIndex))
                    return row.mission.getStringOr("desc", "Mission Complete");
            }
        }
        for (MissionPage.DisplayRow row : MissionPage.getAllMissionsWithSlots(cachedTag)) {
            if (row == null) continue;
            if (MissionPage.isBossMission(row.mission)) continue;
            if (MissionPage.canCompleteMission(row.mission, cachedTag, inv, row.slotIndex))
                return row.mission.getStringOr("desc", "Mission Complete");
        }
        for (MissionPage.DisplayRow row : MissionPage.getAllMissionsWithSlots(cachedTag)) {
            if (row == null) continue;
            if (MissionPage.canCompleteMission(row.mission, cachedTag, inv, row.slotIndex))
                return row.mission.getStringOr("desc", "Mission Complete");
        }
        return "";
    }

    public static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;
        if (mc.screen != null) return;

        CompoundTag cachedTag = TimerMissionHudLayer.getCachedMissionTag();
        if (cachedTag == null) return;

        Inventory inv = mc.player.getInventory();
        int mask = completableSlotsMask(cachedTag, inv);
        if (mask != lastCompletableSlotsMask) {
            int prev = lastCompletableSlotsMask >= 0 ? lastCompletableSlotsMask : 0;
            newlyCompletableSlotsMask = mask & ~prev;
            lastCompletableSlotsMask = mask;
            alreadyShownForCurrentState = false;
            completableSinceMs = 0;
            missionDesc = "";
        }

        if (mask == 0) {
            completableSinceMs = 0;
            missionDesc = "";
            return;
        }

        String completedMissionDesc = pickCompletableMissionDesc(cachedTag, inv, newlyCompletableSlotsMask);

        // Already shown for this completable state — stay hidden until the completable set changes
        if (alreadyShownForCurrentState) return;

        long nowMs = System.currentTimeMillis();
        if (completableSinceMs == 0) {
            completableSinceMs = nowMs;
            missionDesc = completedMissionDesc.isEmpty() ? "Mission Complete!" : completedMissionDesc;
        }

        float elapsed = (nowMs - completableSinceMs) / 1000.0f;
        // After entrance + stay + exit, hide permanently for this state
        if (elapsed > SLIDE_DURATION + STAY_DURATION + SLIDE_DURATION) {
            completableSinceMs = 0;
            missionDesc = "";
            alreadyShownForCurrentState = true;
            return;
        }

        String title = "Mission Complete!";
        String subtitle = missionDesc;
        int lineHeight = (int) (mc.font.lineHeight * TEXT_SCALE);
        int textW = (int) Math.max(mc.font.width(title) * TEXT_SCALE, mc.font.width(subtitle) * TEXT_SCALE);
        int textH = lineHeight * 2 + LINE_GAP;
        int boxW = LEFT_BORDER + PAD_H + textW + PAD_H;
        int boxH = PAD_V + textH + PAD_V;

        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();

        // Leave room for one box height plus a gap above the configured bottom offset
        int marginBottom = Config.TIMER_MISSION_OFFSET_BOTTOM.getAsInt() + boxH + 12;
        int targetX = screenW - Config.TIMER_MISSION_OFFSET_RIGHT.getAsInt() - boxW;
        int y = screenH - marginBottom - boxH;

        float t;
        if (elapsed < SLIDE_DURATION) {
            t = elapsed / SLIDE_DURATION;
            t = t * t * (3 - 2 * t);
        } else if (elapsed > SLIDE_DURATION + STAY_DURATION) {
            float u = (elapsed - (SLIDE_DURATION + STAY_DURATION)) / SLIDE_DURATION;
            u = Math.min(1f, u);
            t = 1f - (u * u * (3 - 2 * u));
        } else {
            t = 1f;
        }
        int x = (int) (targetX + (1f - t) * (screenW - targetX));

        g.fill(x, y, x + boxW, y + boxH, BG_COLOR);
        g.fill(x, y, x + LEFT_BORDER, y + boxH, BORDER_COLOR);

        int textBaseX = x + LEFT_BORDER + PAD_H;
        int textBaseY = y + (boxH - textH) / 2;
        g.pose().pushMatrix();
        g.pose().translate(textBaseX, textBaseY);
        g.pose().scale(TEXT_SCALE, TEXT_SCALE);
        g.drawString(mc.font, title, 0, 0, TEXT_COLOR, true);
        g.drawString(mc.font, subtitle, 0, (int) ((lineHeight + LINE_GAP) / TEXT_SCALE), TEXT_COLOR, true);
        g.pose().popMatrix();
    }
}
