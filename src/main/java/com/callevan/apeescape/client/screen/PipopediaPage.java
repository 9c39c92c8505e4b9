/*
 * Builds, draws and handles input for a two-panel encyclopedia page that a host screen places at
 * its own origin: a scrollable list of category headers and entries on the left, and the selected
 * entry's translated title and wrapped description on the right. The host passes the same
 * leftPos/topPos to render, handleScroll and handleClick, because each of them derives the panel
 * rectangles from those origins and the fixed insets. The rows list drives both drawing and hit
 * testing, which walk it with the same header/row heights and gaps, so any row a click resolves to
 * is the one drawn under the cursor. Scroll offsets and the selected entry are shared between the
 * handlers and render, and render clamps the offsets each frame. updateState adds or removes the
 * Pipotrons row at level 15 and sets its unread ALERT tag, which a click on that row clears and
 * reports to the server.
 */
package com.callevan.apeescape.client.screen;

import com.callevan.apeescape.network.MarkPipotronEntrySeenPayload;
import com.callevan.apeescape.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Pipopedia — a two-panel book-style page widget.
 * LEFT: Scrollable sidebar navigation grouped by category headers.
 * RIGHT: Scrollable content viewer with entry title and description.
 *
 * Drop into any screen: instantiate, implement render override + mouse handlers.
 */
public final class PipopediaPage {

    // ===== Data =====
    // Row: isHeader true = category header, false = entry
    public record Row(boolean isHeader, String label, String entryId) {}

    // ===== Layout constants =====
    private static final int ROW_HEIGHT = 18;
    /**
     * Vertical spacing added after every row, headers included, both when drawing and when hit
     * testing.
     */
    private static final int ROW_GAP = 2;
    private static final int HEADER_HEIGHT = 14;
    private static final int CONTENT_PADDING = 8;

    // Page inset from panel edges
    private static final int PEDIA_INSET_LEFT = 16;
    /**
     * The right inset is wider than the left, so the content border ends 24 pixels short of the
     * display's right edge.
     */
    private static final int PEDIA_INSET_RIGHT = 24;
    private static final int PEDIA_INSET_TOP = 54;
    private static final int PEDIA_INSET_BOTTOM = 30;

    // Button visual constants
    private static final int PEDIA_BTN_BG = 0x40FFFF00;
    /**
     * Used for both the selected row and the hovered row, so hovering looks the same as selecting.
     */
    private static final int PEDIA_BTN_BG_SELECTED = 0x60FFCC00;
    private static final int PEDIA_HEADER_COLOR = 0xFF505050;
    private static final int PEDIA_ICON_SIZE = 14;
    private static final int PEDIA_VARIANT_ICON_SIZE = 16;
    private static final int PEDIA_VARIANT_GAP = 6;
    /**
     * List text is drawn at 80% size; positions are divided by this factor before drawing so the
     * scaled text still lands at the intended screen pixel.
     */
    private static final float PEDIA_LIST_FONT_SCALE = 0.80f;
    private static final int PEDIA_BORDER_COLOR = 0x60FFFF00;
    private static final int PEDIA_BORDER_WIDTH = 2;

    // ===== State =====
    private final int displayWidth;
    /**
     * Derived once in the constructor; the page keeps no reference to the display size beyond
     * displayWidth, so a resized host needs a new instance.
     */
    private final int innerWidth;
    private final int innerHeight;
    private final int sidebarWidth;
    private final int contentWidth;

    /**
     * Pixel offset of the list, clamped to [0, total list height minus innerHeight] in render and
     * handleScroll.
     */
    private int sidebarScroll = 0;
    /**
     * Only floored at zero when scrolling; the upper bound depends on wrapped text height, which
     * needs the Font, so render clamps it.
     */
    private int contentScroll = 0;
    /**
     * Null means nothing is selected and the content panel shows a placeholder; it is set only
     * from an entry row's id.
     */
    private String selectedEntryId = null;

    // Pre-built rows (rebuilt when the Pipotrons entry becomes unlocked or locked)
    private final List<Row> rows = new ArrayList<>();
    /**
     * Tracks the last unlock state so updateState can rebuild rows only when it flips.
     */
    private boolean pipotronUnlocked = false;
    /**
     * Drives the pulsing ALERT tag on the Pipotrons row; set by updateState, cleared locally when
     * that row is clicked.
     */
    private boolean pipotronUnread = false;

    /**
     * Example with 256 by 200: innerWidth = 256 - 16 - 24 = 216, innerHeight = 200 - 54 - 30 =
     * 116, sidebarWidth = 216 * 34 / 100 = 73 (integer division), contentWidth = 143.
     */
    public PipopediaPage(int displayWidth, int displayHeight) {
        this.displayWidth = displayWidth;
        this.innerWidth = displayWidth - PEDIA_INSET_LEFT - PEDIA_INSET_RIGHT;
        this.innerHeight = displayHeight - PEDIA_INSET_TOP - PEDIA_INSET_BOTTOM;
        this.sidebarWidth = (innerWidth * 34) / 100;
        this.contentWidth = innerWidth - sidebarWidth;
        buildRows();
    }

    // ===== Row construction =====

    private void buildRows() {
        // Cleared first so a rebuild replaces rather than appends; header rows carry a null
        // entryId, which the click handler relies on to ignore them.
        rows.clear();
        // Missions — always visible
        rows.add(new Row(true, "Missions", null));
        rows.add(new Row(false, "Lab Console", "lab_console"));
        // Monkeys — always visible
        rows.add(new Row(true, "Monkeys", null));
        rows.add(new Row(false, "Yellow Monkey", "yellow_monkey"));
        rows.add(new Row(false, "Blue Monkey", "blue_monkey"));
        rows.add(new Row(false, "White Monkey", "white_monkey"));
        rows.add(new Row(false, "Aqua Monkey", "sky_blue_monkey"));
        rows.add(new Row(false, "Red Monkey", "red_monkey"));
        rows.add(new Row(false, "Black Monkey", "black_monkey"));
        rows.add(new Row(false, "Green Monkey", "green_monkey"));
        // Imposters — always visible
        rows.add(new Row(false, "Imposters", "imposter_monkeys"));
        // Pipotrons sits under the Monkeys header right after Imposters and is the only
        // conditional row, so the list is 4 headers plus 23 or 24 entries.
        if (pipotronUnlocked) {
            rows.add(new Row(false, "Pipotrons", "pipotrons"));
        }
        // Gadgets — always visible
        rows.add(new Row(true, "Gadgets", null));
        rows.add(new Row(false, "Monkey Net", "time_net"));
        rows.add(new Row(false, "Stun Club", "stun_club"));
        rows.add(new Row(false, "Monkey Radar", "monkey_radar"));
        rows.add(new Row(false, "Water Net", "water_net"));
        rows.add(new Row(false, "Magic Punch", "magic_punch"));
        rows.add(new Row(false, "Sky Flyer", "sky_flyer"));
        rows.add(new Row(false, "Super Hoop", "super_hoop"));
        rows.add(new Row(false, "Bananarang", "bananarang"));
        rows.add(new Row(false, "Slingback", "slingback"));
        rows.add(new Row(false, "Electro Magnet", "electro_magnet"));
        rows.add(new Row(false, "Water Cannon", "water_cannon"));
        rows.add(new Row(false, "Pipo Circuit", "pipo_circuit"));
        // Pipotchi — always visible
        rows.add(new Row(true, "Pipotchi", null));
        rows.add(new Row(false, "Pipotchi", "pipotchi"));
        rows.add(new Row(false, "Mini Shorts", "mini_shorts"));
    }

    /**
     * Called by the host with the current level and unread flag; at level 14 the row is absent, at
     * 15 or more it appears. Rebuilding only on a change keeps repeated calls from churning the
     * list, while the unread flag is overwritten every call.
     */
    public void updateState(int level, boolean unread) {
        boolean nowUnlocked = level >= 15;
        if (nowUnlocked != pipotronUnlocked) {
            pipotronUnlocked = nowUnlocked;
            buildRows();
        }
        this.pipotronUnread = unread;
    }

    /**
     * Resets only the scroll offsets; the selected entry is kept.
     */
    public void resetScroll() {
        sidebarScroll = 0;
        contentScroll = 0;
    }

    // ===== Layout helpers =====

    private int getSidebarTotalHeight() {
        // Sums each row's height plus the gap after it. Without Pipotrons: 4 headers * (14 + 2) +
        // 23 entries * (18 + 2) = 524; with it 544. With innerHeight 116 the maximum sidebar
        // scroll is then 408.
        int h = 0;
        for (Row r : rows) {
            h += r.isHeader() ? HEADER_HEIGHT : ROW_HEIGHT;
            h += ROW_GAP;
        }
        return h;
    }

    // ===== Content mapping =====

    private static Component getEntryName(String entryId) {
        // Entry ids map straight to translation keys, so a new entry id needs matching entry and
        // desc keys in the language file.
        return entryId == null ? Component.literal("") : Component.translatable("apeescape.pipopedia.entry." + entryId);
    }

    private static Component getDescription(String entryId) {
        return entryId == null ? Component.literal("") : Component.translatable("apeescape.pipopedia.desc." + entryId);
    }

    /**
     * Must mirror renderMiniShortsContent: the intro, then seven variant blocks each at least 16
     * pixels tall (the icon) or their wrapped text height, separated by 6-pixel gaps. The sum
     * order differs from the draw order, but the total is the same, and render uses it to clamp
     * contentScroll.
     */
    private static int getMiniShortsContentHeight(Font font, int contentW) {
        Component intro = Component.translatable("apeescape.pipopedia.desc.mini_shorts");
        Component yellowDesc = Component.translatable("apeescape.pipopedia.desc.mini_shorts.yellow");
        Component skyBlueDesc = Component.translatable("apeescape.pipopedia.desc.mini_shorts.sky_blue");
        Component redDesc = Component.translatable("apeescape.pipopedia.desc.mini_shorts.red");
        Component blueDesc = Component.translatable("apeescape.pipopedia.desc.mini_shorts.blue");
        Component blackDesc = Component.translatable("apeescape.pipopedia.desc.mini_shorts.black");
        Component whiteDesc = Component.translatable("apeescape.pipopedia.desc.mini_shorts.white");
        Component greenDesc = Component.translatable("apeescape.pipopedia.desc.mini_shorts.green");

        int introH = font.wordWrapHeight(intro, contentW);
        // Text beside each icon wraps in the width left after the 16-pixel icon and a 4-pixel gap.
        int variantTextW = contentW - PEDIA_VARIANT_ICON_SIZE - 4;
        int yellowH = Math.max(PEDIA_VARIANT_ICON_SIZE, font.wordWrapHeight(yellowDesc, variantTextW));
        int skyBlueH = Math.max(PEDIA_VARIANT_ICON_SIZE, font.wordWrapHeight(skyBlueDesc, variantTextW));
        int redH = Math.max(PEDIA_VARIANT_ICON_SIZE, font.wordWrapHeight(redDesc, variantTextW));
        int blueH = Math.max(PEDIA_VARIANT_ICON_SIZE, font.wordWrapHeight(blueDesc, variantTextW));
        int blackH = Math.max(PEDIA_VARIANT_ICON_SIZE, font.wordWrapHeight(blackDesc, variantTextW));
        int whiteH = Math.max(PEDIA_VARIANT_ICON_SIZE, font.wordWrapHeight(whiteDesc, variantTextW));
        int greenH = Math.max(PEDIA_VARIANT_ICON_SIZE, font.wordWrapHeight(greenDesc, variantTextW));

        return introH + 6 + yellowH + 6 + blueH + 6 + blackH + 6 + skyBlueH + 6 + redH + 6 + whiteH + 6 + greenH;
    }

    /**
     * Draws the intro and then each variant's item icon beside its wrapped description, advancing
     * y by the taller of icon and text plus 6; the scroll is subtracted once from the start y, so
     * every block moves together.
     */
    private void renderMiniShortsContent(GuiGraphics g, Font font, int contentX, int contentY, int contentW, int contentScroll) {
        Component intro = Component.translatable("apeescape.pipopedia.desc.mini_shorts");
        int introH = font.wordWrapHeight(intro, contentW);

        int y = contentY - contentScroll;
        g.drawWordWrap(font, intro, contentX, y, contentW, 0xFFFFFFFF);
        y += introH + 6;

        int variantTextW = contentW - PEDIA_VARIANT_ICON_SIZE - 4;
        int iconX = contentX;
        int textX = contentX + PEDIA_VARIANT_ICON_SIZE + 4;

        Component yellowDesc = Component.translatable("apeescape.pipopedia.desc.mini_shorts.yellow");
        int yellowH = Math.max(PEDIA_VARIANT_ICON_SIZE, font.wordWrapHeight(yellowDesc, variantTextW));
        g.renderItem(new ItemStack(ModItems.MINI_YELLOW_SHORTS.get(), 1), iconX, y);
        g.renderItemDecorations(font, new ItemStack(ModItems.MINI_YELLOW_SHORTS.get(), 1), iconX, y);
        g.drawWordWrap(font, yellowDesc, textX, y, variantTextW, 0xFFFFFFFF);
        y += yellowH + 6;

        Component blueDesc = Component.translatable("apeescape.pipopedia.desc.mini_shorts.blue");
        int blueH = Math.max(PEDIA_VARIANT_ICON_SIZE, font.wordWrapHeight(blueDesc, variantTextW));
        g.renderItem(new ItemStack(ModItems.MINI_BLUE_SHORTS.get(), 1), iconX, y);
        g.renderItemDecorations(font, new ItemStack(ModItems.MINI_BLUE_SHORTS.get(), 1), iconX, y);
        g.drawWordWrap(font, blueDesc, textX, y, variantTextW, 0xFFFFFFFF);
        y += blueH + 6;

        Component blackDesc = Component.translatable("apeescape.pipopedia.desc.mini_shorts.black");
        int blackH = Math.max(PEDIA_VARIANT_ICON_SIZE, font.wordWrapHeight(blackDesc, variantTextW));
        g.renderItem(new ItemStack(ModItems.MINI_BLACK_SHORTS.get(), 1), iconX, y);
        g.renderItemDecorations(font, new ItemStack(ModItems.MINI_BLACK_SHORTS.get(), 1), iconX, y);
        g.drawWordWrap(font, blackDesc, textX, y, variantTextW, 0xFFFFFFFF);
        y += blackH + 6;

        Component skyBlueDesc = Component.translatable("apeescape.pipopedia.desc.mini_shorts.sky_blue");
        int skyBlueH = Math.max(PEDIA_VARIANT_ICON_SIZE, font.wordWrapHeight(skyBlueDesc, variantTextW));
        g.renderItem(new ItemStack(ModItems.MINI_SKY_BLUE_SHORTS.get(), 1), iconX, y);
        g.renderItemDecorations(font, new ItemStack(ModItems.MINI_SKY_BLUE_SHORTS.get(), 1), iconX, y);
        g.drawWordWrap(font, skyBlueDesc, textX, y, variantTextW, 0xFFFFFFFF);
        y += skyBlueH + 6;

        Component redDesc = Component.translatable("apeescape.pipopedia.desc.mini_shorts.red");
        int redH = Math.max(PEDIA_VARIANT_ICON_SIZE, font.wordWrapHeight(redDesc, variantTextW));
        g.renderItem(new ItemStack(ModItems.MINI_RED_SHORTS.get(), 1), iconX, y);
        g.renderItemDecorations(font, new ItemStack(ModItems.MINI_RED_SHORTS.get(), 1), iconX, y);
        g.drawWordWrap(font, redDesc, textX, y, variantTextW, 0xFFFFFFFF);
        y += redH + 6;

        Component whiteDesc = Component.translatable("apeescape.pipopedia.desc.mini_shorts.white");
        int whiteH = Math.max(PEDIA_VARIANT_ICON_SIZE, font.wordWrapHeight(whiteDesc, variantTextW));
        g.renderItem(new ItemStack(ModItems.MINI_WHITE_SHORTS.get(), 1), iconX, y);
        g.renderItemDecorations(font, new ItemStack(ModItems.MINI_WHITE_SHORTS.get(), 1), iconX, y);
        g.drawWordWrap(font, whiteDesc, textX, y, variantTextW, 0xFFFFFFFF);
        y += whiteH + 6;

        Component greenDesc = Component.translatable("apeescape.pipopedia.desc.mini_shorts.green");
        int greenH = Math.max(PEDIA_VARIANT_ICON_SIZE, font.wordWrapHeight(greenDesc, variantTextW));
        g.renderItem(new ItemStack(ModItems.MINI_GREEN_SHORTS.get(), 1), iconX, y);
        g.renderItemDecorations(font, new ItemStack(ModItems.MINI_GREEN_SHORTS.get(), 1), iconX, y);
        g.drawWordWrap(font, greenDesc, textX, y, variantTextW, 0xFFFFFFFF);
    }

    /**
     * Maps each entry id to the item drawn as its sidebar icon; unknown ids and null give EMPTY,
     * which render skips, so an entry without a case simply shows no icon.
     */
    private static ItemStack getIcon(String entryId) {
        if (entryId == null) return ItemStack.EMPTY;
        return switch (entryId) {
            case "yellow_monkey"    -> new ItemStack(ModItems.YELLOW_SHORTS.get(), 1);
            case "blue_monkey"      -> new ItemStack(ModItems.BLUE_SHORTS.get(), 1);
            case "white_monkey"     -> new ItemStack(ModItems.WHITE_SHORTS.get(), 1);
            case "sky_blue_monkey"  -> new ItemStack(ModItems.SKY_BLUE_SHORTS.get(), 1);
            case "red_monkey"       -> new ItemStack(ModItems.RED_SHORTS.get(), 1);
            case "black_monkey"     -> new ItemStack(ModItems.BLACK_SHORTS.get(), 1);
            case "green_monkey"     -> new ItemStack(ModItems.GREEN_SHORTS.get(), 1);
            case "imposter_monkeys" -> new ItemStack(ModItems.CREEPER_MONKEY_SPAWN_EGG.get(), 1);
            case "pipotrons"        -> new ItemStack(ModItems.PIPOTRON_HELMET.get(), 1);
            case "pipotchi"         -> new ItemStack(ModItems.PIPOTCHI_SPAWN_EGG.get(), 1);
            case "mini_shorts"      -> new ItemStack(ModItems.MINI_YELLOW_SHORTS.get(), 1);
            case "time_net"         -> new ItemStack(ModItems.TIME_NET.get(), 1);
            case "stun_club"        -> new ItemStack(ModItems.STUN_CLUB.get(), 1);
            case "water_net"        -> new ItemStack(ModItems.WATER_NET.get(), 1);
            case "magic_punch"      -> new ItemStack(ModItems.MEGA_PUNCH.get(), 1);
            case "sky_flyer"        -> new ItemStack(ModItems.SKY_FLYER.get(), 1);
            case "super_hoop"       -> new ItemStack(ModItems.SUPER_HOOP.get(), 1);
            case "bananarang"       -> new ItemStack(ModItems.BANANARANG.get(), 1);
            case "slingback"        -> new ItemStack(ModItems.SLINGBACK.get(), 1);
            case "monkey_radar"     -> new ItemStack(ModItems.MONKEY_RADAR.get(), 1);
            case "electro_magnet"   -> new ItemStack(ModItems.ELECTRO_MAGNET.get(), 1);
            case "water_cannon"     -> new ItemStack(ModItems.WATER_CANNON.get(), 1);
            case "pipo_circuit"    -> new ItemStack(ModItems.PIPO_CIRCUIT.get(), 1);
            case "lab_console"      -> new ItemStack(ModItems.LAB_BLOCK.get(), 1);
            default                 -> ItemStack.EMPTY;
        };
    }

    // ===== Rendering =====
    // left/top = GUI origin (screen coords). mouseX/Y = raw mouse screen coords.
    // All internal positions are absolute screen coords via the offset.

    public void render(GuiGraphics g, Font font, int leftPos, int topPos, int mouseX, int mouseY) {
        // All positions below are absolute screen coordinates built from this origin plus the page
        // insets.
        final int RX = leftPos;
        final int RY = topPos;

        // --- Sidebar container ---
        int sidebarX = RX + PEDIA_INSET_LEFT + 4;
        int sidebarY = RY + PEDIA_INSET_TOP;
        // The list rows are inset 4 pixels inside the sidebar on each side, hence the width minus
        // 8.
        int sidebarW = sidebarWidth - 8;
        int sidebarH = innerHeight;

        // --- Content panel ---
        int contentX = RX + PEDIA_INSET_LEFT + sidebarWidth + 8;
        int contentY = RY + PEDIA_INSET_TOP;
        int contentW = contentWidth - 16;
        int contentH = innerHeight;

        // Draw the right-side content area border
        int pediaBorderLeft = RX + PEDIA_INSET_LEFT + sidebarWidth;
        int pediaBorderRight = RX + displayWidth - PEDIA_INSET_RIGHT;
        int pediaBorderBottom = sidebarY + sidebarH;
        g.fill(pediaBorderLeft, sidebarY, pediaBorderRight, sidebarY + PEDIA_BORDER_WIDTH, PEDIA_BORDER_COLOR);
        g.fill(pediaBorderLeft, pediaBorderBottom - PEDIA_BORDER_WIDTH, pediaBorderRight, pediaBorderBottom, PEDIA_BORDER_COLOR);
        g.fill(pediaBorderLeft, sidebarY, pediaBorderLeft + PEDIA_BORDER_WIDTH, pediaBorderBottom, PEDIA_BORDER_COLOR);
        g.fill(pediaBorderRight - PEDIA_BORDER_WIDTH, sidebarY, pediaBorderRight, pediaBorderBottom, PEDIA_BORDER_COLOR);

        // === Scissor: sidebar ===
        g.enableScissor(RX + PEDIA_INSET_LEFT, sidebarY, RX + PEDIA_INSET_LEFT + sidebarWidth, sidebarY + sidebarH);

        // Clamping here catches an offset that became too large after the row count shrank,
        // because handleScroll only clamps when the wheel moves.
        int totalH = getSidebarTotalHeight();
        sidebarScroll = Math.max(0, Math.min(sidebarScroll, Math.max(0, totalH - sidebarH)));

        // drawY advances for every row, visible or not, so positions stay consistent with
        // getSidebarTotalHeight and handleClick.
        int drawY = sidebarY - sidebarScroll;
        for (Row row : rows) {
            int rowH = row.isHeader() ? HEADER_HEIGHT : ROW_HEIGHT;
            // Only rows overlapping the visible band are drawn; the scissor clips any partial
            // overlap at the edges.
            if (drawY + rowH > sidebarY && drawY < sidebarY + sidebarH) {
                if (row.isHeader()) {
                    // Category header
                    g.pose().pushMatrix();
                    g.pose().scale(PEDIA_LIST_FONT_SCALE, PEDIA_LIST_FONT_SCALE);
                    // Example: sidebarX 100 becomes 125, and the 0.8 scale maps it back to 100 on
                    // screen.
                    g.drawString(font, row.label(), (int)(sidebarX / PEDIA_LIST_FONT_SCALE), (int)((drawY + 2) / PEDIA_LIST_FONT_SCALE), PEDIA_HEADER_COLOR, false);
                    g.pose().popMatrix();
                } else {
                    // Entry row — check hover
                    boolean hover = mouseX >= sidebarX && mouseX <= sidebarX + sidebarW
                            && mouseY >= drawY && mouseY < drawY + ROW_HEIGHT;
                    // The selection is compared by entry id, so it survives a row rebuild as long
                    // as the id still exists.
                    boolean selected = row.entryId() != null && row.entryId().equals(selectedEntryId);
                    int bgColor = selected || hover ? PEDIA_BTN_BG_SELECTED : PEDIA_BTN_BG;
                    g.fill(sidebarX, drawY, sidebarX + sidebarW, drawY + ROW_HEIGHT, bgColor);
                    // A 1-pixel line along the bottom of each entry row.
                    g.fill(sidebarX, drawY + ROW_HEIGHT - 1, sidebarX + sidebarW, drawY + ROW_HEIGHT, PEDIA_BORDER_COLOR);

                    // Icon
                    int iconX = sidebarX + 2;
                    int iconY = drawY + 2;
                    ItemStack icon = getIcon(row.entryId());
                    if (!icon.isEmpty()) {
                        g.renderItem(icon, iconX, iconY);
                        g.renderItemDecorations(font, icon, iconX, iconY);
                    }

                    // Label text
                    int labelX = iconX + PEDIA_ICON_SIZE + 2;
                    // Centres an 8-pixel text line in the 18-pixel row: drawY + 5.
                    int labelY = drawY + (ROW_HEIGHT - 8) / 2;
                    g.pose().pushMatrix();
                    g.pose().scale(PEDIA_LIST_FONT_SCALE, PEDIA_LIST_FONT_SCALE);
                    g.drawString(font, row.label(), (int)(labelX / PEDIA_LIST_FONT_SCALE), (int)(labelY / PEDIA_LIST_FONT_SCALE), 0xFFFFFFFF, false);
                    // Pulsing "ALERT!" tag if Pipotrons section has unread updates
                    if (pipotronUnread && "pipotrons".equals(row.entryId())) {
                        // Alpha follows a sine wave of the clock, cycling from 0 to 255 about
                        // every 700 ms (2π / 0.009); it is computed per frame, so no animation
                        // state is stored.
                        float pulse = (float)(0.5 + 0.5 * Math.sin(System.currentTimeMillis() * 0.009));
                        int alpha = (int)(255 * pulse);
                        // The tag is placed 22 pixels left of the row's right edge in screen space
                        // and converted into the scaled space, since the matrix is still scaled.
                        int tagX = (int)((sidebarX + sidebarW - 22) / PEDIA_LIST_FONT_SCALE);
                        int tagY = (int)(labelY / PEDIA_LIST_FONT_SCALE) - 1;
                        g.fill(tagX - 1, tagY - 1, tagX + 38, tagY + 9, 0xFF882200);
                        g.drawString(font, "ALERT!", tagX, tagY, (alpha << 24) | 0xFFCC00, false);
                    }
                    // Popped after the tag so both label and tag share the same scaled matrix.
                    g.pose().popMatrix();
                }
            }
            drawY += rowH + ROW_GAP;
        }

        // === Disable sidebar scissor, enable content scissor ===
        g.disableScissor();

        int pediaLeft = RX + PEDIA_INSET_LEFT + sidebarWidth;
        int pediaRight = RX + displayWidth - PEDIA_INSET_RIGHT;
        int pediaTop = sidebarY;
        int pediaBottom = pediaTop + sidebarH;
        g.enableScissor(pediaLeft, pediaTop, pediaRight, pediaBottom);

        if (selectedEntryId != null) {
            // Compute content height for scroll clamping
            int totalContentHeight;
            if ("mini_shorts".equals(selectedEntryId)) {
                // 8 is the top padding and 14 the title line before the description starts,
                // matching the offsets used when drawing below.
                totalContentHeight = 8 + 14 + getMiniShortsContentHeight(font, contentW);
            } else {
                totalContentHeight = 8 + 14 + font.wordWrapHeight(getDescription(selectedEntryId), contentW);
            }
            // Example: content 300 pixels tall in a 116-pixel panel allows at most 184 pixels of
            // scroll; content shorter than the panel forces 0.
            contentScroll = Math.max(0, Math.min(contentScroll, Math.max(0, totalContentHeight - contentH)));

            // Entry name
            g.drawString(font, getEntryName(selectedEntryId), contentX, contentY + CONTENT_PADDING - contentScroll, 0xFFFFFF00, false);

            if ("mini_shorts".equals(selectedEntryId)) {
                // The scroll is passed in unsubtracted because renderMiniShortsContent subtracts
                // it itself.
                renderMiniShortsContent(g, font, contentX, contentY + CONTENT_PADDING + 14, contentW, contentScroll);
            } else {
                // Description with wrapping and scroll
                g.drawWordWrap(font, getDescription(selectedEntryId), contentX,
                        contentY + CONTENT_PADDING + 14 - contentScroll, contentW, 0xFFFFFFFF);
            }
        } else {
            // "Select an entry" placeholder
            contentScroll = 0;
            // Roughly centred vertically; with no selection the content scroll is held at 0.
            g.drawString(font,
                    Component.translatable("apeescape.pipopedia.select"),
                    contentX, contentY + (contentH - 8) / 2 - 4, 0xFFFFFFFF, false);
        }

        // Every enableScissor in render is paired with a disable, leaving the host's clipping as
        // it was.
        g.disableScissor();
    }

    // ===== Scroll =====

    public boolean handleScroll(int leftPos, int topPos, double mouseX, double mouseY, double scrollY) {
        // A zero delta is reported as not handled so the host can pass it on.
        if (scrollY == 0) return false;
        // Here the sidebar hit area is the full sidebar width from the inset, matching the
        // scissor, not the narrower row area used for clicks.
        int sidebarX = leftPos + PEDIA_INSET_LEFT;
        int sidebarY = topPos + PEDIA_INSET_TOP;
        int contentLeft = sidebarX + sidebarWidth;
        int contentRight = leftPos + displayWidth - PEDIA_INSET_RIGHT;

        // Sidebar scroll
        if (mouseX >= sidebarX && mouseX < sidebarX + sidebarWidth
                && mouseY >= sidebarY && mouseY < sidebarY + innerHeight) {
            int totalH = getSidebarTotalHeight();
            int maxScroll = Math.max(0, totalH - innerHeight);
            // Each wheel notch moves 20 pixels; a positive scrollY scrolls towards the top.
            // Example: offset 100 and scrollY 1 give 80.
            sidebarScroll = (int) Math.max(0, Math.min(maxScroll, sidebarScroll - scrollY * 20));
            return true;
        }

        // Content scroll
        if (selectedEntryId != null
                && mouseX >= contentLeft && mouseX < contentRight
                && mouseY >= sidebarY && mouseY < sidebarY + innerHeight) {
            // Only floored here; render trims any excess against the measured content height on
            // the next frame.
            contentScroll = (int) Math.max(0, contentScroll - scrollY * 20);
            return true;
        }
        return false;
    }

    // ===== Click =====

    public boolean handleClick(int leftPos, int topPos, double mouseX, double mouseY) {
        // Clicks use the same 4-pixel inset row rectangle as the drawn entry backgrounds.
        int sidebarLeft = leftPos + PEDIA_INSET_LEFT + 4;
        int sidebarY = topPos + PEDIA_INSET_TOP;
        int sidebarW = sidebarWidth - 8;

        if (mouseX < sidebarLeft || mouseX > sidebarLeft + sidebarW) return false;
        // Bounding y to the visible panel keeps rows scrolled out of view from being clicked.
        if (mouseY < sidebarY || mouseY >= sidebarY + innerHeight) return false;

        // Walks rows with the same heights and gaps as render, so the matched row is the one drawn
        // under the cursor; a click in a gap between rows matches nothing and falls through to
        // false.
        int drawY = sidebarY - sidebarScroll;
        for (Row row : rows) {
            int rowH = row.isHeader() ? HEADER_HEIGHT : ROW_HEIGHT;
            if (mouseY >= drawY && mouseY < drawY + rowH) {
                if (!row.isHeader() && row.entryId() != null) {
                    selectedEntryId = row.entryId();
                    // A new selection always starts at the top of its content.
                    contentScroll = 0;
                    // Clear "ALERT!" tag and notify server when opening Pipotrons entry
                    if (pipotronUnread && "pipotrons".equals(row.entryId())) {
                        // The tag is cleared locally even when there is no connection to notify;
                        // the payload is sent only when a client connection exists.
                        pipotronUnread = false;
                        Minecraft mc = Minecraft.getInstance();
                        if (mc.getConnection() != null) {
                            mc.getConnection().send(new MarkPipotronEntrySeenPayload());
                        }
                    }
                    return true;
                }
                // A click on a header is not handled, so the host may process it.
                return false;
            }
            drawY += rowH + ROW_GAP;
        }
        return false;
    }
}
