/*
 * Draws a combo counter near the bottom-right corner: a label texture followed by one or two digit
 * textures. setCombo writes the shared static count and decay tick, and render reads them on every
 * frame. Counts above 99 are shown as 99. During the last 60 ticks before decay, the counter
 * blinks on wall-clock time.
 */
package com.callevan.apeescape.client.hud;

import com.callevan.apeescape.Config;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public final class ComboOverlay {
    private static final Identifier COMBO_TEXTURE = Identifier.fromNamespaceAndPath("apeescape", "textures/gui/combo.png");

    private static final String DIGITS_PATH = "textures/gui/digits/";

    /**
     * Builds a path on each call, so digit 7 becomes apeescape:textures/gui/digits/7.png. render
     * only passes 0–9, because tens and units come from a value of at most 99.
     */
    private static Identifier digitTexture(int digit) {
        return Identifier.fromNamespaceAndPath("apeescape", DIGITS_PATH + digit + ".png");
    }

    private static final int IMAGE_WIDTH  = 64;
    private static final int IMAGE_HEIGHT = 19;
    private static final int DIGIT_WIDTH  = 12;
    private static final int DIGIT_HEIGHT = 19;
    private static final int DIGIT_GAP    = 2;

    /**
     * This is shared between setCombo and render, and zero hides the overlay.
     */
    private static int  clientCombo = 0;
    /**
     * Game tick at which the combo decays, where 0 means unknown and disables blinking.
     */
    private static long clientDecayAtTick = 0L;

    private static final int FLASH_THRESHOLD_TICKS = 60;
    private static final int DISPLAY_MAX_STACKS    = 99;

    private ComboOverlay() {}

    /**
     * A negative combo clamps to 0, which hides the overlay. A decay tick of zero or less is
     * normalized to 0.
     */
    public static void setCombo(int combo, long decayAtTick) {
        clientCombo     = Math.max(0, combo);
        clientDecayAtTick = (decayAtTick <= 0) ? 0 : decayAtTick;
    }

    public static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;
        // The counter is also hidden while any screen is open.
        if (mc.screen != null) return;
        if (clientCombo <= 0) return;

        long currentTick = mc.level != null ? mc.level.getGameTime() : 0L;
        // Suppose decay is at 1000 and the game time is 950. Then 50 ticks are left, which is
        // within 60, so the counter blinks. Once the decay tick has passed, ticksLeft goes
        // negative and the counter shows steadily.
        long ticksLeft   = clientDecayAtTick > 0 ? clientDecayAtTick - currentTick : 0L;
        boolean inFlashZone = ticksLeft > 0 && ticksLeft <= FLASH_THRESHOLD_TICKS;
        if (inFlashZone) {
            // ~400 ms on, ~400 ms off.
            boolean offPhase = (System.currentTimeMillis() / 400) % 2 == 0;
            if (offPhase) return;
        }

        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();

        // For example, 150 clamps to 99, giving tens 9 and units 9. A count of 7 gives tens 0, and
        // only the units digit is drawn.
        int displayStacks = Math.min(clientCombo, DISPLAY_MAX_STACKS);
        int tens = displayStacks / 10;
        int units = displayStacks % 10;

        int gap     = 4;
        // With two digits the width is 12*2+2 = 26, so totalW = 64+4+26 = 94.
        int digitsW = displayStacks >= 10 ? DIGIT_WIDTH * 2 + DIGIT_GAP : DIGIT_WIDTH;
        int totalW  = IMAGE_WIDTH + gap + digitsW;

        // The right edge of the whole group sits COMBO_OFFSET_RIGHT from the screen edge.
        // COMBO_OFFSET_BOTTOM measures to the top of the 19-px row, so an offset of 40 leaves the
        // row's bottom 21 px above the screen bottom.
        int x = screenW - totalW - Config.COMBO_OFFSET_RIGHT.getAsInt();
        int y = screenH - Config.COMBO_OFFSET_BOTTOM.getAsInt();

        // Combo label
        g.blit(RenderPipelines.GUI_TEXTURED, COMBO_TEXTURE,
                x, y, 0, 0, IMAGE_WIDTH, IMAGE_HEIGHT, IMAGE_WIDTH, IMAGE_HEIGHT);

        int digitX = x + IMAGE_WIDTH + gap;
        // The tens digit is drawn only for 10 or more, and it pushes the units digit 14 px right.
        if (displayStacks >= 10) {
            g.blit(RenderPipelines.GUI_TEXTURED, digitTexture(tens),
                    digitX, y, 0, 0, DIGIT_WIDTH, DIGIT_HEIGHT, DIGIT_WIDTH, DIGIT_HEIGHT);
            digitX += DIGIT_WIDTH + DIGIT_GAP;
        }
        g.blit(RenderPipelines.GUI_TEXTURED, digitTexture(units),
                digitX, y, 0, 0, DIGIT_WIDTH, DIGIT_HEIGHT, DIGIT_WIDTH, DIGIT_HEIGHT);
    }
}
