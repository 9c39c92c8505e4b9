/*
 * Holds one capture notice in static fields. showCapture stores the name, builds the icon path and
 * stamps the start time, and render, called each frame, derives the box's x position from the time
 * elapsed since then. shownSinceMs of 0 means there is nothing to show, and render resets it to 0
 * once the slide-in, stay and slide-out time has passed. A new showCapture call replaces the
 * current notice and restarts its timing.
 */
package com.callevan.apeescape.client.hud;

import com.callevan.apeescape.Config;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/**
 * Left-side toast: the captured monkey's icon and name slide in from the left edge, stay, then slide out.
 * Shown when the server reports a capture (MonkeyCapturePayload).
 */
public final class MonkeyCaptureOverlay {

    private static final int BOX_W = 80;
    private static final int BOX_H = 32;
    private static final int ICON_SIZE = 24;
    private static final int BG_COLOR = 0x80000000;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    /**
     * Durations are in seconds: each slide takes 0.35 s and the box stays for 2 s, 2.7 s in total.
     */
    private static final float SLIDE_DURATION = 0.35f;
    private static final float STAY_DURATION = 2.0f;

    private static long shownSinceMs = 0;
    private static String monkeyName = "";
    private static Identifier iconTexture;

    private MonkeyCaptureOverlay() {
    }

    public static void showCapture(String name, String iconColor) {
        monkeyName = name;
        // iconColor picks the texture file textures/gui/icons/<iconColor>.png in the apeescape
        // namespace.
        iconTexture = Identifier.fromNamespaceAndPath("apeescape", "textures/gui/icons/" + iconColor + ".png");
        shownSinceMs = System.currentTimeMillis();
    }

    public static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (shownSinceMs == 0 || mc.player == null || mc.options.hideGui) return;

        float elapsed = (System.currentTimeMillis() - shownSinceMs) / 1000.0f;
        if (elapsed > SLIDE_DURATION + STAY_DURATION + SLIDE_DURATION) {
            shownSinceMs = 0;
            return;
        }

        float t;
        if (elapsed < SLIDE_DURATION) {
            t = elapsed / SLIDE_DURATION;
            // Smoothstep easing makes t go from 0 to 1 with zero speed at both ends. For example,
            // at 0.175 s the raw t is 0.5, and easing leaves it at 0.5.
            t = t * t * (3 - 2 * t);
        } else if (elapsed > SLIDE_DURATION + STAY_DURATION) {
            float u = Math.min(1f, (elapsed - (SLIDE_DURATION + STAY_DURATION)) / SLIDE_DURATION);
            t = 1f - (u * u * (3 - 2 * u));
        } else {
            t = 1f;
        }

        int endX = Config.MONKEY_CAPTURE_OFFSET_LEFT.getAsInt();
        // At t = 1 the box's left edge sits at the configured offset. At t = 0 it moves left by
        // endX + BOX_W, so its right edge sits at x 0, just off screen. For example, with endX 10
        // and t 0.5, x = 10 - 0.5 × 90 = -35.
        int x = (int) (endX - (1f - t) * (endX + BOX_W));
        int y = mc.getWindow().getGuiScaledHeight() / 2 - BOX_H / 2 + Config.MONKEY_CAPTURE_OFFSET_CENTER_Y.getAsInt();

        g.fill(x, y, x + BOX_W, y + BOX_H, BG_COLOR);
        int iconX = x + 4;
        int iconY = y + 4;
        g.blit(RenderPipelines.GUI_TEXTURED, iconTexture, iconX, iconY, 0.0F, 0.0F, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE, -1);
        g.drawString(mc.font, monkeyName, iconX + ICON_SIZE + 8, y + BOX_H / 2 - mc.font.lineHeight / 2, TEXT_COLOR, true);
    }
}
