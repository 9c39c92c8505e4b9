/*
 * Checks MissionPageLayout's pixel positions for the mission board's three rows, and how
 * MissionPage turns the synced mission list into display rows. The layout test asserts geometric
 * invariants for each row: the buttons sit vertically inside the padded row panel, run left to
 * right as start, complete, reroll, stay inside the GUI width, and the panels do not overlap. The
 * row test shows that boss missions and empty slots get no display row, yet boss slots stay in the
 * full list. It also shows that a lone intro mission is padded with nulls so it lands in the
 * middle row.
 */
package com.callevan.apeescape.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

import org.junit.jupiter.api.Test;

/** Where the mission board puts its rows and buttons, and which missions get a row. */
class MissionPageLayoutTest {

    @Test
    void eachRowsButtonsSitInsideItsPanelWithoutOverlapping() {
        // The origin values are arbitrary; each assertion compares positions relative to the row
        // panel or to left.
        int left = 61, top = 12;
        for (int i = 0; i < 3; i++) {
            int rowY = MissionPageLayout.getMissionRowY(left, top, i);
            // A row's panel reaches 2 pixels above and below the row's ROW_HEIGHT band, and every
            // button must fit within those bounds.
            int panelTop = rowY - 2, panelBottom = rowY + MissionPageLayout.ROW_HEIGHT + 2;
            int completeX = MissionPageLayout.getCompleteButtonX(left), completeY = MissionPageLayout.getCompleteButtonY(left, top, i);
            int rerollX = MissionPageLayout.getRerollButtonX(left), rerollY = MissionPageLayout.getRerollButtonY(left, top, i);
            int startX = MissionPageLayout.getStartButtonX(left), startY = MissionPageLayout.getStartButtonY(left, top, i);
            int size = MissionPageLayout.getRerollButtonSize();

            assertTrue(completeY >= panelTop && completeY + MissionPageLayout.getCompleteButtonHeight() <= panelBottom, "complete in row " + i);
            assertTrue(rerollY >= panelTop && rerollY + size <= panelBottom, "reroll in row " + i);
            assertTrue(startY >= panelTop && startY + MissionPageLayout.START_BTN_H <= panelBottom, "start in row " + i);
            assertTrue(startX + MissionPageLayout.START_BTN_W <= completeX, "start left of complete");
            assertTrue(completeX + MissionPageLayout.getCompleteButtonWidth() <= rerollX, "reroll right of complete");
            assertTrue(rerollX + size <= left + MissionPageLayout.LAB_DISPLAY_WIDTH, "reroll inside the GUI");
            // The next panel's padded top must start at or below the previous row's padded bottom.
            if (i > 0) assertTrue(panelTop >= MissionPageLayout.getMissionRowY(left, top, i - 1) + MissionPageLayout.ROW_HEIGHT + 2, "rows apart");
        }
    }

    private static CompoundTag slot(String missionId, String tier) {
        CompoundTag m = new CompoundTag();
        m.putString("missionId", missionId);
        m.putString("tier", tier);
        return m;
    }

    @Test
    void bossMissionsGetNoRowAndALoneIntroMissionTakesTheMiddleRow() {
        ListTag missions = new ListTag();
        missions.add(slot("capture_monkeys", "bronze"));
        // An empty tag stands in for an unfilled slot at index 1; it produces no row in either
        // list.
        missions.add(new CompoundTag());
        missions.add(slot("boss_tier_specter", "gold"));
        CompoundTag tag = new CompoundTag();
        tag.put("missions", missions);
        List<MissionPage.DisplayRow> rows = MissionPage.getDisplayMissionsWithSlots(tag);
        assertEquals(1, rows.size());
        assertEquals(0, rows.getFirst().slotIndex);
        // The full list keeps slot 2, the boss mission, while the display list dropped it.
        assertEquals(List.of(0, 2), MissionPage.getAllMissionsWithSlots(tag).stream().map(r -> r.slotIndex).toList(), "the boss still counts for the toast");

        ListTag intro = new ListTag();
        intro.add(new CompoundTag());
        intro.add(slot("intro_capture_5", "none"));
        tag.put("missions", intro);
        rows = MissionPage.getDisplayMissionsWithSlots(tag);
        // With only slot 1 filled, the display list still has three entries, so the list position
        // is the row and nulls mark empty rows.
        assertEquals(3, rows.size());
        assertNull(rows.get(0));
        assertEquals(1, rows.get(1).slotIndex);
        assertNull(rows.get(2));
    }
}
