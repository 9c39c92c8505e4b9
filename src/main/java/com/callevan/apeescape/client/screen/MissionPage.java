package com.callevan.apeescape.client.screen;

import com.callevan.apeescape.menu.LabMenu;
import com.callevan.apeescape.mission.MissionManager;
import com.callevan.apeescape.mission.ProtagonistLevel;
import com.callevan.apeescape.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Static helpers for rendering the lab GUI's Mission page.
 * Owns the DisplayRow model, the mission-tag type queries, and per-mission content
 * rendering. Layout (where elements go) lives in MissionPageLayout; per-mission
 * logic (progress + completion) lives in MissionPageLogic.
 */
public final class MissionPage {

    private MissionPage() {}

    public static final class DisplayRow {
        public final CompoundTag mission;
        public final int slotIndex; // Original index in the missions list

        public DisplayRow(CompoundTag mission, int slotIndex) {
            this.mission = mission;
            this.slotIndex = slotIndex;
        }
    }

    public static boolean isTimerMission(CompoundTag mission) {
        return "capture_before_timer".equals(mission.getStringOr("progressType", ""));
    }

    public static boolean isBossMission(CompoundTag mission) {
        return mission != null && mission.getStringOr("missionId", "").startsWith("boss_tier");
    }

    private static boolean isCaptureMission(CompoundTag mission) {
        // Missions that show the time net item as their icon.
        String progressType = mission.getStringOr("progressType", "");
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

    // ====================================================================
    // Shorts mission detection + icon
    // ====================================================================

    private static boolean isShortsMission(CompoundTag mission) {
        String missionId = mission.getStringOr("missionId", "");
        return mission.getBoolean("shortsAnyMix").orElse(false)
            || missionId.contains("collect_shorts")
            || missionId.contains("trade_shorts");
    }

    private static boolean isSlipBananasMission(CompoundTag mission) {
        return "slip_on_bananas".equals(mission.getStringOr("progressType", ""))
            || mission.getStringOr("missionId", "").contains("slip_bananas");
    }

    /**
     * Returns the gadget item this mission is about, or null when the mission isn't
     * tied to a single gadget item. The gadget is rendered in place of the mission icon.
     */
    private static Item getGadgetMissionItem(CompoundTag mission) {
        return switch (mission.getStringOr("progressType", "")) {
            case "slingback_rocket_hits", "ricochet_multi_stun" -> ModItems.SLINGBACK.get();
            case "mega_punch_stuns"      -> ModItems.MEGA_PUNCH.get();
            case "hoop_multi_stun"       -> ModItems.SUPER_HOOP.get();
            case "bananarang_lure_stun"  -> ModItems.BANANARANG.get();
            case "deflect_rockets", "disarm_black_monkeys" -> ModItems.ELECTRO_MAGNET.get();
            default -> null;
        };
    }

    private static Identifier getMissionTypeIcon(CompoundTag mission, String tier) {
        String missionId = mission.getStringOr("missionId", "");
        String progressType = mission.getStringOr("progressType", "");

        // Check special mission types first
        if ("capture_combo".equals(progressType)) return MissionPageLayout.COMBO_ICON;
        if (isTimerMission(mission)) return MissionPageLayout.CLOCK_ICON;
        if ("pop_balloons".equals(progressType) || missionId.contains("pop_balloons")) return MissionPageLayout.BALLOON_ICON;

        // Capture missions use an item icon instead of a sprite.
        if (isCaptureMission(mission)) return null;

        // Shorts and slip-on-bananas use actual item previews, not sprites
        if (isShortsMission(mission)) return null;
        if (isSlipBananasMission(mission)) return null;

        return MissionPageLayout.getTierIcon(tier); // Fallback to tier icon
    }

    // ====================================================================
    // Mission queries — turning a mission CompoundTag into a list of
    // DisplayRows (one per slot, preserving the original slot index for things
    // like timer rendering that look up slot-specific NBT keys).
    // ====================================================================

    public static List<CompoundTag> getMissionsFromTag(CompoundTag tag) {
        List<CompoundTag> out = new ArrayList<>();
        if (tag.contains("missions")) {
            ListTag list = tag.getListOrEmpty("missions");
            for (int i = 0; i < list.size() && i < 3; i++) {
                CompoundTag slot = list.getCompoundOrEmpty(i);
                if (!slot.isEmpty()) out.add(slot);
            }
        }
        if (out.isEmpty() && tag.contains("req")) {
            out.add(tag);
        }
        return out;
    }

    /** All non-empty mission slots from the tag, preserving slot index. */
    public static List<DisplayRow> getAllMissionsWithSlots(CompoundTag tag) {
        List<DisplayRow> out = new ArrayList<>();
        if (!tag.contains("missions")) {
            if (tag.contains("req")) out.add(new DisplayRow(tag, 0));
            return out;
        }
        ListTag list = tag.getListOrEmpty("missions");
        for (int i = 0; i < list.size() && i < 3; i++) {
            CompoundTag slot = list.getCompoundOrEmpty(i);
            if (!slot.isEmpty()) out.add(new DisplayRow(slot, i));
        }
        return out;
    }

    public static List<DisplayRow> getDisplayMissionsWithSlots(CompoundTag tag) {
        List<DisplayRow> out = new ArrayList<>();
        if (!tag.contains("missions")) {
            if (tag.contains("req") && !isBossMission(tag)) {
                out.add(new DisplayRow(tag, 0));
            }
            return out;
        }
        ListTag list = tag.getListOrEmpty("missions");
        for (int i = 0; i < list.size() && i < 3; i++) {
            CompoundTag slot = list.getCompoundOrEmpty(i);
            if (!slot.isEmpty() && !isBossMission(slot)) out.add(new DisplayRow(slot, i));
        }
        // A lone mission with tier "none" is shown in the middle row,
        // with empty rows above and below it.
        if (out.size() == 1 && "none".equals(out.get(0).mission.getStringOr("tier", ""))) {
            DisplayRow only = out.get(0);
            out.clear();
            out.add(null);
            out.add(only);
            out.add(null);
        }
        return out;
    }

    // ====================================================================
    // Mission completion — thin passthrough to MissionPageLogic.
    // ====================================================================

    public static boolean canCompleteMission(CompoundTag missionTag, CompoundTag rootTag, Inventory inv) {
        return MissionPageLogic.canCompleteMission(missionTag, rootTag, inv, -1);
    }

    public static boolean canCompleteMission(CompoundTag missionTag, CompoundTag rootTag, Inventory inv, int slotIndex) {
        return MissionPageLogic.canCompleteMission(missionTag, rootTag, inv, slotIndex);
    }

    // ====================================================================
    // Layout queries — passthrough to MissionPageLayout.
    // ====================================================================

    public static int getMissionRowY(int leftPos, int topPos, int index) {
        return MissionPageLayout.getMissionRowY(leftPos, topPos, index);
    }

    public static int getRerollButtonX(int leftPos) {
        return MissionPageLayout.getRerollButtonX(leftPos);
    }

    public static int getRerollButtonY(int leftPos, int topPos, int index) {
        return MissionPageLayout.getRerollButtonY(leftPos, topPos, index);
    }

    public static int getRerollButtonSize() {
        return MissionPageLayout.getRerollButtonSize();
    }

    public static int getCompleteButtonX(int leftPos) {
        return MissionPageLayout.getCompleteButtonX(leftPos);
    }

    public static int getCompleteButtonY(int leftPos, int topPos, int index) {
        return MissionPageLayout.getCompleteButtonY(leftPos, topPos, index);
    }

    public static int getCompleteButtonWidth() {
        return MissionPageLayout.getCompleteButtonWidth();
    }

    public static int getCompleteButtonHeight() {
        return MissionPageLayout.getCompleteButtonHeight();
    }

    /** Start button for timer capture missions */
    public static int getStartButtonX(int leftPos) {
        return MissionPageLayout.getStartButtonX(leftPos);
    }

    public static int getStartButtonY(int leftPos, int topPos, int index) {
        return MissionPageLayout.getStartButtonY(leftPos, topPos, index);
    }

    public static int getStartButtonWidth() { return 36; }

    public static int getStartButtonHeight() { return 16; }

    /** Check if timer has been started for a mission slot */
    public static boolean isTimerStarted(CompoundTag rootTag, int slotIndex) {
        if (rootTag == null || slotIndex < 0) return false;
        return rootTag.getLongOr("timerStart_" + slotIndex, 0L) > 0;
    }

    // ====================================================================
    // Page-specific render — the per-mission content (panel, icons, text, requirements,
    // progress bar, timer, reward block) plus the XP bar at the bottom of the GUI
    // (global, sits outside the per-mission rows).
    // ====================================================================

    public static void render(GuiGraphics g, Font font, int leftPos, int topPos, int mouseX, int mouseY, LabMenu menu, Minecraft mc) {
        CompoundTag tag = menu.getMissionTag();
        int x = leftPos + 30;

        List<DisplayRow> displayRows = getDisplayMissionsWithSlots(tag);

        Inventory inv = mc.player != null ? mc.player.getInventory() : null;

        int panelLeft = leftPos + 30 - 2;
        int panelRight = leftPos + 304 - 28;

        for (int i = 0; i < displayRows.size() && i < 3; i++) {
            DisplayRow row = displayRows.get(i);
            if (row == null) continue; // Empty placeholder row
            CompoundTag mission = row.mission;
            int slotIndex = row.slotIndex;
            int rowY = getMissionRowY(leftPos, topPos, i);

            // Get tier for background color
            String tier = mission.getStringOr("tier", "bronze");

            // Draw panel background with border
            int panelTop = rowY - 2;
            int panelBottom = rowY + 32 + 2; // 32 height + 2px padding
            g.fill(panelLeft, panelTop, panelRight, panelBottom, MissionPageLayout.getPanelBgForTier(tier));
            g.fill(panelLeft, panelTop, panelLeft + 1, panelBottom, MissionPageLayout.getTierBorderColor(tier));
            g.fill(panelLeft + 1, panelTop, panelRight, panelTop + 1, 0xFF808070);
            g.fill(panelLeft + 1, panelBottom - 1, panelRight, panelBottom, 0xFF808070);
            g.fill(panelRight - 1, panelTop, panelRight, panelBottom, 0xFF808070);

            // Draw mission type icon (24x24) on the LEFT - contextual based on mission type
            // Shifted right by 4px to give tier icon space on the left edge
            int iconSize = 24;
            int iconX = x + 4;
            int iconY = rowY;

            String desc = mission.getStringOr("desc", "Go ape and capture");

            if (isTimerMission(mission)) {
                g.blit(RenderPipelines.GUI_TEXTURED, MissionPageLayout.CLOCK_ICON, iconX, iconY, 0, 0, iconSize, iconSize, iconSize, iconSize, 0xFFFFFFFF);
            } else if (isCaptureMission(mission)) {
                // Capture missions: time net item at 1.5x scale
                g.pose().pushMatrix();
                g.pose().translate(iconX, iconY);
                g.pose().scale(1.5f, 1.5f);
                g.renderItem(new ItemStack(ModItems.TIME_NET.get()), 0, 0);
                g.pose().popMatrix();
            } else if (isShortsMission(mission)) {
                // Shorts missions: actual yellow shorts item at 1.5x scale
                g.pose().pushMatrix();
                g.pose().translate(iconX, iconY);
                g.pose().scale(1.5f, 1.5f);
                g.renderItem(new ItemStack(ModItems.YELLOW_SHORTS.get()), 0, 0);
                g.pose().popMatrix();
            } else if (isSlipBananasMission(mission)) {
                // Slip-on-bananas missions: the banana peel as the mission icon
                g.pose().pushMatrix();
                g.pose().translate(iconX, iconY);
                g.pose().scale(1.5f, 1.5f);
                g.renderItem(new ItemStack(ModItems.BANANA_PEEL.get()), 0, 0);
                g.pose().popMatrix();
            } else if (getGadgetMissionItem(mission) != null) {
                // Gadget missions: render the actual gadget item at 1.5x scale
                g.pose().pushMatrix();
                g.pose().translate(iconX, iconY);
                g.pose().scale(1.5f, 1.5f);
                g.renderItem(new ItemStack(getGadgetMissionItem(mission)), 0, 0);
                g.pose().popMatrix();
            } else {
                // Sprite-based mission icons
                Identifier missionTypeIcon = getMissionTypeIcon(mission, tier);
                g.blit(RenderPipelines.GUI_TEXTURED, missionTypeIcon, iconX, iconY, 0, 0, iconSize, iconSize, iconSize, iconSize, 0xFFFFFFFF);
            }

            // Draw tier icon on the LEFT edge, vertically centered (14x14)
            int tierIconSize = 14;
            int tierIconX = panelLeft - 6;
            int tierIconY = rowY + 9; // centered: (32-14)/2 = 9
            Identifier tierIcon = MissionPageLayout.getTierIcon(tier);
            if (tierIcon != null) {
                g.blit(RenderPipelines.GUI_TEXTURED, tierIcon, tierIconX, tierIconY, 0, 0, tierIconSize, tierIconSize, tierIconSize, tierIconSize, 0xFFFFFFFF);
            }

            // Draw mission description as title — left-aligned after icon
            int titleX = iconX + iconSize + 3;
            int titleFgColor = -1; // white
            g.drawString(font, Component.literal(desc), titleX, rowY + 2, titleFgColor, false);

            // Draw requirements
            ListTag req = mission.getListOrEmpty("req");
            int reqX = titleX;
            int reqY = rowY + 14;
            ItemStack hoveredItem = null;

            // Scale factors for requirements
            float itemScale = 0.55f;       // item icon scale
            float textScale = 0.75f;       // text scale
            int checkboxSize = 8;          // 16 * 0.5
            int spacing = 28;              // 16 + 12 gap

            // Check if this is an "any shorts" mix-and-match mission (show generic icon with total count)
            boolean shortsAnyMix = mission.getBoolean("shortsAnyMix").orElse(false);
            String missionIdForReq = mission.getStringOr("missionId", "");
            if ("collect_shorts_gold".equals(missionIdForReq) || "collect_shorts_silver".equals(missionIdForReq)) {
                shortsAnyMix = false;  // these are specific shorts, not a mix
            }

            if (shortsAnyMix && !req.isEmpty()) {
                // Sum all shorts requirements into one total
                int totalNeeded = 0;
                for (int r = 0; r < req.size(); r++) {
                    CompoundTag entry = req.getCompoundOrEmpty(r);
                    totalNeeded += entry.getIntOr("count", 0);
                }
                // Current count: all shorts in inventory (any type counts)
                int totalHave = inv != null ? MissionManager.getShortsCount(inv) : 0;

                // Draw generic any_shorts icon
                g.pose().pushMatrix();
                g.pose().translate(reqX, reqY);
                g.pose().scale(itemScale, itemScale);
                g.blit(RenderPipelines.GUI_TEXTURED, MissionPageLayout.ANY_SHORTS_ICON, 0, 0, 0, 0, 16, 16, 16, 16, 0xFFFFFFFF);
                g.pose().popMatrix();

                // Draw total count text
                int cbX = reqX + checkboxSize + 2;
                int cbY = reqY + 1 - 1;
                g.pose().pushMatrix();
                g.pose().translate(cbX, cbY);
                g.pose().scale(textScale, textScale);
                int countColor = totalHave >= totalNeeded ? 0xFF4ADE80 : 0xFFFFFFFF;
                g.drawString(font, totalHave + "/" + totalNeeded, 0, 0, countColor, false);
                g.pose().popMatrix();
            } else {
                // Normal per-item rendering
                for (int r = 0; r < req.size(); r++) {
                    CompoundTag entry = req.getCompoundOrEmpty(r);
                    String itemId = entry.getStringOr("id", "");
                    int count = entry.getIntOr("count", 0);

                    if (!itemId.isEmpty() && count > 0) {
                        try {
                            Item item = BuiltInRegistries.ITEM.get(Identifier.parse(itemId)).map(holder -> holder.value()).orElse(null);
                            if (item != null) {
                                ItemStack stack = new ItemStack(item, count);

                                // Draw item icon scaled down
                                g.pose().pushMatrix();
                                g.pose().translate(reqX, reqY);
                                g.pose().scale(itemScale, itemScale);
                                g.renderItem(stack, 0, 0);
                                g.renderItemDecorations(font, stack, 0, 0);
                                g.pose().popMatrix();

                                // Current vs required — count THIS item (per-item contribution)
                                int have = inv != null ? MissionPageLogic.countItem(inv, item) : 0;

                                // Position text right after the item icon
                                int cbX = reqX + 8 + 2; // right after item icon
                                int cbY = reqY + 1 - 1;

                                g.pose().pushMatrix();
                                float yOffset = have >= count ? 0 : 2.0f;
                                g.pose().translate(cbX, cbY + yOffset);

                                float currentTextScale = have >= count ? 1.2f : textScale;
                                g.pose().scale(currentTextScale, currentTextScale);

                                // Checkmark when satisfied, otherwise X/Y text
                                if (have >= count) {
                                    g.blit(RenderPipelines.GUI_TEXTURED, MissionPageLayout.CHECKMARK_ICON, 0, 0, 0, 0, checkboxSize, checkboxSize, checkboxSize, checkboxSize, 0xFFFFFFFF);
                                } else {
                                    // Incomplete: show "current/required" text
                                    g.drawString(font, have + "/" + count, 0, 0, 0xFFFFFFFF, false);
                                }
                                g.pose().popMatrix();

                                // Check hover using item icon bounds
                                if (mouseX >= reqX && mouseX < reqX + 8 &&
                                    mouseY >= reqY && mouseY < reqY + 8) {
                                    hoveredItem = stack;
                                }

                                reqX += spacing;
                            }
                        } catch (Exception ignored) {}
                    }
                }
            }

            // Progress bar (before Reward text)
            int[] progress = MissionPageLogic.getProgress(mission, tag, inv, slotIndex);
            int current = progress[0];
            int target = progress[1];

            if (target > 0) {
                int barX = titleX;
                // Below the requirements if there are any, else on the requirements line
                int barY = req.isEmpty() ? reqY : (rowY + 14 + 12);

                // Nudge progress bar down: extra 2px for non-shorts missions
                if (!isShortsMission(mission)) {
                    barY += 2;
                }
                int barW = 90;
                int barH = 4;

                // Fill fraction clamped to [0, 1]
                float fillFrac = Math.max(0, Math.min(1.0f, (float) current / target));
                int fillW = Math.round(fillFrac * barW);

                // Bar background
                g.blitSprite(RenderPipelines.GUI_TEXTURED, MissionPageLayout.XP_BAR_BG, barX, barY, barW, barH);

                if (fillW > 0) {
                    g.blitSprite(RenderPipelines.GUI_TEXTURED, MissionPageLayout.XP_BAR_FILL,
                        barW, barH, 0, 0, barX, barY, fillW, barH);
                    // Translucent tint over the filled part
                    g.fill(barX, barY, barX + fillW, barY + barH, 0x4066AAFF);
                }

                // Draw progress text or checkmark 4px after the bar, 1px up
                int textX = barX + barW + 4;
                int textY = barY - 1;
                if (current >= target) {
                    // Checkmark icon at 1.6x scale
                    g.pose().pushMatrix();
                    g.pose().translate(textX - 4, textY - 3 - 2);
                    g.pose().scale(1.6f, 1.6f);
                    g.blit(RenderPipelines.GUI_TEXTURED, MissionPageLayout.CHECKMARK_ICON, 0, 0, 0, 0, 8, 8, 8, 8, 0xFFFFFFFF);
                    g.pose().popMatrix();
                } else {
                    g.drawString(font, current + "/" + target, textX, textY, 0xFFFFFFFF, false);
                }
            }

            // Timer capture: show time remaining with clock icon
            if (isTimerMission(mission) && isTimerStarted(tag, slotIndex)) {
                int startX = getStartButtonX(leftPos);
                int startY = getStartButtonY(leftPos, topPos, i);

                // Prefer the cached remaining value; otherwise compute it from the start tick
                long timerTicks = tag.getLongOr("timerRemaining_" + slotIndex, 0L);
                if (timerTicks <= 0 && mc != null && mc.level != null) {
                    long timerStart = tag.getLongOr("timerStart_" + slotIndex, 0L);
                    int duration = mission.getIntOr("progressTimerDurationTicks", 0);
                    if (timerStart > 0 && duration > 0) {
                        long now = mc.level.getGameTime();
                        timerTicks = Math.max(0, timerStart + duration - now);
                    }
                }

                if (timerTicks > 0) {
                    int capturesInTimer = tag.getIntOr("capturesInTimer_" + slotIndex, 0);
                    int timerTarget = mission.getIntOr("progressTarget", 1);

                    // Format as M:SS
                    int totalSeconds = (int)(timerTicks / 20);
                    int minutes = totalSeconds / 60;
                    int seconds = totalSeconds % 60;
                    String timerText = String.format("%d:%02d", minutes, seconds);

                    // Clock icon (12x12)
                    int clockSize = 12;
                    g.blit(RenderPipelines.GUI_TEXTURED, MissionPageLayout.CLOCK_ICON, startX, startY, 0, 0, clockSize, clockSize, clockSize, clockSize, 0xFFFFFFFF);

                    // Timer text next to clock
                    int timerTextX = startX + clockSize + 3;
                    int timerTextY = startY + 2;
                    g.drawString(font, timerText, timerTextX, timerTextY, 0xFFFFFFFF, false);

                }
            }

            // ====== Reward (XP) text ======
            int completeX = getCompleteButtonX(leftPos);
            int completeY = getCompleteButtonY(leftPos, topPos, i);

            // Draw "Reward" and "# XP" to the LEFT of complete button (inside the row)
            int xpPercent = mission.getIntOr("xpPercent", 10);
            String rewardTxt = "Reward";
            String xpTxt = xpPercent + " XP";

            // Vertically center the two-line "Reward / N XP" block against an 18px height
            float rScale = 0.4f;
            float xRScale = 0.7f;
            int rewardH = 3;                 // line height at 0.4 scale
            int xpH = 6;                     // line height at 0.7 scale
            int bothH = rewardH + 4 + xpH;   // 4px gap between lines
            int maxW = (int)Math.max(font.width(rewardTxt) * rScale, font.width(xpTxt) * xRScale);
            int totalW = maxW;
            int rewardBlockX = completeX - totalW - 6; // 6px gap before the button
            int rewardY = completeY + (18 - bothH) / 2;

            // Reward banner: tier background + tier top border
            int[] bannerColors = MissionPageLayout.getRewardBannerColors(tier);
            int rBgColor = bannerColors[0];
            int rBorderColor = bannerColors[1];
            // Extend 4px left/right and 3px above/below the text
            int rpX = rewardBlockX - 4;
            int rpY = rewardY - 3;
            int rpW = totalW + 8;
            int rpH = bothH + 6;
            g.fill(rpX, rpY, rpX + rpW, rpY + rpH, rBgColor);
            g.hLine(rpX, rpX + rpW - 1, rpY, rBorderColor);                     // top border

            // "Reward"
            g.pose().pushMatrix();
            g.pose().translate(rewardBlockX, rewardY);
            g.pose().scale(rScale, rScale);
            g.drawString(font, Component.literal(rewardTxt), 0, 0, 0xFFE0C060, false);
            g.pose().popMatrix();
            // "# XP"
            g.pose().pushMatrix();
            g.pose().translate(rewardBlockX, rewardY + rewardH + 4);
            g.pose().scale(xRScale, xRScale);
            g.drawString(font, Component.literal(xpTxt), 0, 0, 0xFFFFFFFF, false);
            g.pose().popMatrix();

            // Tooltip for the hovered requirement item
            if (hoveredItem != null) {
                Component tip = Component.literal(hoveredItem.getCount() + " ").append(hoveredItem.getHoverName());
                g.setTooltipForNextFrame(font, tip, mouseX, mouseY);
            }
        }

        // ====== Protagonist level XP bar ======
        int level = ProtagonistLevel.getLevelFromTag(tag);
        float xpPercent = ProtagonistLevel.getXpPercentFromTag(tag);
        int xpBarX = leftPos + 66;
        int xpBarY = topPos + 182;
        g.drawString(font, Component.literal("Protagonist Lv." + level), xpBarX, xpBarY - 12, 0xFFFFFFFF, false);
        float progress01 = Math.max(0.0f, Math.min(1.0f, xpPercent / 100.0f));
        int filled = Math.round(progress01 * 152.0f);
        g.blitSprite(RenderPipelines.GUI_TEXTURED, MissionPageLayout.XP_BAR_BG, xpBarX, xpBarY, 152, 5);
        if (filled > 0) {
            g.blitSprite(RenderPipelines.GUI_TEXTURED, MissionPageLayout.XP_BAR_FILL, 152, 5, 0, 0, xpBarX, xpBarY, filled, 5);
            g.fill(xpBarX, xpBarY, xpBarX + filled, xpBarY + 5, 0x40FFCC44);
        }
        g.drawString(font, String.format("%.0f%%", xpPercent), xpBarX + 152 + 4, xpBarY - 1, 0xFFFFFFFF, false);
    }
}
