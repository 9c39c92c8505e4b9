/*
 * Looks for a Pipotchi owned by the local player that is guiding to a biome, within 64 blocks of
 * the player's box. If one is found, it draws a bordered panel near the top of the screen with the
 * biome's icon, name and distance. The panel's width follows the longer of the two text lines at
 * their reduced scale, and both screen offsets come from Config. Nothing is drawn if no such
 * Pipotchi is loaded nearby.
 */
package com.callevan.apeescape.client.hud;

import com.callevan.apeescape.Config;
import com.callevan.apeescape.biomenav.PipotchiBiomeType;
import com.callevan.apeescape.entity.PipotchiEntity;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.world.entity.player.Player;

/**
 * Top-center panel shown while the player's Pipotchi guides them to a biome:
 * the biome icon, its name and how far away it is (or that the Pipotchi is still searching).
 */
public final class PipotchiGuideHudLayer {

    private static final int PADDING = 7;
    private static final int ICON = 20;
    private static final int GAP = 5;
    private static final int LINE_GAP = 3;
    private static final float TEXT_SCALE = 0.82f;
    private static final int BG = 0xE82C1810;
    private static final int BORDER = 0xFFE8B84D;
    private static final int TEXT = 0xFFF5E6C8;
    private static final int DIST = 0xFFE8D4A0;

    private PipotchiGuideHudLayer() {
    }

    public static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui || mc.screen != null) return;

        Player player = mc.player;
        PipotchiEntity guide = null;
        // If several Pipotchi qualify, the first one in the query's order wins.
        for (PipotchiEntity p : player.level().getEntitiesOfClass(PipotchiEntity.class, player.getBoundingBox().inflate(64))) {
            if (player.getUUID().equals(p.getOwnerUUID()) && p.isGuidingBiome()) {
                guide = p;
                break;
            }
        }
        if (guide == null) return;

        PipotchiBiomeType type = guide.getGuidedBiomeType();
        String biomeName = type.label().getString();
        int distance = guide.getGuideDistanceBlocks();
        // A negative distance is also shown as still searching.
        String distanceText = guide.isGuideSearching() || distance < 0 ? "Searching..." : distance + " blocks away";

        // Text is drawn at 0.82 scale, so its sizes are font metrics multiplied by TEXT_SCALE. For
        // example, a 9-pixel line height gives lineH 7 and textH 17.
        int lineH = (int) (mc.font.lineHeight * TEXT_SCALE);
        int textH = lineH * 2 + LINE_GAP;
        int nameW = (int) (mc.font.width(biomeName) * TEXT_SCALE);
        int distW = (int) (mc.font.width(distanceText) * TEXT_SCALE);
        // The box holds the icon, the gap and the wider line, with PADDING on both sides. Its
        // height fits the taller of the icon and the two text lines.
        int boxW = ICON + GAP + Math.max(nameW, distW) + PADDING * 2;
        int boxH = Math.max(ICON, textH) + PADDING * 2;
        int x = (mc.getWindow().getGuiScaledWidth() - boxW) / 2 + Config.PIPOTCHI_GUIDE_OFFSET_CENTER_X.getAsInt();
        int y = Config.PIPOTCHI_GUIDE_OFFSET_TOP.getAsInt();

        // A two-pixel border is drawn as four strips, and the background is filled inside them.
        g.fill(x,            y,            x + boxW, y + 2,        BORDER);
        g.fill(x,            y + boxH - 2, x + boxW, y + boxH,     BORDER);
        g.fill(x,            y,            x + 2,    y + boxH,     BORDER);
        g.fill(x + boxW - 2, y,            x + boxW, y + boxH,     BORDER);
        g.fill(x + 2,        y + 2,        x + boxW - 2, y + boxH - 2, BG);

        int iconX = x + PADDING;
        int iconY = y + (boxH - ICON) / 2;
        g.blit(RenderPipelines.GUI_TEXTURED, type.iconId(), iconX, iconY, 0, 0, ICON, ICON, ICON, ICON);

        g.pose().pushMatrix();
        // The text origin sits after the icon, vertically centered plus 2 pixels. The scale is
        // applied after the translate, so this offset stays in unscaled GUI pixels.
        g.pose().translate(iconX + ICON + GAP, y + (boxH - textH) / 2 + 2);
        g.pose().scale(TEXT_SCALE, TEXT_SCALE);
        g.drawString(mc.font, biomeName, 0, 0, TEXT, true);
        // The second line's y is in the scaled space, so it is divided by TEXT_SCALE to land lineH
        // + LINE_GAP real pixels below the first. For example, 10 / 0.82 gives 12.
        g.drawString(mc.font, distanceText, 0, (int) ((lineH + LINE_GAP) / TEXT_SCALE), DIST, true);
        // Popping restores the pose, so the scale does not carry into later drawing.
        g.pose().popMatrix();
    }
}
