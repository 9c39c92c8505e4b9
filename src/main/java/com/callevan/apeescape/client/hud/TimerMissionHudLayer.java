package com.callevan.apeescape.client.hud;

import com.callevan.apeescape.Config;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;

/**
 * HUD layer that displays an active capture_before_timer mission in a bottom-right panel.
 * Shows the first active one among the first 3 missions with remaining time and progress.
 * Styled with an accent left border.
 */
public final class TimerMissionHudLayer {
    private TimerMissionHudLayer() {}

    private static final Identifier CLOCK_ICON = Identifier.fromNamespaceAndPath("apeescape", "textures/gui/icons/clock.png");
    private static final int ICON_SIZE = 14;
    private static final int PAD_H = 8;
    private static final int PAD_V = 4;
    private static final int GAP = 4; // space between icon and text
    private static final int LEFT_BORDER = 1;
    
    // Colors
    private static final int BG_COLOR = 0xE0000000; // Dark translucent background
    private static final int BORDER_COLOR = 0xFF4488DD; // Blue accent border
    private static final int TEXT_COLOR = 0xFFFFFFFF; // White text

    // Cached mission data from server sync
    private static CompoundTag cachedMissionTag = null;

    public static void setCachedMissionTag(CompoundTag tag) {
        cachedMissionTag = (tag != null) ? tag.copy() : null;
    }

    public static CompoundTag getCachedMissionTag() {
        return cachedMissionTag;
    }

    public static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;
        if (mc.screen != null) return; // don't draw over GUI

        // Don't show if no cached data
        if (cachedMissionTag == null) return;

        ListTag list = cachedMissionTag.getListOrEmpty("missions");
        if (list.isEmpty()) return;

        // Find the first active capture_before_timer mission
        for (int i = 0; i < list.size() && i < 3; i++) {
            CompoundTag t = list.getCompoundOrEmpty(i);
            if (t.isEmpty()) continue;

            String kind = t.getStringOr("progressType", "");
            if (!"capture_before_timer".equals(kind)) continue;

            // Check if timer started
            long start = cachedMissionTag.getLongOr("timerStart_" + i, 0L);
            if (start <= 0L) continue;

            int durTicks = t.getIntOr("progressTimerDurationTicks", 0);
            if (durTicks <= 0) continue;

            // Check if timer is still active (remaining > 0), computing it from game time if not synced
            long remainTicks = cachedMissionTag.getLongOr("timerRemaining_" + i, 0L);
            if (remainTicks <= 0 && mc.level != null) {
                long now = mc.level.getGameTime();
                long rawEnd = start + durTicks;
                remainTicks = Math.max(0L, rawEnd - now);
            }
            if (remainTicks <= 0L) continue;

            int capturesInTimer = cachedMissionTag.getIntOr("capturesInTimer_" + i, 0);
            int capturesNeeded = t.getIntOr("progressTarget", 1);

            // Format time as M:SS
            int totalSeconds = (int) (remainTicks / 20L);
            int minutes = totalSeconds / 60;
            int seconds = totalSeconds % 60;
            String timeStr = String.format("%d:%02d", minutes, seconds);
            String progressStr = capturesInTimer + "/" + capturesNeeded;

            // Calculate dimensions - icon on left, text stacked on right
            int timeWidth = mc.font.width(timeStr);
            int progressWidth = mc.font.width(progressStr);
            int maxTextWidth = Math.max(timeWidth, progressWidth);

            int panelWidth = LEFT_BORDER + PAD_H + ICON_SIZE + GAP + maxTextWidth + PAD_H;
            int panelHeight = PAD_V + mc.font.lineHeight * 2 + 2 + PAD_V; // two lines: time on top, progress below

            // Position in bottom-right corner using config offsets
            int screenWidth = mc.getWindow().getGuiScaledWidth();
            int screenHeight = mc.getWindow().getGuiScaledHeight();
            int x = screenWidth - Config.TIMER_MISSION_OFFSET_RIGHT.getAsInt() - panelWidth;
            int panelY = screenHeight - Config.TIMER_MISSION_OFFSET_BOTTOM.getAsInt() - panelHeight;

            // Draw panel background and left accent border
            g.fill(x, panelY, x + panelWidth, panelY + panelHeight, BG_COLOR);
            g.fill(x, panelY, x + LEFT_BORDER, panelY + panelHeight, BORDER_COLOR);

            // Draw icon on the left
            int iconX = x + LEFT_BORDER + PAD_H;
            int iconY = panelY + (panelHeight - ICON_SIZE) / 2;
            g.blit(RenderPipelines.GUI_TEXTURED, CLOCK_ICON, iconX, iconY, 0f, 0f, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE, 0xFFFFFFFF);

            // Draw text stacked on the right of the icon
            int textX = iconX + ICON_SIZE + GAP;
            int textY = panelY + (panelHeight - (mc.font.lineHeight + 2 + mc.font.lineHeight)) / 2;
            g.drawString(mc.font, timeStr, textX, textY, TEXT_COLOR, true);
            g.drawString(mc.font, progressStr, textX, textY + mc.font.lineHeight + 2, TEXT_COLOR, true);

            return;
        }
    }
}
