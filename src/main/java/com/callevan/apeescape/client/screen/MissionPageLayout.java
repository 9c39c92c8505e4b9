/*
 * Holds pixel offsets, ARGB colors and texture identifiers for a missions page, plus static
 * helpers that turn a screen origin and a mission row index into button coordinates. Every per-row
 * button position is built on getMissionRowY, so changing ROW_0_Y_OFF, ROW_HEIGHT or ROW_GAP moves
 * all row buttons together. Tier strings are matched case-insensitively, with null and unknown
 * values falling back to bronze and "none" getting grey colors and no trophy. Nothing is stored
 * beyond constants, so the helpers can be called in any order.
 */
package com.callevan.apeescape.client.screen;

import net.minecraft.resources.Identifier;

/**
 * Layout constants and position helpers for the Mission Lab Missions page.
 */
public final class MissionPageLayout {
    /**
     * The private constructor stops instantiation; every member is static.
     */
    private MissionPageLayout() {}

    public static final int TIER_ICON_SIZE = 14;
    public static final int MISSION_TYPE_ICON_SIZE = 24;
    public static final int REROLL_ICON_SIZE = 12;
    public static final int BASE_X_OFF = 30;
    public static final int CONTENT_X_OFF = 4;
    public static final int ROW_0_Y_OFF = 56;
    /**
     * Rows are spaced ROW_HEIGHT + ROW_GAP = 37 px apart, so row 0 starts at topPos+56, row 1 at
     * topPos+93 and row 2 at topPos+130.
     */
    public static final int ROW_HEIGHT = 32;
    public static final int ROW_GAP = 5;
    public static final int COMPLETE_BTN_X_OFF = 218;
    public static final int PANEL_PAD = 2;
    public static final int COMPLETE_BTN_W = 18;
    public static final int COMPLETE_BTN_H = 18;
    public static final int START_BTN_X_OFF = 150;
    public static final int START_BTN_W = 36;
    public static final int START_BTN_H = 16;
    public static final int REROLL_BTN_GAP = 2;
    public static final int REWARD_GAP = 6;
    public static final int REWARD_COMPLETE_Y_OFFSET = 8;
    public static final int REROLL_Y_OFFSET = 6;
    public static final int LAB_DISPLAY_WIDTH = 304;
    public static final int PANEL_RIGHT_MARGIN = 28;
    public static final int PROGRESS_BAR_W = 90;
    public static final int PROGRESS_BAR_H = 4;
    /**
     * Colors are packed as 0xAARRGGBB, so this blue is drawn at alpha 0x40 (64 of 255); the
     * PANEL_BG_* values below use alpha 0x14, making the tier panels only faintly tinted.
     */
    public static final int PROGRESS_BAR_TINT = 0x4066AAFF;

    // XP bar: fixed coordinates
    public static final int XP_BAR_Y_OFF = 182;
    public static final int XP_BAR_X_OFF = 66;
    public static final int XP_BAR_WIDTH = 152;
    public static final int XP_BAR_HEIGHT = 5;
    public static final int XP_BAR_TINT = 0x40FFCC44;
    /**
     * These two use the minecraft namespace and are written as GUI sprite names, without the
     * textures/ prefix and .png suffix that the mod's own icons below carry.
     */
    public static final Identifier XP_BAR_BG = Identifier.fromNamespaceAndPath("minecraft", "hud/experience_bar_background");
    public static final Identifier XP_BAR_FILL = Identifier.fromNamespaceAndPath("minecraft", "hud/experience_bar_progress");

    public static final int PANEL_BORDER = 0xFF808070;
    public static final int PANEL_BG_BRONZE = 0x14CD7F32;
    public static final int PANEL_BG_SILVER = 0x14C0C0C0;
    public static final int PANEL_BG_GOLD = 0x14FFD700;
    public static final int TIER_BORDER_BRONZE = 0xFFCD7F32;
    public static final int TIER_BORDER_SILVER = 0xFFC0C0C0;
    public static final int TIER_BORDER_GOLD = 0xFFFFD700;
    public static final int PANEL_BG_NONE = 0x14AAAAAA;
    public static final int TIER_BORDER_NONE = 0xFFAAAAAA;
    public static final int REWARD_BANNER_BG_NONE = 0x505A5A5A;
    public static final int TEXT_PRIMARY = 0xFFFFFFFF;
    public static final int TEXT_MET = 0xFF4ADE80;
    public static final float REWARD_TEXT_SCALE = 0.7f;
    /** Scale for the XP/ITEMS reward label text. */
    public static final float REWARD_LABEL_SCALE = 0.4f;
    public static final float CHECKMARK_REQ_SCALE = 1.2f;
    /** X/Y scale for the green ✓ beside the progress bar after mission completion. */
    public static final float CHECKMARK_PROGRESS_SCALE = 1.6f;
    /** Nudge the requirement checkmark up/down (negative = up). */
    public static final int CHECKMARK_REQ_Y_OFFSET = -1;
    public static final int CHECKMARK_PROGRESS_Y_OFFSET = -2;
    /** Extra y nudge for progress bars. */
    public static final int PROGRESS_BAR_Y_OFFSET_NON_SHORTS = 2;
    public static final int REWARD_TEXT_COLOR = 0xFFE0C060;
    /** Fixed horizontal gap (px) between the XP/ITEMS reward label and its value. */
    public static final int REWARD_LABEL_XP_GAP = 4;
    public static final int REWARD_BANNER_PAD_H = 4;
    public static final int REWARD_BANNER_PAD_V = 3;
    public static final int REWARD_BANNER_BG_BRONZE = 0x508B5A2B;
    public static final int REWARD_BANNER_BG_SILVER  = 0x506B6B6B;
    public static final int REWARD_BANNER_BG_GOLD    = 0x508B6914;
    /** Returns the reward banner background and border colors for the given mission tier. */
    public static int[] getRewardBannerColors(String tier) {
        if (tier == null) return new int[]{ REWARD_BANNER_BG_BRONZE, TIER_BORDER_BRONZE };
        return switch (tier.toLowerCase()) {
            case "silver" -> new int[]{ REWARD_BANNER_BG_SILVER, TIER_BORDER_SILVER };
            case "gold"   -> new int[]{ REWARD_BANNER_BG_GOLD,   TIER_BORDER_GOLD  };
            case "none"   -> new int[]{ REWARD_BANNER_BG_NONE,   TIER_BORDER_NONE  };
            default       -> new int[]{ REWARD_BANNER_BG_BRONZE, TIER_BORDER_BRONZE };
        };
    }

    // Tier trophy icons
    public static final Identifier BRONZE_TROPHY   = Identifier.fromNamespaceAndPath("apeescape", "textures/gui/icons/bronze_trophy.png");
    public static final Identifier SILVER_TROPHY = Identifier.fromNamespaceAndPath("apeescape", "textures/gui/icons/silver_trophy.png");
    public static final Identifier GOLD_TROPHY   = Identifier.fromNamespaceAndPath("apeescape", "textures/gui/icons/gold_trophy.png");

    public static final Identifier REROLL_ICON   = Identifier.fromNamespaceAndPath("apeescape", "textures/gui/icons/reroll.png");
    // Small green checkmark shown next to a progress bar once its requirement is satisfied.
    public static final Identifier CHECKMARK_ICON = Identifier.fromNamespaceAndPath("apeescape", "textures/gui/icons/checkmark.png");

    // Mission type icons
    /** Shown for any_shorts missions. */
    public static final Identifier ANY_SHORTS_ICON = Identifier.fromNamespaceAndPath("apeescape", "textures/gui/icons/any_shorts.png");
    public static final Identifier CLOCK_ICON = Identifier.fromNamespaceAndPath("apeescape", "textures/gui/icons/clock.png");
    /** Shown for pop_balloons missions. */
    public static final Identifier BALLOON_ICON = Identifier.fromNamespaceAndPath("apeescape", "textures/gui/icons/balloon.png");
    public static final Identifier COMBO_ICON   = Identifier.fromNamespaceAndPath("apeescape", "textures/gui/combo.png");

    public static final Identifier FIGHT_ICON = Identifier.fromNamespaceAndPath(
            "apeescape", "textures/gui/icons/boss_specter.png");

    // Boss icon path pattern and boss mission id prefix.
    public static final String BOSS_ICON_PATH = "textures/gui/icons/boss_%s.png";
    public static final String BOSS_MISSION_ID_PREFIX_ICON = "boss_tier";

    /**
     * Only topPos and the index affect the result. With topPos 10 and missionIndex 2 it returns 10
     * + 56 + 2 * 37 = 140.
     */
    public static int getMissionRowY(int leftPos, int topPos, int missionIndex) {
        return topPos + ROW_0_Y_OFF + missionIndex * (ROW_HEIGHT + ROW_GAP);
    }

    public static int getRerollButtonX(int leftPos) {
        // Works out to leftPos + 268, which places the reroll icon 2 px to the right of the
        // complete button's right edge at leftPos + 266.
        return leftPos + BASE_X_OFF + COMPLETE_BTN_X_OFF + COMPLETE_BTN_W + REROLL_BTN_GAP;
    }

    public static int getRerollButtonY(int leftPos, int topPos, int missionIndex) {
        int rowY = getMissionRowY(leftPos, topPos, missionIndex);
        // Adds 2 + 8 + 6 = 16 to the row top, so the 12 px reroll icon covers rowY+16 to rowY+28
        // inside the 32 px row.
        return rowY + PANEL_PAD + 8 + REROLL_Y_OFFSET;
    }

    /**
     * Wraps REROLL_ICON_SIZE so that hit-testing and drawing read the same size.
     */
    public static int getRerollButtonSize() {
        return REROLL_ICON_SIZE;
    }

    public static int getCompleteButtonX(int leftPos) {
        // Works out to leftPos + 248, the left edge that getRerollButtonX builds on.
        return leftPos + BASE_X_OFF + COMPLETE_BTN_X_OFF;
    }

    public static int getCompleteButtonY(int leftPos, int topPos, int missionIndex) {
        int rowY = getMissionRowY(leftPos, topPos, missionIndex);
        // Adds 2 + 5 + 8 = 15 to the row top. For row 0 with topPos 0, the button's top is at y
        // 71.
        return rowY + PANEL_PAD + 5 + REWARD_COMPLETE_Y_OFFSET;
    }

    public static int getCompleteButtonWidth() {
        return COMPLETE_BTN_W;
    }

    public static int getCompleteButtonHeight() {
        return COMPLETE_BTN_H;
    }

    public static int getStartButtonX(int leftPos) {
        // Works out to leftPos + 180, so the 36 px start button ends at leftPos + 216, well left
        // of the complete button.
        return leftPos + BASE_X_OFF + START_BTN_X_OFF;
    }

    public static int getStartButtonY(int leftPos, int topPos, int missionIndex) {
        int rowY = getMissionRowY(leftPos, topPos, missionIndex);
        // Adds 2 + 9 = 11 to the row top, so the 16 px start button spans rowY+11 to rowY+27.
        return rowY + PANEL_PAD + 9;
    }

    /**
     * Unlike the color helpers, this returns null for "none", so callers must check for null
     * before drawing a trophy; null or unknown tiers still get the bronze trophy.
     */
    public static Identifier getTierIcon(String tier) {
        if (tier == null) return BRONZE_TROPHY;
        return switch (tier.toLowerCase()) {
            case "silver" -> SILVER_TROPHY;
            case "gold"   -> GOLD_TROPHY;
            case "none"   -> null;
            default       -> BRONZE_TROPHY;
        };
    }

    /**
     * Uses the same tier matching as getRewardBannerColors, so the border here equals index 1 of
     * that method's array for every input.
     */
    public static int getTierBorderColor(String tier) {
        if (tier == null) return TIER_BORDER_BRONZE;
        return switch (tier.toLowerCase()) {
            case "silver" -> TIER_BORDER_SILVER;
            case "gold" -> TIER_BORDER_GOLD;
            case "none" -> TIER_BORDER_NONE;
            default -> TIER_BORDER_BRONZE;
        };
    }

    /**
     * A null tier, or any value other than silver, gold or none in any letter case, gives the
     * bronze panel tint.
     */
    public static int getPanelBgForTier(String tier) {
        if (tier == null) return PANEL_BG_BRONZE;
        return switch (tier.toLowerCase()) {
            case "silver" -> PANEL_BG_SILVER;
            case "gold" -> PANEL_BG_GOLD;
            case "none" -> PANEL_BG_NONE;
            default -> PANEL_BG_BRONZE;
        };
    }
}
