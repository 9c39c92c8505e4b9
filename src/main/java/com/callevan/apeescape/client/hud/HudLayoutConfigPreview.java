/*
 * Draws static mock-ups of the mod's HUD elements so their configured placement can be previewed.
 * The mock-ups use the same Config offsets but fixed sample data: combo 42, ammo "12", a forest
 * guide "120 blocks away", and three sample missions. render picks one element from the last
 * segment of a config key path that starts with "hud", draws it, and then adds a translated footer
 * label. Each helper reads the GUI-scaled window size and the offsets on every call. The combo
 * preview repeats ComboOverlay's layout arithmetic.
 */
package com.callevan.apeescape.client.hud;

import com.callevan.apeescape.Config;
import com.callevan.apeescape.biomenav.PipotchiBiomeType;
import com.callevan.apeescape.client.screen.MissionPageLayout;
import com.callevan.apeescape.item.SlingbackItem;
import com.callevan.apeescape.registry.ModItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class HudLayoutConfigPreview {
    private static final Identifier COMBO_TEXTURE = Identifier.fromNamespaceAndPath("apeescape", "textures/gui/combo.png");
    private static final String DIGITS_PATH = "textures/gui/digits/";

    /**
     * These match ComboOverlay's dimensions, so the preview lands where the live counter draws.
     */
    private static final int COMBO_IMAGE_W  = 64;
    private static final int COMBO_IMAGE_H  = 19;
    private static final int DIGIT_W        = 12;
    private static final int DIGIT_H        = 19;
    private static final int DIGIT_GAP      = 2;
    /**
     * A two-digit sample, so the preview shows the wider two-digit layout.
     */
    private static final int COMBO_PREVIEW_STACKS = 42;

    private static final int PIPOTCHI_ICON = 28;
    private static final Identifier PIPOTCHI_TEX = Identifier.fromNamespaceAndPath("apeescape", "textures/gui/icons/pipotchi.png");

    private static final int GUIDE_PADDING   = 7;
    private static final int GUIDE_ICON      = 20;
    private static final int GUIDE_GAP       = 5;
    private static final int GUIDE_LINE_GAP  = 3;
    private static final float GUIDE_TEXT_SCALE = 0.82f;
    /**
     * ARGB colors, with alpha in the top byte.
     */
    private static final int GUIDE_BG        = 0xE82C1810;
    private static final int GUIDE_BORDER    = 0xFFE8B84D;
    private static final int GUIDE_TEXT      = 0xFFF5E6C8;
    private static final int GUIDE_DIST      = 0xFFE8D4A0;

    private static final int CAPTURE_W = 80;
    private static final int CAPTURE_H = 32;
    private static final int CAPTURE_ICON = 24;

    private static final Identifier CLOCK = Identifier.fromNamespaceAndPath("apeescape", "textures/gui/icons/clock.png");
    private static final int TIMER_ICON = 14;
    private static final int TIMER_PAD_H = 8;
    private static final int TIMER_PAD_V = 4;
    private static final int TIMER_GAP = 4;
    private static final int TIMER_BORDER = 1;
    private static final int TIMER_BG = 0xE0000000;
    private static final int TIMER_BORDER_C = 0xFF4488DD;
    private static final int TIMER_TEXT = 0xFFFFFFFF;

    private static final int MISSION_PAD_H = 12;
    private static final int MISSION_PAD_V = 6;
    private static final int MISSION_LEFT_BORDER = 2;
    private static final int MISSION_BG = 0xE0000000;
    private static final int MISSION_BORDER = 0xFF44DD88;
    private static final int MISSION_TEXT = 0xFFFFFFFF;
    private static final float MISSION_TEXT_SCALE = 0.85f;
    private static final int MISSION_LINE_GAP = 2;

    private HudLayoutConfigPreview() {
    }

    /**
     * keylist is a config key path. Nothing is drawn unless it has at least two segments and the
     * first is "hud". Both ["hud", "combo"] and ["hud", …, "combo"] select the combo preview.
     */
    public static void render(GuiGraphics g, List<String> keylist) {
        if (keylist.size() < 2 || !"hud".equals(keylist.get(0))) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui) {
            return;
        }

        // Only the last segment chooses the element. An unknown name yields false, so no footer is
        // drawn either.
        boolean drew = switch (keylist.get(keylist.size() - 1)) {
            case "combo" -> { renderCombo(g, mc); yield true; }
            case "slingback" -> { renderSlingback(g, mc); yield true; }
            case "pipotchi_status" -> { renderPipotchiStatus(g, mc); yield true; }
            case "pipotchi_guide" -> { renderPipotchiGuide(g, mc); yield true; }
            case "monkey_capture" -> { renderMonkeyCapture(g, mc); yield true; }
            case "timer_mission" -> { renderTimerMission(g, mc); yield true; }
            case "mission_tracker" -> { renderMissionTracker(g, mc); yield true; }
            default -> false;
        };
        if (drew) drawPreviewFooter(mc, g);
    }

    /**
     * The footer sits 8 px from the left edge and 14 px above the bottom, in grey without shadow.
     */
    private static void drawPreviewFooter(Minecraft mc, GuiGraphics g) {
        int sh = mc.getWindow().getGuiScaledHeight();
        g.drawString(mc.font,
                Component.translatable("apeescape.configuration.preview.label"),
                8, sh - 14, 0xFFAAAAAA, false);
    }

    private static Identifier digitTex(int d) {
        return Identifier.fromNamespaceAndPath("apeescape", DIGITS_PATH + d + ".png");
    }

    private static void renderCombo(GuiGraphics g, Minecraft mc) {
        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();
        int offR = Config.COMBO_OFFSET_RIGHT.getAsInt();
        int offB = Config.COMBO_OFFSET_BOTTOM.getAsInt();

        // The clamp mirrors the live overlay. With 42 it gives tens 4 and units 2.
        int display = Math.min(COMBO_PREVIEW_STACKS, 99);
        int tens  = display / 10;
        int units = display % 10;
        int gap = 4;
        int digitsW = display >= 10 ? DIGIT_W * 2 + DIGIT_GAP : DIGIT_W;
        int totalW = COMBO_IMAGE_W + gap + digitsW;

        // For example, on a 480-px-wide screen with offR 10, totalW is 94 and x is 376.
        int x = screenW - totalW - offR;
        int y = screenH - offB;

        g.blit(RenderPipelines.GUI_TEXTURED, COMBO_TEXTURE,
                x, y, 0, 0, COMBO_IMAGE_W, COMBO_IMAGE_H, COMBO_IMAGE_W, COMBO_IMAGE_H);

        int digitX = x + COMBO_IMAGE_W + gap;
        if (display >= 10) {
            g.blit(RenderPipelines.GUI_TEXTURED, digitTex(tens),
                    digitX, y, 0, 0, DIGIT_W, DIGIT_H, DIGIT_W, DIGIT_H);
            digitX += DIGIT_W + DIGIT_GAP;
        }
        g.blit(RenderPipelines.GUI_TEXTURED, digitTex(units),
                digitX, y, 0, 0, DIGIT_W, DIGIT_H, DIGIT_W, DIGIT_H);
    }

    private static void renderSlingback(GuiGraphics g, Minecraft mc) {
        // A fresh stack of the registered item supplies the default ammo type. If that item is not
        // a SlingbackItem, the method returns without drawing.
        ItemStack slingStack = new ItemStack(ModItems.SLINGBACK.get());
        if (!(slingStack.getItem() instanceof SlingbackItem sling)) {
            return;
        }

        SlingbackItem.AmmoType type = sling.getCurrentAmmoType(slingStack);
        ItemStack iconStack = sling.getHudAmmoIconStack(type);
        boolean infinite = sling.isInfiniteAmmo(type);
        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();

        int x = screenW - Config.SLINGBACK_OFFSET_RIGHT.getAsInt();
        int y = screenH - Config.SLINGBACK_OFFSET_BOTTOM.getAsInt();
        // The ammo icon's top-left corner is placed at the configured offsets from the
        // bottom-right corner.
        g.renderItem(iconStack, x, y);

        // Infinite ammo shows "∞" in semi-transparent white, nudged 2 px left. Otherwise the
        // sample count "12" is drawn 5 px left of the icon's x.
        String text = infinite ? "∞" : "12";
        int color = infinite ? 0xA0FFFFFF : 0xFFFFFFFF;
        g.drawString(mc.font, text, x - (infinite ? 2 : 5), y + 6, color, true);
    }

    private static void renderPipotchiStatus(GuiGraphics g, Minecraft mc) {
        int screenW = mc.getWindow().getGuiScaledWidth();
        // Right-aligned: the icon's right edge sits the configured offset from the screen edge,
        // and its top is measured from the top of the screen.
        int x = screenW - PIPOTCHI_ICON - Config.PIPOTCHI_STATUS_OFFSET_RIGHT.getAsInt();
        int y = Config.PIPOTCHI_STATUS_OFFSET_TOP.getAsInt();
        g.blit(RenderPipelines.GUI_TEXTURED, PIPOTCHI_TEX, x, y, 0, 0, PIPOTCHI_ICON, PIPOTCHI_ICON, PIPOTCHI_ICON, PIPOTCHI_ICON);
    }

    private static void renderPipotchiGuide(GuiGraphics g, Minecraft mc) {
        PipotchiBiomeType type = PipotchiBiomeType.FOREST;
        String biomeName = type.label().getString();
        String distanceText = "120 blocks away";
        Identifier iconTex = type.iconId();

        // Scaled sizes are truncated to int. With a 9-px font line, lineH is 7 (from 7.38) and
        // textH is 7*2+3 = 17.
        int lineH   = (int) (mc.font.lineHeight * GUIDE_TEXT_SCALE);
        int textH   = lineH * 2 + GUIDE_LINE_GAP;
        int nameW   = (int) (mc.font.width(biomeName) * GUIDE_TEXT_SCALE);
        int distW   = (int) (mc.font.width(distanceText) * GUIDE_TEXT_SCALE);
        // The box width follows the wider of the two text lines.
        int contentW = GUIDE_ICON + GUIDE_GAP + Math.max(nameW, distW);
        // The larger of the 20-px icon and the 17-px text wins, so contentH is 20 and boxH is 34.
        int contentH = Math.max(GUIDE_ICON, textH);
        int boxW   = contentW + GUIDE_PADDING * 2;
        int boxH   = contentH + GUIDE_PADDING * 2;
        int screenW = mc.getWindow().getGuiScaledWidth();
        // The box is centred horizontally with integer division, then shifted by the configured
        // offset.
        int x = (screenW - boxW) / 2 + Config.PIPOTCHI_GUIDE_OFFSET_CENTER_X.getAsInt();
        int y = Config.PIPOTCHI_GUIDE_OFFSET_TOP.getAsInt();

        // Four 2-px border strips are drawn first. The inner fill is inset by 2 so it does not
        // cover them.
        g.fill(x,            y,            x + boxW, y + 2,        GUIDE_BORDER);
        g.fill(x,            y + boxH - 2, x + boxW, y + boxH,     GUIDE_BORDER);
        g.fill(x,            y,            x + 2,    y + boxH,     GUIDE_BORDER);
        g.fill(x + boxW - 2, y,            x + boxW, y + boxH,     GUIDE_BORDER);
        g.fill(x + 2,        y + 2,        x + boxW - 2, y + boxH - 2, GUIDE_BG);

        int iconX = x + GUIDE_PADDING;
        // The icon is centred vertically: (34-20)/2 = 7.
        int iconY = y + (boxH - GUIDE_ICON) / 2;
        g.blit(RenderPipelines.GUI_TEXTURED, iconTex, iconX, iconY, 0, 0, GUIDE_ICON, GUIDE_ICON, GUIDE_ICON, GUIDE_ICON);

        int textX = iconX + GUIDE_ICON + GUIDE_GAP;
        // The text is centred in the box, then nudged 2 px down.
        int textY = y + (boxH - textH) / 2 + 2;

        // The push/pop pair confines the translate and scale to the two text lines. Without the
        // pop, later draws would stay scaled.
        g.pose().pushMatrix();
        g.pose().translate(textX, textY);
        g.pose().scale(GUIDE_TEXT_SCALE, GUIDE_TEXT_SCALE);
        g.drawString(mc.font, biomeName, 0, 0, GUIDE_TEXT, true);
        // The second line's offset is given in scaled units. (7+3)/0.82 ≈ 12.2 truncates to 12,
        // which is about 10 px on screen.
        g.drawString(mc.font, distanceText, 0, (int) ((lineH + GUIDE_LINE_GAP) / GUIDE_TEXT_SCALE), GUIDE_DIST, true);
        g.pose().popMatrix();
    }

    private static void renderMonkeyCapture(GuiGraphics g, Minecraft mc) {
        int screenH = mc.getWindow().getGuiScaledHeight();
        int endX = Config.MONKEY_CAPTURE_OFFSET_LEFT.getAsInt();
        // The panel's left edge comes from the offset. Its vertical centre is the screen middle,
        // shifted by the configured offset.
        int y = screenH / 2 - CAPTURE_H / 2 + Config.MONKEY_CAPTURE_OFFSET_CENTER_Y.getAsInt();

        g.fill(endX, y, endX + CAPTURE_W, y + CAPTURE_H, 0x80000000);

        Identifier iconTexture = Identifier.fromNamespaceAndPath("apeescape", "textures/gui/icons/yellow.png");
        int iconX = endX + 4;
        int iconY = y + 4;
        // The trailing -1 is opaque white, so the icon is drawn untinted.
        g.blit(RenderPipelines.GUI_TEXTURED, iconTexture, iconX, iconY, 0.0F, 0.0F, CAPTURE_ICON, 24, 24, 24, -1);

        String sampleName = "Monkey";
        int textX = iconX + CAPTURE_ICON + 8;
        // The label is centred vertically in the 32-px panel.
        int textY = y + CAPTURE_H / 2 - mc.font.lineHeight / 2;
        g.drawString(mc.font, sampleName, textX, textY, 0xFFFFFFFF, true);
    }

    private static void renderMissionTracker(GuiGraphics g, Minecraft mc) {
        int panelX = Config.MISSION_TRACKER_OFFSET_LEFT.getAsInt();
        int screenH = mc.getWindow().getGuiScaledHeight();

        // These are parallel arrays indexed together, so they must have equal length.
        String[] descs = {"Capture 5 monkeys at night", "Pop 10 balloons", "Slip on 3 bananas"};
        String[] tiers = {"bronze", "silver", "gold"};

        int rowH = 30;
        int rowGap = 4;
        int tierBarW = 2;
        int padH = 5;
        int padV = 3;
        int iconSize = 12;
        int textMaxW = 160;
        int rightPad = 16;

        // panelW = 2+5+12+3+160+16 = 198, and the text starts 5+2+12+3 = 22 px from the panel's
        // left.
        int panelW = tierBarW + padH + iconSize + 3 + textMaxW + rightPad;
        int contentIndent = padH + tierBarW + iconSize + 3;

        int headerH = mc.font.lineHeight + 4;
        // The last row gap is removed. With a 9-px line, the header is 13 and totalH = 13 + 3*34 -
        // 4 = 111.
        int totalH = headerH + descs.length * (rowH + rowGap) - rowGap;
        int startY = screenH / 2 - totalH / 2 + Config.MISSION_TRACKER_OFFSET_CENTER_Y.getAsInt();

        g.drawString(mc.font, "Missions", panelX + tierBarW + padH, startY, 0xFFE0E0E0, true);

        int y = startY + headerH;

        for (int i = 0; i < descs.length; i++) {
            int rowTop = y;
            // Each panel extends padV above and below its row, giving 36 px of height per row.
            int panelTop = rowTop - padV;
            int panelBottom = rowTop + rowH + padV;

            String tier = tiers[i];
            int baseColor = MissionPageLayout.getPanelBgForTier(tier);
            // The base color is split into alpha and RGB so that only the alpha fades across the
            // gradient.
            int baseAlpha = (baseColor >> 24) & 0xFF;
            int baseRgb = baseColor & 0x00FFFFFF;

            int gradStart = panelX + tierBarW;
            int gradW = panelW - tierBarW;
            // One 1-px column is drawn per step, with alpha falling linearly from left to right.
            // For example, baseAlpha 200 and gradW 196 give alpha 100 at px 98.
            for (int px = 0; px < gradW; px++) {
                int alpha = (int) (baseAlpha * (1.0f - (float) px / gradW));
                g.fill(gradStart + px, panelTop, gradStart + px + 1, panelBottom, (alpha << 24) | baseRgb);
            }

            // The tier bar sits left of gradStart, so the gradient never overlaps it.
            g.fill(panelX, panelTop, panelX + tierBarW, panelBottom, MissionPageLayout.getTierBorderColor(tier));

            int textX = panelX + contentIndent;
            g.drawString(mc.font, descs[i], textX, rowTop + 3, 0xFFFFFFFF, true);
            // The sample progress line sits one font line plus 3 px below the description.
            g.drawString(mc.font, "2/5", textX, rowTop + 3 + mc.font.lineHeight + 3, 0xFFFFFFFF, true);

            y += rowH + rowGap;
        }
    }

    private static void renderTimerMission(GuiGraphics g, Minecraft mc) {
        String timeStr = "2:00";
        String progressStr = "1/3";

        int timeW = mc.font.width(timeStr);
        int progressW = mc.font.width(progressStr);
        int textW = Math.max(timeW, progressW);
        int textH = mc.font.lineHeight * 2 + 2;

        int contentW = TIMER_ICON + TIMER_GAP + textW;
        // The border is on the left only, so it is counted once, while horizontal padding is
        // counted on both sides.
        int boxW = TIMER_BORDER + TIMER_PAD_H + contentW + TIMER_PAD_H;
        int boxH = TIMER_PAD_V + textH + TIMER_PAD_V;

        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();
        // Anchored bottom-right: the box's right and bottom edges sit at the configured offsets
        // from the screen edges.
        int timerX = screenW - Config.TIMER_MISSION_OFFSET_RIGHT.getAsInt() - boxW;
        int timerY = screenH - Config.TIMER_MISSION_OFFSET_BOTTOM.getAsInt() - boxH;

        // Mission rectangle position
        String missionTitle = "Mission Complete!";
        String missionSubtitle = "Capture 5 monkeys";
        int missionLineH = (int) (mc.font.lineHeight * MISSION_TEXT_SCALE);
        int missionTextW = (int) Math.max(mc.font.width(missionTitle) * MISSION_TEXT_SCALE,
                                          mc.font.width(missionSubtitle) * MISSION_TEXT_SCALE);
        int missionTextH = missionLineH * 2 + MISSION_LINE_GAP;
        int missionBoxW = MISSION_LEFT_BORDER + MISSION_PAD_H + missionTextW + MISSION_PAD_H;
        int missionBoxH = MISSION_PAD_V + missionTextH + MISSION_PAD_V;

        // The mission box's bottom sits offset + missionBoxH + 12 above the screen bottom. With a
        // 9-px line, missionBoxH is 6+16+6 = 28 and the timer box is also 28 tall, leaving a 12-px
        // gap between the two boxes.
        int marginBottom = Config.TIMER_MISSION_OFFSET_BOTTOM.getAsInt() + missionBoxH + 12;
        int missionY = screenH - marginBottom - missionBoxH;
        // The mission box shares the timer's right offset, so both right edges line up.
        int missionTargetX = screenW - Config.TIMER_MISSION_OFFSET_RIGHT.getAsInt() - missionBoxW;

        // Draw mission rectangle
        g.fill(missionTargetX, missionY, missionTargetX + missionBoxW, missionY + missionBoxH, MISSION_BG);
        g.fill(missionTargetX, missionY, missionTargetX + MISSION_LEFT_BORDER, missionY + missionBoxH, MISSION_BORDER);
        int mTextBaseX = missionTargetX + MISSION_LEFT_BORDER + MISSION_PAD_H;
        int mTextBaseY = missionY + (missionBoxH - missionTextH) / 2;
        g.pose().pushMatrix();
        g.pose().translate(mTextBaseX, mTextBaseY);
        g.pose().scale(MISSION_TEXT_SCALE, MISSION_TEXT_SCALE);
        g.drawString(mc.font, missionTitle, 0, 0, MISSION_TEXT, true);
        // The second line's offset is in scaled units: (7+2)/0.85 ≈ 10.6 truncates to 10.
        g.drawString(mc.font, missionSubtitle, 0, (int) ((missionLineH + MISSION_LINE_GAP) / MISSION_TEXT_SCALE), MISSION_TEXT, true);
        g.pose().popMatrix();

        // Draw timer rectangle
        g.fill(timerX, timerY, timerX + boxW, timerY + boxH, TIMER_BG);
        g.fill(timerX, timerY, timerX + TIMER_BORDER, timerY + boxH, TIMER_BORDER_C);
        int iconX = timerX + TIMER_BORDER + TIMER_PAD_H;
        // The clock icon is centred vertically: (28-14)/2 = 7.
        int iconY = timerY + (boxH - TIMER_ICON) / 2;
        g.blit(RenderPipelines.GUI_TEXTURED, CLOCK, iconX, iconY, 0.0F, 0.0F, TIMER_ICON, TIMER_ICON, TIMER_ICON, TIMER_ICON, -1);
        int textX = iconX + TIMER_ICON + TIMER_GAP;
        int textY = timerY + (boxH - textH) / 2;
        g.drawString(mc.font, timeStr, textX, textY, TIMER_TEXT, true);
        // The progress line sits one font line plus 2 px below the time, which matches the 2 px
        // already added into textH.
        g.drawString(mc.font, progressStr, textX, textY + mc.font.lineHeight + 2, TIMER_TEXT, true);
    }
}
