/*
 * Drives the lab container screen, which has three pages: a mission board, a Pipopedia page and a
 * shorts-for-XP trade page, selected by currentPage. Each render reads the menu's mission tag,
 * maps up to three display rows to mission slot indices, and sets widget visibility and enabled
 * state before the base class draws the widgets. Page-specific drawing then goes on top. Mission
 * and claim actions reach the server as numbered container button clicks through the game mode,
 * while trades send a TradeShortsPayload. The Pipo Circuit progress ring is built from custom arc
 * render states that emit one quad per angular step.
 */
package com.callevan.apeescape.client.screen;

import com.callevan.apeescape.client.gui.IconButton;
import com.callevan.apeescape.client.gui.TransparentYellowButton;
import com.callevan.apeescape.client.gui.TransparentYellowIconButton;
import com.callevan.apeescape.client.hud.TimerMissionHudLayer;
import com.callevan.apeescape.menu.LabMenu;
import com.callevan.apeescape.mission.MissionManager;
import com.callevan.apeescape.mission.ProtagonistLevel;
import com.callevan.apeescape.network.TradeShortsPayload;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.cursor.CursorTypes;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.gui.render.state.GuiElementRenderState;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fc;
import org.jspecify.annotations.Nullable;

public class LabScreen extends AbstractContainerScreen<LabMenu> {

    private static final Identifier BG = Identifier.fromNamespaceAndPath("apeescape", "textures/gui/lab_gui.png");
    private static final Identifier PIPOPEDIA_BG = Identifier.fromNamespaceAndPath("apeescape", "textures/gui/pipopedia_gui.png");
    private static final Identifier PIPOPEDIA_ICON = Identifier.fromNamespaceAndPath("apeescape", "textures/gui/icons/pipopedia.png");
    private static final Identifier ANY_SHORTS_ICON = Identifier.fromNamespaceAndPath("apeescape", "textures/gui/icons/any_shorts.png");
    private static final Identifier PIPO_CIRCUIT_ICON = Identifier.fromNamespaceAndPath("apeescape", "textures/item/pipo_circuit.png");
    private static final Identifier CHECKMARK_ICON = Identifier.fromNamespaceAndPath("apeescape", "textures/gui/icons/checkmark.png");
    private static final Identifier CHECKMARK_DISABLED_ICON = Identifier.fromNamespaceAndPath("apeescape", "textures/gui/icons/checkmark-disable.png");
    /** Display dimensions — GUI is drawn at this size. */
    private static final int DISPLAY_WIDTH = 304;
    private static final int DISPLAY_HEIGHT = 216;
    /** Trade page layout offsets, relative to the top of the GUI */
    private static final int TRADE_HEADER_Y = 62;
    private static final int TRADE_SLIDER_Y = 106;
    private static final int TRADE_BTN_Y = 130;
    private static final int TRADE_XP_BAR_Y_OFF = 174;
    /** Texture region size */
    private static final int TEX_WIDTH = 256;
    private static final int TEX_HEIGHT = 185;

    /**
     * Arrays indexed by display row (0 to 2), not by mission slot; displaySlotIndices translates a
     * row to the slot sent to the server.
     */
    private final Button[] completeMissionBtns = new Button[3];
    private final Button[] rerollMissionBtns = new Button[3];
    private final Button[] startTimerBtns = new Button[3];  // Start button for timer missions
    private TransparentYellowIconButton pipopediaTabBtn;
    private TransparentYellowIconButton tradeTabBtn;
    private TransparentYellowButton labTabBtn;
    private TransparentYellowIconButton claimPipoCircuitBtn;
    private Button tradeShortsBtn;
    private AbstractSliderButton tradeSlider;
    /**
     * Number of shorts offered in a trade, derived from the slider and kept between 1 and
     * getMaxShorts().
     */
    private int tradeAmount = 1;
    /** Pending Pipo Circuit count from last render; used for mouse click on claim button. */
    private int lastPendingCircuits = 0;

    /** Transient feedback message shown at the bottom of the GUI panel; null = nothing to show. */
    private static Component pendingFeedback = null;
    /** System millis after which pendingFeedback disappears. */
    private static long feedbackExpiry = 0L;

    /** Call this from buttons to show a brief notification on the lab screen. */
    public static void showFeedback(Component msg) {
        pendingFeedback = msg;
        feedbackExpiry = System.currentTimeMillis() + 3000L;
    }
    /** 0 = Mission Board, 1 = Pipopedia, 2 = Trade. */
    private int currentPage = 0;
    /**
     * Filled at the start of every render with the mission slot shown in each display row, or -1
     * when the row is empty; button handlers check for -1 so a click on a stale row sends nothing.
     */
    private final int[] displaySlotIndices = new int[3];

    // Pipopedia page delegate
    private final PipopediaPage pipopediaPage = new PipopediaPage(DISPLAY_WIDTH, DISPLAY_HEIGHT);

    /**
     * Width and height in pixels of the shorts icon in the trade header; it also sets the
     * horizontal gap before " = 1%" and the vertical offset of the subtitle line.
     */
    private static final int TRADE_ICON_SIZE = 24;

    /**
     * Setting imageWidth and imageHeight here lets AbstractContainerScreen center the 304x216
     * panel when it computes leftPos and topPos during init.
     */
    public LabScreen(LabMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = DISPLAY_WIDTH;
        this.imageHeight = DISPLAY_HEIGHT;
    }

    @Override
    protected void init() {
        // super.init() must run first so leftPos and topPos hold the centered panel origin used
        // for every widget position below.
        super.init();
        int x = leftPos;
        int y = topPos;
        for (int i = 0; i < 3; i++) {
            final int displayIndex = i;
            // Button ids encode the action and the slot: 0 + slot completes, 10 + slot rerolls, 30
            // + slot starts a timer, and 40 claims a circuit; for example, rerolling the mission
            // in slot 2 sends id 12. The lambdas read displaySlotIndices when clicked, so they
            // follow whatever row mapping the last render set.
            completeMissionBtns[i] = Button.builder(Component.literal(""), btn -> {
                if (displaySlotIndices[displayIndex] >= 0) {
                    minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0 + displaySlotIndices[displayIndex]);
                    if (minecraft.player != null) {
                        minecraft.player.playSound(SoundEvents.NOTE_BLOCK_CHIME.value(), 0.5f, 1.0f);
                    }
                }
            })
                    .bounds(MissionPage.getCompleteButtonX(x), MissionPage.getCompleteButtonY(x, y, displayIndex),
                            MissionPage.getCompleteButtonWidth(), MissionPage.getCompleteButtonHeight())
                    .tooltip(Tooltip.create(Component.literal("Complete")))
                    .build();
            // Mission buttons start hidden; render decides their visibility every frame from the
            // current mission data.
            completeMissionBtns[i].visible = false;
            addRenderableWidget(completeMissionBtns[i]);

            rerollMissionBtns[i] = new IconButton(
                    MissionPage.getRerollButtonX(x), MissionPage.getRerollButtonY(x, y, displayIndex),
                    MissionPage.getRerollButtonSize(), MissionPage.getRerollButtonSize(),
                    MissionPageLayout.REROLL_ICON, Component.literal("Reroll for 3 shorts"), btn -> {
                        if (displaySlotIndices[displayIndex] >= 0) {
                            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 10 + displaySlotIndices[displayIndex]);
                        }
                    }
            );
            rerollMissionBtns[i].visible = false;
            addRenderableWidget(rerollMissionBtns[i]);

            // Start button for timer missions
            startTimerBtns[i] = Button.builder(Component.literal("Start"), btn -> {
                if (displaySlotIndices[displayIndex] >= 0) {
                    minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 30 + displaySlotIndices[displayIndex]);
                }
            })
                    .bounds(MissionPage.getStartButtonX(x), MissionPage.getStartButtonY(x, y, displayIndex),
                            MissionPage.getStartButtonWidth(), MissionPage.getStartButtonHeight())
                    .tooltip(Tooltip.create(Component.literal("Start timer")))
                    .build();
            startTimerBtns[i].visible = false;
            addRenderableWidget(startTimerBtns[i]);
        }

        // Pipopedia button — safely inset from bottom-left corner
        int pipopediaBtnW = 28;
        int pipopediaBtnH = 28;
        // Placed 26 px from the left and 18 px above the bottom edge, so its top is y + 216 - 28 -
        // 18 = y + 170. Opening the page also resets the Pipopedia scroll, so it always opens at
        // the top.
        pipopediaTabBtn = new TransparentYellowIconButton(x + 26, y + DISPLAY_HEIGHT - pipopediaBtnH - 18, pipopediaBtnW, pipopediaBtnH, PIPOPEDIA_ICON,
                Component.literal("Pipopedia"), btn -> {
                    currentPage = 1;
                    pipopediaPage.resetScroll();
                });
        addRenderableWidget(pipopediaTabBtn);

        // Trade button — mirrored to bottom-right, same safe inset
        int tradeTabX = x + DISPLAY_WIDTH - pipopediaBtnW - 26;
        tradeTabBtn = new TransparentYellowIconButton(tradeTabX, y + DISPLAY_HEIGHT - pipopediaBtnH - 18, pipopediaBtnW, pipopediaBtnH, ANY_SHORTS_ICON,
                Component.literal("Trade shorts for XP"), btn -> currentPage = 2);
        tradeTabBtn.visible = false;
        addRenderableWidget(tradeTabBtn);

        labTabBtn = new TransparentYellowButton(x + 8, y + DISPLAY_HEIGHT - 18 - 2, 50, 18, Component.literal("< Back"), btn -> {
            currentPage = 0;
        });
        addRenderableWidget(labTabBtn);

        // Claim Pipo Circuit: sends the claim action to the server
        claimPipoCircuitBtn = new TransparentYellowIconButton(x + 66 + 152 + 26, y + 182 - 8, 20, 20, PIPO_CIRCUIT_ICON,
                Component.literal("Claim Pipo Circuit"), btn -> {
                    minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 40);
                });
        claimPipoCircuitBtn.visible = false;
        addRenderableWidget(claimPipoCircuitBtn);

        int maxShorts = getMaxShorts();
        // Both branches give 0.0, so the slider always starts at its left end, which maps to an
        // amount of 1.
        double initialValue = maxShorts <= 1 ? 0.0 : 0.0;
        tradeSlider = new AbstractSliderButton(x + 65, y + TRADE_SLIDER_Y, 160, 20,
                Component.literal("Amount: 1"), initialValue) {
            @Override
            protected void applyValue() {
                int max = getMaxShorts();
                if (max <= 1) {
                    tradeAmount = 1;
                } else {
                    // Maps the slider's 0..1 value linearly onto 1..max and clamps the result.
                    // With max = 9 and value = 0.5, this gives 1 + round(4.0) = 5. The player's
                    // shorts are read again on every change, so the range follows the current
                    // inventory.
                    tradeAmount = 1 + (int) Math.round(value * (max - 1));
                    tradeAmount = Math.max(1, Math.min(max, tradeAmount));
                }
            }

            @Override
            protected void updateMessage() {
                // The label is rebuilt from tradeAmount, so applyValue runs first to make the text
                // match the slider position.
                applyValue();
                setMessage(Component.literal("Amount: " + tradeAmount));
            }
        };
        tradeSlider.visible = false;
        addRenderableWidget(tradeSlider);

        tradeShortsBtn = Button.builder(Component.literal("Trade"), btn -> {
            if (minecraft != null && minecraft.getConnection() != null) {
                // Only the requested amount is sent; the server handles the exchange.
                minecraft.getConnection().send(new TradeShortsPayload(tradeAmount));
            }
        })
                .bounds(x + 120, y + TRADE_BTN_Y, 70, 20)
                .build();
        addRenderableWidget(tradeShortsBtn);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scroll events go to the Pipopedia page only while it is shown and only when it reports
        // that it used them; otherwise the default container handling applies.
        if (currentPage == 1 && pipopediaPage.handleScroll(leftPos, topPos, mouseX, mouseY, scrollY)) {
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        Identifier bg = currentPage == 1 ? PIPOPEDIA_BG : BG;
        // Texture region 256x185, drawn at display size 304x216
        g.blit(RenderPipelines.GUI_TEXTURED, bg, x, y, 0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT, TEX_WIDTH, TEX_HEIGHT,
                TEX_WIDTH, TEX_HEIGHT + 171);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Read mission data from the menu
        CompoundTag tag = menu.getMissionTag();
        // Visibility and the row-to-slot mapping are refreshed here, before super.render, so
        // widgets are drawn and clicked with the state of the current frame.
        List<MissionPage.DisplayRow> displayRows = MissionPage.getDisplayMissionsWithSlots(tag);
        boolean onMissionPage = currentPage == 0;
        for (int i = 0; i < 3; i++) {
            MissionPage.DisplayRow row = i < displayRows.size() ? displayRows.get(i) : null;
            displaySlotIndices[i] = (row != null) ? row.slotIndex : -1;
            boolean hasRow = row != null;
            CompoundTag missionTag = hasRow ? row.mission : null;
            int slotIndex = displaySlotIndices[i];
            // The complete button stays visible but disabled when the requirements are not met.
            // Without a player, canComplete is false.
            boolean canComplete = hasRow && minecraft.player != null && missionTag != null &&
                    MissionPage.canCompleteMission(missionTag, tag, minecraft.player.getInventory(), slotIndex);
            // Missions whose tier is "none" get no reroll button; a missing tier reads as "" and
            // keeps the button.
            boolean isIntroMission = hasRow && missionTag != null && "none".equals(missionTag.getStringOr("tier", ""));
            completeMissionBtns[i].visible = onMissionPage && hasRow;
            completeMissionBtns[i].active = canComplete;
            rerollMissionBtns[i].visible = onMissionPage && hasRow && !isIntroMission;
            
            // Start button: only visible for timer missions that haven't been started yet
            boolean timerNotStarted = hasRow && missionTag != null && MissionPage.isTimerMission(missionTag) && !MissionPage.isTimerStarted(tag, slotIndex);
            startTimerBtns[i].visible = onMissionPage && timerNotStarted;
        }
        pipopediaTabBtn.visible = (currentPage == 0);
        int pendingCircuits = ProtagonistLevel.getPendingPipoCircuitsFromTag(tag);
        // Saved for mouseClicked, which runs between frames and uses this value to decide whether
        // the indicator's hit box claims a circuit.
        lastPendingCircuits = pendingCircuits;
        // Pipo circuit button: drawn by renderPipoCircuitIndicator, not as a standalone widget
        claimPipoCircuitBtn.visible = false;
        tradeTabBtn.visible = false;
        labTabBtn.visible = (currentPage == 1 || currentPage == 2);
        tradeShortsBtn.visible = (currentPage == 2);
        tradeSlider.visible = (currentPage == 2);
        if (currentPage == 2) {
            int max = getMaxShorts();
            // If shorts were spent or dropped while the page is open, the chosen amount is lowered
            // to the new maximum, which is never below 1.
            if (tradeAmount > max) tradeAmount = Math.max(1, max);
        }
        int protagonistLevel = ProtagonistLevel.getLevelFromTag(tag);
        boolean pipotronUnread = ProtagonistLevel.isPipotronEntryUnreadFromTag(tag);
        pipopediaPage.updateState(protagonistLevel, pipotronUnread);
        super.render(g, mouseX, mouseY, partialTick);

        // Unread indicator: pulsing red mark on Pipopedia button (mission page only)
        if (currentPage == 0 && pipotronUnread) {
            // The sine is shifted into 0..1, so alpha swings between 0 and 255; it is placed in
            // the top byte of both ARGB colors so the whole mark fades in and out.
            float pulse = (float) (Math.sin(System.currentTimeMillis() * 0.009) * 0.5 + 0.5);
            int alpha = (int) (pulse * 255);
            // Anchored 4 px from the right edge of the Pipopedia button, on its top edge. Each red
            // fill is drawn inside a 1 px wider black fill to give an outline.
            int bx = pipopediaTabBtn.getX() + pipopediaTabBtn.getWidth() - 4;
            int by = pipopediaTabBtn.getY();
            int outerCol = (alpha << 24) | 0x000000;
            int innerCol = (alpha << 24) | 0xFF0000;
            // Exclamation mark: vertical bar + dot below
            g.fill(bx, by + 1, bx + 3, by + 7, outerCol);   // outline bar
            g.fill(bx, by + 1, bx + 2, by + 6, innerCol);   // red bar
            g.fill(bx, by + 8, bx + 3, by + 11, outerCol);  // outline dot
            g.fill(bx, by + 8, bx + 2, by + 10, innerCol);  // red dot
        }

        if (currentPage == 0) {
            // Cache the mission tag for the HUD renderer so it can show timers
            TimerMissionHudLayer.setCachedMissionTag(menu.getMissionTag());
            MissionPage.render(g, font, leftPos, topPos, mouseX, mouseY, menu, minecraft);
            // Reroll buttons are drawn a second time after MissionPage.render so they appear on
            // top of the mission page graphics.
            for (Button btn : rerollMissionBtns) if (btn.visible) btn.render(g, mouseX, mouseY, partialTick);
            // Render checkmark icons scaled to 12x12 for the small complete buttons
            for (Button btn : completeMissionBtns) {
                if (btn.visible) {
                    int iconSize = 12;
                    // Centers a 12x12 checkmark on each visible complete button; its label is
                    // empty, so the icon alone shows the state. Disabled buttons get the greyed
                    // variant.
                    int iconX = btn.getX() + (btn.getWidth() - iconSize) / 2;
                    int iconY = btn.getY() + (btn.getHeight() - iconSize) / 2;
                    Identifier icon = btn.active ? CHECKMARK_ICON : CHECKMARK_DISABLED_ICON;
                    g.blit(RenderPipelines.GUI_TEXTURED, icon, iconX, iconY, 0, 0, iconSize, iconSize, iconSize, iconSize, 0xFFFFFFFF);
                }
            }
            renderPipoCircuitIndicator(g, mouseX, mouseY, protagonistLevel, pendingCircuits);
        } else if (currentPage == 1) {
            pipopediaPage.render(g, font, leftPos, topPos, mouseX, mouseY);
        } else if (currentPage == 2) {
            renderTradePage(g, leftPos, topPos);
        }

        // Draw feedback notification centered at the bottom of the GUI panel
        if (pendingFeedback != null && System.currentTimeMillis() < feedbackExpiry) {
            int msgW = font.width(pendingFeedback);
            // Centers the text horizontally in the panel and places it 22 px above the bottom
            // edge; the black copy offset by one pixel acts as the shadow.
            int msgX = leftPos + (DISPLAY_WIDTH - msgW) / 2;
            int msgY = topPos + DISPLAY_HEIGHT - 22;
            // Drop shadow + white text
            g.drawString(font, pendingFeedback, msgX + 1, msgY + 1, 0xFF000000, false);
            g.drawString(font, pendingFeedback, msgX, msgY, 0xFFFFFFFF, false);
        } else {
            pendingFeedback = null; // clear expired
        }
    }

    private int getMaxShorts() {
        if (minecraft != null && minecraft.player != null) {
            // Returns at least 1 even with no shorts in the inventory, so the slider range 1..max
            // is never empty and the slider math never divides a zero range into negative amounts.
            return Math.max(1, MissionManager.getShortsCount(minecraft.player.getInventory()));
        }
        return 1;
    }

    private void renderTradePage(GuiGraphics g, int leftPos, int topPos) {
        int x = leftPos + 65;
        int y = topPos + TRADE_HEADER_Y;
        g.drawString(font, Component.literal("Trade "), x, y, 0xFFFFFFFF, false);
        int textW = font.width("Trade ");
        // The icon sits right after the measured width of "Trade " and 2 px higher so it lines up
        // with the text baseline; " = 1%" follows 4 px after the icon.
        g.blit(RenderPipelines.GUI_TEXTURED, ANY_SHORTS_ICON, x + textW, y - 2, 0, 0, TRADE_ICON_SIZE, TRADE_ICON_SIZE, TRADE_ICON_SIZE, TRADE_ICON_SIZE, 0xFFFFFFFF);
        g.drawString(font, Component.literal(" = 1%"), x + textW + TRADE_ICON_SIZE + 4, y, 0xFFFFFFFF, false);
        g.drawString(font, Component.literal("(any monkey shorts)"), x, y + TRADE_ICON_SIZE, 0xFFAAAAAA, false);

        // XP bar with sprites
        CompoundTag tag = menu.getMissionTag();
        int level = ProtagonistLevel.getLevelFromTag(tag);
        float xpPercent = ProtagonistLevel.getXpPercentFromTag(tag);
        int xpBarX = leftPos + 66;
        int xpBarY = topPos + TRADE_XP_BAR_Y_OFF;
        // Level label above the bar
        g.drawString(font, Component.literal("Protagonist Lv." + level), xpBarX, xpBarY - 12, 0xFFFFFFFF, false);
        // The percent is turned into a 0..1 fraction and clamped, so values outside 0..100 cannot
        // overflow the 152 px bar. For example, 37.5% gives round(152 * 0.375) = 57 filled pixels.
        float progress01 = Math.max(0f, Math.min(1f, xpPercent / 100f));
        int filled = Math.round(152 * progress01);
        g.blitSprite(RenderPipelines.GUI_TEXTURED, MissionPageLayout.XP_BAR_BG, xpBarX, xpBarY, 152, 5);
        if (filled > 0) {
            // Draws only the left filled pixels of the 152x5 fill sprite, cut from its origin. A
            // translucent gold fill (alpha 0x40) is then laid over the same span.
            g.blitSprite(RenderPipelines.GUI_TEXTURED, MissionPageLayout.XP_BAR_FILL, 152, 5, 0, 0, xpBarX, xpBarY, filled, 5);
            // Tint the fill portion gold
            int fillColor = 0x40FFCC44;
            g.fill(xpBarX, xpBarY, xpBarX + filled, xpBarY + 5, fillColor);
        }
        // The percent label is rounded to a whole number and drawn 4 px past the bar's right end.
        g.drawString(font, String.format("%.0f%%", xpPercent), xpBarX + 156, xpBarY - 1, 0xFFFFFFFF, false);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean consume) {
        if (currentPage == 1) {
            // The Pipopedia page gets the click first; when it consumes it, the widgets never see
            // it.
            if (pipopediaPage.handleClick(leftPos, topPos, event.x(), event.y())) return true;
        }
        // The circuit hit box at (leftPos + 244, topPos + 170), 26x28 pixels, matches the
        // indicator's hover area. It claims only on a left click, on the mission page, and while
        // the last render saw pending circuits.
        if (currentPage == 0 && event.button() == 0 && lastPendingCircuits > 0) {
            int cx = leftPos + 66 + 152 + 26;
            int cy = topPos + 182 - 12;
            if (event.x() >= cx && event.x() < cx + 26 && event.y() >= cy && event.y() < cy + 28) {
                // Send claim action to server
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 40);
                return true;
            }
        }
        return super.mouseClicked(event, consume);
    }

    /**
     * Left empty so the base class draws neither the title nor the inventory label.
     */
    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Suppress default container labels
    }

    // ==================== PIPO CIRCUIT INDICATOR ====================

    private void renderPipoCircuitIndicator(GuiGraphics g, int mouseX, int mouseY, int protagonistLevel, int pendingCircuits) {
        int cx = leftPos + 66 + 152 + 26;
        int cy = topPos + 182 - 12;

        // With nothing pending, the segments show progress toward the next circuit as level modulo
        // 3. For example, level 7 fills 1 segment and the tooltip says 2 advancements remain. Any
        // pending circuit fills all 3.
        int segFilled = pendingCircuits > 0 ? 3 : protagonistLevel % 3;

        // The ring's center is 13 px right and 11 px down from the hit box origin. The ring is 5
        // px thick, from radius 7 to 12.
        float centerX = cx + 13f;
        float centerY = cy + 11f;
        float innerR  = 7f;
        float outerR  = 12f;

        // Three 114° arc segments with small gaps, starting near the top (-90°)
        float[][] arcs = {{-87f, 27f}, {33f, 147f}, {153f, 267f}};

        // 1. Background ring (dark, full 360°)
        drawRingArc(g, centerX, centerY, innerR, outerR, -90f, 270f, 0xFF141414, 0xFF0A0A0A, 36);

        // 2. Filled segments (gold) or unfilled (dark gray)
        for (int i = 0; i < 3; i++) {
            if (i < segFilled) {
                drawRingArc(g, centerX, centerY, innerR, outerR, arcs[i][0], arcs[i][1], 0xFFFFEE66, 0xFFCC8800, 16);
            } else {
                drawRingArc(g, centerX, centerY, innerR, outerR, arcs[i][0], arcs[i][1], 0xFF272727, 0xFF141414, 16);
            }
        }

        // 3. Outer border ring (gray)
        drawRingArc(g, centerX, centerY, outerR, outerR + 1.2f, -90f, 270f, 0xFF3C3C3C, 0xFF3C3C3C, 36);

        // 4. Inner border ring (dark gray)
        drawRingArc(g, centerX, centerY, innerR - 1f, innerR, -90f, 270f, 0xFF1C1C1C, 0xFF1C1C1C, 36);

        // 5. Animated glow ring (pending circuits only)
        if (pendingCircuits > 0) {
            float pulse = (float)(Math.sin(System.currentTimeMillis() * 0.006) * 0.5 + 0.5);
            // Alpha runs from 0x73 (115) at the pulse's low point to 0x73 + 0x8C = 255 at its
            // peak, so the glow never fully vanishes. The inner edge uses half that alpha and
            // fades toward the ring.
            int alpha = (int)(0x8C * pulse + 0x73);
            drawRingArc(g, centerX, centerY, outerR + 1.2f, outerR + 2.8f, -90f, 270f,
                    (alpha << 24) | 0xFFDD44, (alpha / 2 << 24) | 0xBB8800, 36);
        }

        // 6. Icon (centered, no shadow)
        final int iconSize = pendingCircuits > 0 ? 14 : 8;
        final int iconOff = iconSize / 2;
        g.blit(RenderPipelines.GUI_TEXTURED, PIPO_CIRCUIT_ICON, (int)(centerX - iconOff), (int)(centerY - iconOff),
                0, 0, iconSize, iconSize, iconSize, iconSize, pendingCircuits > 0 ? 0xFFFFFFFF : 0xFF66665C);

        // 7. Stack count (shown when 2+ are waiting)
        if (pendingCircuits > 1) {
            String count = String.valueOf(pendingCircuits);
            // The count is right-aligned to cx + 25 and placed above the ring, so numbers with
            // more digits grow to the left.
            g.drawString(font, count, cx + 25 - font.width(count), cy - 8, 0xFFFFFFFF, true);
        }

        // 8. Tooltip on hover
        if (mouseX >= cx && mouseX < cx + 26 && mouseY >= cy && mouseY < cy + 28) {
            Component tip;
            if (pendingCircuits > 0) {
                g.requestCursor(CursorTypes.POINTING_HAND);
                tip = Component.literal(pendingCircuits > 1
                        ? pendingCircuits + " circuits synthesized. Ready for collection."
                        : "Pipo Circuit synthesized. Ready for collection.");
            } else if (segFilled == 0) {
                tip = Component.literal("Synthesis queued. 3 Protag advancements required.");
            } else {
                // segFilled is 1 or 2 here, so remaining is 2 or 1, and the singular or plural
                // wording is chosen to match.
                int remaining = 3 - segFilled;
                tip = Component.literal("Synthesis in progress. " + remaining + (remaining == 1 ? " Protag advancement" : " Protag advancements") + " required.");
            }
            g.setTooltipForNextFrame(font, tip, mouseX, mouseY);
        }
    }

    /**
     * Queues a custom GUI element instead of drawing right away. The bounds are a square of radius
     * outerR + 1 around the center, mapped through the current pose. The pose is copied into a new
     * matrix so later pose changes do not affect the queued arc.
     */
    private static void drawRingArc(GuiGraphics g, float cx, float cy, float innerR, float outerR,
                                    float startDeg, float endDeg, int outerArgb, int innerArgb, int steps) {
        float boundsR = outerR + 1f;
        ScreenRectangle bounds = new ScreenRectangle(
                (int) Math.floor(cx - boundsR), (int) Math.floor(cy - boundsR),
                (int) Math.ceil(boundsR * 2f),   (int) Math.ceil(boundsR * 2f)
        ).transformMaxBounds(g.pose());
        g.submitGuiElementRenderState(new RingArcRenderState(
                RenderPipelines.GUI, TextureSetup.noTexture(), new Matrix3x2f(g.pose()),
                cx, cy, innerR, outerR, startDeg, endDeg, outerArgb, innerArgb, steps, null, bounds));
    }

    /**
     * Holds everything needed to emit the ring's vertices after the frame is drawn; scissorArea is
     * always null, so arcs are never clipped.
     */
    private record RingArcRenderState(
            RenderPipeline pipeline, TextureSetup textureSetup, Matrix3x2fc pose,
            float cx, float cy, float innerR, float outerR,
            float startDeg, float endDeg, int outerArgb, int innerArgb, int steps,
            @Nullable ScreenRectangle scissorArea, @Nullable ScreenRectangle bounds
    ) implements GuiElementRenderState {
        @Override
        public void buildVertices(VertexConsumer consumer) {
            // Each step emits one quad: outer and inner vertices at the start angle, then inner
            // and outer at the end angle. Colors run from outerArgb at the rim to innerArgb at the
            // hole, which gives a radial gradient. The angles are interpolated linearly, so steps
            // sets how smooth the curve is.
            for (int i = 0; i < steps; i++) {
                float a0 = (float) Math.toRadians(startDeg + (endDeg - startDeg) * i       / steps);
                float a1 = (float) Math.toRadians(startDeg + (endDeg - startDeg) * (i + 1) / steps);
                float cos0 = (float) Math.cos(a0), sin0 = (float) Math.sin(a0);
                float cos1 = (float) Math.cos(a1), sin1 = (float) Math.sin(a1);
                consumer.addVertexWith2DPose(pose, cx + cos0 * outerR, cy + sin0 * outerR).setColor(outerArgb);
                consumer.addVertexWith2DPose(pose, cx + cos0 * innerR, cy + sin0 * innerR).setColor(innerArgb);
                consumer.addVertexWith2DPose(pose, cx + cos1 * innerR, cy + sin1 * innerR).setColor(innerArgb);
                consumer.addVertexWith2DPose(pose, cx + cos1 * outerR, cy + sin1 * outerR).setColor(outerArgb);
            }
        }
    }

}
