/*
 * Draws the mission tracker overlay on the HUD, but only while the tracker key is held, a player
 * exists, the GUI is shown and no screen is open. Mission data comes from the NBT tag returned by
 * TimerMissionHudLayer; a missing tag or one without the visited flag gets a three-line hint
 * instead. Otherwise the first three list slots are scanned and each non-empty mission is stacked
 * in a vertically centred column. Each row is drawn in a fixed order: gradient background, tier
 * bar, type icon, description, progress bar and, for shorts missions, a row of required items. The
 * class keeps no state between frames, only layout and colour constants.
 */
package com.callevan.apeescape.client.hud;

import com.callevan.apeescape.Config;
import com.callevan.apeescape.client.ModKeyBindings;
import com.callevan.apeescape.client.screen.MissionPageLayout;
import com.callevan.apeescape.client.screen.MissionPageLogic;
import com.callevan.apeescape.mission.MissionManager;
import com.callevan.apeescape.registry.ModItems;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * HUD Mission Tracker — left-middle overlay showing up to 3 mission descriptions.
 * Only visible while the mission tracker key is held.
 * Layout: tier-colored panels with type icons, progress bars, mission-specific icons.
 */
public final class MissionTrackerHudLayer {

    /**
     * Layout sizes in GUI-scaled pixels; rows are stacked on a pitch of ROW_H plus ROW_GAP, 34
     * pixels.
     */
    private static final int ROW_H = 30;
    private static final int ROW_GAP = 4;
    private static final int TYPE_ICON_SIZE = 12;
    private static final int TIER_BAR_W = 2;
    private static final int PANEL_PAD_H = 5;
    private static final int PANEL_PAD_V = 3;
    private static final int RIGHT_PAD = 16;
    private static final int TEXT_MAX_W = 160;
    private static final int PANEL_W = 198;
    private static final int CONTENT_INDENT = 22;
    private static final int PROGRESS_BAR_W = 80;
    private static final int PROGRESS_BAR_H = 3;
    /**
     * The top byte 0x40 gives this overlay about a quarter opacity over the filled part of the
     * bar.
     */
    private static final int PROGRESS_BAR_TINT = 0x4066AAFF;

    /**
     * Text colours; TEXT_MET_COLOR marks a shorts total that has been reached.
     */
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int TEXT_MET_COLOR = 0xFF4ADE80;
    private static final int HEADER_COLOR = 0xFFE0E0E0;
    private static final int HINT_COLOR = 0xFFAAAAAA;

    /**
     * Only static methods are used, so no instance is ever created.
     */
    private MissionTrackerHudLayer() {
    }

    /**
     * Called once per frame with the graphics context; the delta tracker is not read.
     */
    public static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        // Each guard returns before any drawing, so nothing shows while a screen is open, even if
        // the key is held.
        if (mc.player == null || mc.options.hideGui) return;
        if (mc.screen != null) return;
        if (!ModKeyBindings.MISSION_TRACKER.isDown()) return;

        CompoundTag tag = TimerMissionHudLayer.getCachedMissionTag();
        int panelX = Config.MISSION_TRACKER_OFFSET_LEFT.getAsInt();
        int screenH = mc.getWindow().getGuiScaledHeight();

        // A null tag or one whose visited flag is absent or false means the player has no missions
        // yet; the three hint lines are centred on the same configured vertical offset as the
        // mission list.
        if (tag == null || !tag.getBoolean("visited").orElse(false)) {
            String line1 = "No missions yet.";
            String line2 = "Visit the Lab Console";
            String line3 = "to get started!";
            int lineH = mc.font.lineHeight;
            // Three lines with 2-pixel gaps between them: with a 9-pixel line height this is 27 +
            // 4 = 31 pixels.
            int totalH = lineH * 3 + 4;
            int startY = screenH / 2 - totalH / 2 + Config.MISSION_TRACKER_OFFSET_CENTER_Y.getAsInt();
            g.drawString(mc.font, Component.literal(line1), panelX, startY, HEADER_COLOR, true);
            g.drawString(mc.font, Component.literal(line2), panelX, startY + lineH + 2, HINT_COLOR, true);
            g.drawString(mc.font, Component.literal(line3), panelX, startY + (lineH + 2) * 2, HINT_COLOR, true);
            return;
        }

        // Only the first three list slots count; an empty compound in one of them is skipped but
        // still uses up a slot, so a fourth entry never appears.
        net.minecraft.nbt.ListTag list = tag.getListOrEmpty("missions");
        int missionCount = 0;
        for (int i = 0; i < list.size() && i < 3; i++) {
            if (!list.getCompoundOrEmpty(i).isEmpty()) missionCount++;
        }

        // With no non-empty mission, nothing is drawn, not even the header.
        if (missionCount == 0) return;

        int headerH = mc.font.lineHeight + 4;
        // The final gap is taken off because it follows no row; with a 9-pixel line height and two
        // missions, 13 + 2 × 34 − 4 = 77, so startY is half the screen height minus 38 plus the
        // offset.
        int totalH = headerH + missionCount * (ROW_H + ROW_GAP) - ROW_GAP;
        int startY = screenH / 2 - totalH / 2 + Config.MISSION_TRACKER_OFFSET_CENTER_Y.getAsInt();

        g.drawString(mc.font, Component.literal("Missions"), panelX + TIER_BAR_W + PANEL_PAD_H, startY, HEADER_COLOR, true);

        int y = startY + headerH;
        // Must skip the same slots as the counting loop, or rows would not fit the height reserved
        // above.
        for (int i = 0; i < list.size() && i < 3; i++) {
            CompoundTag mission = list.getCompoundOrEmpty(i);
            if (mission.isEmpty()) continue;

            String tier = mission.getStringOr("tier", "bronze");
            String desc = mission.getStringOr("desc", "");
            int rowTop = y;
            int panelTop = rowTop - PANEL_PAD_V;
            // The panel extends PANEL_PAD_V above and below the row, making it 36 pixels tall on a
            // 34-pixel pitch.
            int panelBottom = rowTop + ROW_H + PANEL_PAD_V;

            // Horizontal gradient: tier color at left, 0 alpha at right
            int baseColor = MissionPageLayout.getPanelBgForTier(tier);
            // The alpha is split from the RGB so it can be scaled per column while the colour
            // stays the same.
            int baseAlpha = (baseColor >> 24) & 0xFF;
            int baseRgb = baseColor & 0x00FFFFFF;
            int gradStart = panelX + TIER_BAR_W;
            int gradW = PANEL_W - TIER_BAR_W;
            // One 1-pixel column per step across 196 columns; with a base alpha of 200, column 98
            // gets 200 × 0.5 = 100, and the last column is close to zero.
            for (int px = 0; px < gradW; px++) {
                int alpha = (int) (baseAlpha * (1.0f - (float) px / gradW));
                g.fill(gradStart + px, panelTop, gradStart + px + 1, panelBottom,
                        (alpha << 24) | baseRgb);
            }

            // The solid tier-coloured bar covers the 2 pixels left free by gradStart.
            g.fill(panelX, panelTop, panelX + TIER_BAR_W, panelBottom,
                    MissionPageLayout.getTierBorderColor(tier));

            // Type icon
            int iconX = panelX + TIER_BAR_W + PANEL_PAD_H;
            // Centres the 12-pixel icon in the 30-pixel row: (30 − 12) / 2 = 9.
            int iconY = rowTop + (ROW_H - TYPE_ICON_SIZE) / 2;
            renderTypeIcon(g, mc, mission, iconX, iconY);

            // Mission description
            int textX = panelX + CONTENT_INDENT;
            int textY = rowTop + 3;
            g.drawString(mc.font, Component.literal(desc), textX, textY, TEXT_COLOR, true);

            // Progress bar below description
            int[] progress = MissionPageLogic.getProgress(mission, tag, mc.player.getInventory(), i);
            int current = progress[0];
            int target = progress[1];
            int barY = textY + mc.font.lineHeight + 3;
            // A target of zero or less draws neither bar nor count, but the item row below is
            // still placed from barY.
            if (target > 0) {
                int barX = textX;
                // Clamped to 0..1 so overshoot or negative counts stay inside the bar; 3 of 4
                // gives 0.75 and 60 of 80 pixels filled, 5 of 4 gives the full 80.
                float frac = Math.max(0f, Math.min(1f, (float) current / target));
                int filled = Math.round(frac * PROGRESS_BAR_W);
                g.blitSprite(RenderPipelines.GUI_TEXTURED, MissionPageLayout.XP_BAR_BG, barX, barY, PROGRESS_BAR_W, PROGRESS_BAR_H);
                if (filled > 0) {
                    // Draws only the left filled pixels of the full-size fill sprite, cropping it
                    // instead of stretching, then lays the tint over the same area.
                    g.blitSprite(RenderPipelines.GUI_TEXTURED, MissionPageLayout.XP_BAR_FILL,
                            PROGRESS_BAR_W, PROGRESS_BAR_H, 0, 0,
                            barX, barY, filled, PROGRESS_BAR_H);
                    g.fill(barX, barY, barX + filled, barY + PROGRESS_BAR_H, PROGRESS_BAR_TINT);
                }
                int labelX = barX + PROGRESS_BAR_W + 3;
                int labelY = barY - 1;
                // A met target shows a checkmark in place of the "current/target" text.
                if (current >= target) {
                    g.blit(RenderPipelines.GUI_TEXTURED, MissionPageLayout.CHECKMARK_ICON, labelX, labelY, 0, 0, 12, 12, 12, 12, TEXT_COLOR);
                } else {
                    String countText = current + "/" + target;
                    g.drawString(mc.font, countText, labelX, labelY, TEXT_COLOR, true);
                }
            }

            // Required item icons row (shorts missions)
            if (isShortsMission(mission)) {
                net.minecraft.nbt.ListTag req = mission.getListOrEmpty("req");
                if (!req.isEmpty()) {
                    int iconsY = barY + PROGRESS_BAR_H + 3;
                    int reqIconX = textX;
                    float reqItemScale = 0.5f;
                    // Items are drawn at half size, so each takes 8 pixels, and entries are spaced
                    // 26 pixels apart to leave room for the count.
                    int itemW = (int)(16 * reqItemScale);
                    int itemSpacing = itemW + 18;

                    String missionId = mission.getStringOr("missionId", "");
                    boolean shortsAnyMix = mission.getBoolean("shortsAnyMix").orElse(false);
                    // These two mission ids always list their items one by one, whatever the
                    // shortsAnyMix flag says.
                    if ("collect_shorts_gold".equals(missionId) || "collect_shorts_silver".equals(missionId)) {
                        shortsAnyMix = false;
                    }
                    float reqTextScale = 0.65f;
                    // In mixed mode the counts of all entries are summed and checked against the
                    // shorts count from MissionManager, with one generic icon and one total in
                    // place of per-item icons.
                    if (shortsAnyMix) {
                        int totalNeed = 0;
                        for (int r = 0; r < req.size(); r++) totalNeed += req.getCompoundOrEmpty(r).getIntOr("count", 0);
                        int totalHave = MissionManager.getShortsCount(mc.player.getInventory());
                        g.pose().pushMatrix();
                        g.pose().translate(reqIconX, iconsY);
                        g.pose().scale(reqItemScale, reqItemScale);
                        g.blit(RenderPipelines.GUI_TEXTURED, MissionPageLayout.ANY_SHORTS_ICON, 0, 0, 0.0f, 0.0f, 16, 16, 16, 16, 0xFFFFFFFF);
                        g.pose().popMatrix();
                        // The total turns green once the player has at least as many as needed.
                        int color = totalHave >= totalNeed ? TEXT_MET_COLOR : TEXT_COLOR;
                        g.pose().pushMatrix();
                        g.pose().translate(reqIconX + itemW + 2, iconsY + 1);
                        g.pose().scale(reqTextScale, reqTextScale);
                        // The text is scaled to 0.65 inside its own push/pop so the scale does not
                        // affect later drawing.
                        g.drawString(mc.font, totalHave + "/" + totalNeed, 0, 0, color, true);
                        g.pose().popMatrix();
                    } else {
                        for (int r = 0; r < req.size(); r++) {
                            CompoundTag entry = req.getCompoundOrEmpty(r);
                            String itemId = entry.getStringOr("id", "");
                            int count = entry.getIntOr("count", 0);
                            // Entries without an id or with a count of zero or less are skipped
                            // and take no horizontal space.
                            if (!itemId.isEmpty() && count > 0) {
                                try {
                                    // Identifier.parse throws on a malformed id; the catch below
                                    // drops that entry and, as with an id not in the registry,
                                    // reqIconX does not advance.
                                    net.minecraft.world.item.Item item = net.minecraft.core.registries.BuiltInRegistries.ITEM
                                            .get(net.minecraft.resources.Identifier.parse(itemId))
                                            .map(net.minecraft.core.Holder::value).orElse(null);
                                    if (item != null) {
                                        net.minecraft.world.item.ItemStack stack = new net.minecraft.world.item.ItemStack(item, count);
                                        g.pose().pushMatrix();
                                        g.pose().translate(reqIconX, iconsY);
                                        g.pose().scale(reqItemScale, reqItemScale);
                                        g.renderItem(stack, 0, 0);
                                        g.pose().popMatrix();
                                        // The owned amount is compared with the required count;
                                        // reaching it swaps the text for a checkmark.
                                        int have = MissionPageLogic.countItem(mc.player.getInventory(), item);
                                        g.pose().pushMatrix();
                                        g.pose().translate(reqIconX + itemW + 2, iconsY + 1);
                                        g.pose().scale(reqTextScale, reqTextScale);
                                        if (have >= count) {
                                            g.blit(RenderPipelines.GUI_TEXTURED, MissionPageLayout.CHECKMARK_ICON, 0, 0, 0, 0, 12, 12, 12, 12, 0xFFFFFFFF);
                                        } else {
                                            g.drawString(mc.font, have + "/" + count, 0, 0,
                                                    TEXT_COLOR, true);
                                        }
                                        g.pose().popMatrix();
                                        reqIconX += itemSpacing;
                                    }
                                } catch (Exception e) {
                                    // skip invalid
                                }
                            }
                        }
                    }
                }
            }

            // Moves down one pitch only for rows actually drawn.
            y += ROW_H + ROW_GAP;
        }
    }

    /**
     * Picks one 12-pixel icon for a mission; checks run in a fixed order and the first match wins,
     * so a capture-type mission whose id mentions shorts still gets the net, and a mission
     * matching nothing gets its tier icon.
     */
    private static void renderTypeIcon(GuiGraphics g, Minecraft mc, CompoundTag mission,
                                       int x, int y) {
        String progressType = mission.getStringOr("progressType", "");
        String missionId = mission.getStringOr("missionId", "");
        String tier = mission.getStringOr("tier", "bronze");

        if ("capture_before_timer".equals(progressType)) {
            g.blit(RenderPipelines.GUI_TEXTURED, MissionPageLayout.CLOCK_ICON, x, y, 0, 0, TYPE_ICON_SIZE, TYPE_ICON_SIZE, 12, 12, 0xFFFFFFFF);
            return;
        }

        if ("capture_combo".equals(progressType)) {
            g.blit(RenderPipelines.GUI_TEXTURED, MissionPageLayout.COMBO_ICON, x, y, 0, 0, TYPE_ICON_SIZE, TYPE_ICON_SIZE, 12, 12, 0xFFFFFFFF);
            return;
        }

        // Matches on either the progress type or a substring of the mission id.
        if ("pop_balloons".equals(progressType) || missionId.contains("pop_balloons")) {
            g.blit(RenderPipelines.GUI_TEXTURED, MissionPageLayout.BALLOON_ICON, x, y, 0, 0, TYPE_ICON_SIZE, TYPE_ICON_SIZE, 12, 12, 0xFFFFFFFF);
            return;
        }

        if (isCaptureMission(progressType)) {
            g.pose().pushMatrix();
            g.pose().translate(x, y);
            // Item models are 16 pixels, so 0.75 scaling brings them to the same 12 pixels as the
            // textured icons.
            g.pose().scale(0.75f, 0.75f);
            g.renderItem(new ItemStack(ModItems.TIME_NET.get()), 0, 0);
            g.pose().popMatrix();
            return;
        }

        if (isShortsMission(mission)) {
            g.pose().pushMatrix();
            g.pose().translate(x, y);
            g.pose().scale(0.75f, 0.75f);
            g.renderItem(new ItemStack(ModItems.YELLOW_SHORTS.get()), 0, 0);
            g.pose().popMatrix();
            return;
        }

        if ("slip_on_bananas".equals(progressType) || missionId.contains("slip_bananas")) {
            g.pose().pushMatrix();
            g.pose().translate(x, y);
            g.pose().scale(0.75f, 0.75f);
            g.renderItem(new ItemStack(ModItems.BANANA_PEEL.get()), 0, 0);
            g.pose().popMatrix();
            return;
        }

        // Maps each gadget progress type to its item; any other type falls through to the tier
        // icon.
        var gadgetItem = switch (progressType) {
            case "deflect_rockets", "disarm_black_monkeys" -> ModItems.ELECTRO_MAGNET.get();
            case "ricochet_multi_stun" -> ModItems.RICOCHET_AMMO.get();
            case "hoop_multi_stun" -> ModItems.SUPER_HOOP.get();
            case "slingback_rocket_hits" -> ModItems.SLINGBACK.get();
            case "mega_punch_stuns" -> ModItems.MEGA_PUNCH.get();
            case "bananarang_lure_stun" -> ModItems.BANANARANG.get();
            default -> null;
        };

        if (gadgetItem != null) {
            g.pose().pushMatrix();
            g.pose().translate(x, y);
            g.pose().scale(0.75f, 0.75f);
            g.renderItem(new ItemStack(gadgetItem), 0, 0);
            g.pose().popMatrix();
            return;
        }

        Identifier tierIcon = MissionPageLayout.getTierIcon(tier);
        g.blit(RenderPipelines.GUI_TEXTURED, tierIcon, x, y, 0, 0, TYPE_ICON_SIZE, TYPE_ICON_SIZE, 12, 12, 0xFFFFFFFF);
    }

    /**
     * Exact matches only; the check is on progressType alone, not the mission id.
     */
    private static boolean isCaptureMission(String progressType) {
        return "capture_in_single_night".equals(progressType)
                || "capture_at_night".equals(progressType)
                || "capture_in_cave".equals(progressType)
                || "capture_in_biome".equals(progressType)
                || "capture_in_nether".equals(progressType)
                || "capture_imposter_monkeys".equals(progressType)
                || "capture_alpha_monkeys".equals(progressType)
                || "capture_stealth".equals(progressType)
                || "capture_monkeys".equals(progressType)
                || "capture_variant_monkeys".equals(progressType);
    }

    /**
     * True if the mixed flag is set or the id contains either substring, so ids such as
     * collect_shorts_gold also count.
     */
    private static boolean isShortsMission(CompoundTag mission) {
        String missionId = mission.getStringOr("missionId", "");
        return mission.getBoolean("shortsAnyMix").orElse(false)
                || missionId.contains("collect_shorts") || missionId.contains("trade_shorts");
    }

    /**
     * Returns the text as-is if it fits; otherwise trailing characters are removed one at a time
     * until text plus "..." fits, which costs a width measure per removed character. If even "..."
     * alone is too wide, the loop empties the text and "..." is returned anyway.
     */
    private static String truncate(Minecraft mc, String text, int maxWidth) {
        if (mc.font.width(text) <= maxWidth) return text;
        String ellipsis = "...";
        while (!text.isEmpty() && mc.font.width(text + ellipsis) > maxWidth) {
            text = text.substring(0, text.length() - 1);
        }
        return text + ellipsis;
    }
}
