/*
 * Declares the mod's HUD layout settings as a NeoForge config spec, built once in a static
 * initializer. Every value is an integer pixel offset nested under "hud" and then one subsection
 * per overlay, each with its own default and allowed range. The public IntValue handles are what
 * rendering code reads. SPEC is package-private, so registering it with the mod has to happen from
 * inside this package.
 */
package com.callevan.apeescape;

import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {
    /**
     * Used only while the static block runs; every push and pop on it shapes the nesting of the
     * finished SPEC.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Each handle reads the current value from the loaded config; the spec validates every entry
     * against the range given to defineInRange.
     */
    public static final ModConfigSpec.IntValue COMBO_OFFSET_RIGHT;
    public static final ModConfigSpec.IntValue COMBO_OFFSET_BOTTOM;
    public static final ModConfigSpec.IntValue SLINGBACK_OFFSET_RIGHT;
    public static final ModConfigSpec.IntValue SLINGBACK_OFFSET_BOTTOM;
    public static final ModConfigSpec.IntValue PIPOTCHI_STATUS_OFFSET_RIGHT;
    public static final ModConfigSpec.IntValue PIPOTCHI_STATUS_OFFSET_TOP;
    public static final ModConfigSpec.IntValue PIPOTCHI_GUIDE_OFFSET_TOP;
    public static final ModConfigSpec.IntValue PIPOTCHI_GUIDE_OFFSET_CENTER_X;
    public static final ModConfigSpec.IntValue MONKEY_CAPTURE_OFFSET_LEFT;
    public static final ModConfigSpec.IntValue MONKEY_CAPTURE_OFFSET_CENTER_Y;
    public static final ModConfigSpec.IntValue TIMER_MISSION_OFFSET_RIGHT;
    public static final ModConfigSpec.IntValue TIMER_MISSION_OFFSET_BOTTOM;
    public static final ModConfigSpec.IntValue MISSION_TRACKER_OFFSET_LEFT;
    public static final ModConfigSpec.IntValue MISSION_TRACKER_OFFSET_CENTER_Y;

    /**
     * Assigned last in the static block, after every section has been popped, so that it captures
     * the full tree.
     */
    static final ModConfigSpec SPEC;

    static {
        // The translation key labels the section in the config screen, while the comment text is
        // written next to it in the config file. Every push that follows must be matched by a pop,
        // or the next section would end up nested inside the previous one.
        BUILDER.translation("apeescape.configuration.hud")
                .comment("HUD element positions. All values are pixel offsets from their respective screen anchor.")
                .push("hud");

        BUILDER.translation("apeescape.configuration.hud.combo")
                .comment("Combo counter — anchored to bottom-right").push("combo");
        // Default 10 px from the right and 52 px from the bottom, each allowed from 0 to 500, so
        // the combo counter can never be placed past its anchor edge.
        COMBO_OFFSET_RIGHT = BUILDER.translation("apeescape.configuration.hud.combo.offset_from_right")
                .comment("Pixels from the right edge of the screen.")
                .defineInRange("offsetFromRight", 10, 0, 500);
        COMBO_OFFSET_BOTTOM = BUILDER.translation("apeescape.configuration.hud.combo.offset_from_bottom")
                .comment("Pixels from the bottom of the screen.")
                .defineInRange("offsetFromBottom", 52, 0, 500);
        BUILDER.pop();

        BUILDER.translation("apeescape.configuration.hud.slingback")
                .comment("Slingback ammo icon — anchored to bottom-right").push("slingback");
        SLINGBACK_OFFSET_RIGHT = BUILDER.translation("apeescape.configuration.hud.slingback.offset_from_right")
                .comment("Pixels from the right edge of the screen.")
                .defineInRange("offsetFromRight", 110, 0, 500);
        SLINGBACK_OFFSET_BOTTOM = BUILDER.translation("apeescape.configuration.hud.slingback.offset_from_bottom")
                .comment("Pixels from the bottom of the screen.")
                .defineInRange("offsetFromBottom", 20, 0, 500);
        BUILDER.pop();

        BUILDER.translation("apeescape.configuration.hud.pipotchi_status")
                .comment("Pipotchi status icon — anchored to top-right").push("pipotchi_status");
        PIPOTCHI_STATUS_OFFSET_RIGHT = BUILDER.translation("apeescape.configuration.hud.pipotchi_status.offset_from_right")
                .comment("Pixels between the icon and the right edge of the screen.")
                .defineInRange("offsetFromRight", 6, 0, 500);
        PIPOTCHI_STATUS_OFFSET_TOP = BUILDER.translation("apeescape.configuration.hud.pipotchi_status.offset_from_top")
                .comment("Pixels from the top of the screen.")
                .defineInRange("offsetFromTop", 10, 0, 500);
        BUILDER.pop();

        BUILDER.translation("apeescape.configuration.hud.pipotchi_guide")
                .comment("Pipotchi biome guide panel — centered horizontally").push("pipotchi_guide");
        PIPOTCHI_GUIDE_OFFSET_TOP = BUILDER.translation("apeescape.configuration.hud.pipotchi_guide.offset_from_top")
                .comment("Pixels from the top of the screen.")
                .defineInRange("offsetFromTop", 12, 0, 500);
        // This is one of three signed settings: from -400 to 400, with 0 leaving the panel exactly
        // centred.
        PIPOTCHI_GUIDE_OFFSET_CENTER_X = BUILDER.translation("apeescape.configuration.hud.pipotchi_guide.offset_from_center_x")
                .comment("Horizontal shift from screen center in pixels. Negative moves left, positive moves right.")
                .defineInRange("offsetFromCenterX", 0, -400, 400);
        BUILDER.pop();

        BUILDER.translation("apeescape.configuration.hud.monkey_capture")
                .comment("Monkey capture notification — slides in from the left").push("monkey_capture");
        MONKEY_CAPTURE_OFFSET_LEFT = BUILDER.translation("apeescape.configuration.hud.monkey_capture.offset_from_left")
                .comment("Pixels from the left edge when the notification is fully visible.")
                .defineInRange("offsetFromLeft", 10, 0, 500);
        // Stored under the config key offsetFromCenter; the translation key and the config key are
        // separate strings, so renaming one leaves the other unchanged.
        MONKEY_CAPTURE_OFFSET_CENTER_Y = BUILDER.translation("apeescape.configuration.hud.monkey_capture.offset_from_center_y")
                .comment("Vertical offset in pixels from the center of the screen. Negative moves it up.")
                .defineInRange("offsetFromCenter", 0, -400, 400);
        BUILDER.pop();

        BUILDER.translation("apeescape.configuration.hud.timer_mission")
                .comment("Timer mission overlay — anchored to bottom-right").push("timer_mission");
        // The default of 0 puts the timer overlay flush against the right edge.
        TIMER_MISSION_OFFSET_RIGHT = BUILDER.translation("apeescape.configuration.hud.timer_mission.offset_from_right")
                .comment("Pixels from the right edge of the screen.")
                .defineInRange("offsetFromRight", 0, 0, 500);
        TIMER_MISSION_OFFSET_BOTTOM = BUILDER.translation("apeescape.configuration.hud.timer_mission.offset_from_bottom")
                .comment("Pixels from the bottom of the screen.")
                .defineInRange("offsetFromBottom", 56, 0, 500);
        BUILDER.pop();

        BUILDER.translation("apeescape.configuration.hud.mission_tracker")
                .comment("Mission tracker overlay — left side, vertically centered").push("mission_tracker");
        MISSION_TRACKER_OFFSET_LEFT = BUILDER.translation("apeescape.configuration.hud.mission_tracker.offset_from_left")
                .comment("Pixels from the left edge of the screen.")
                .defineInRange("offsetFromLeft", 4, 0, 500);
        // The default of -20 starts the tracker 20 px above the vertical centre, since negative
        // values move it up.
        MISSION_TRACKER_OFFSET_CENTER_Y = BUILDER.translation("apeescape.configuration.hud.mission_tracker.offset_from_center_y")
                .comment("Vertical shift in pixels from screen center. Negative moves it up.")
                .defineInRange("offsetFromCenterY", -20, -400, 400);
        BUILDER.pop();

        // Closes the outer "hud" section opened at the top; without this final pop, SPEC would be
        // built with that section still open.
        BUILDER.pop();

        SPEC = BUILDER.build();
    }
}
