/*
 * Draws a two-page container screen for a Pipotchi menu: page 0 shows the entity model, the slot
 * grid and the Stay, Flutter Hold and Navigate-or-Cancel buttons, and page 1 shows a grid of biome
 * icon buttons with a Back tab. Every widget is built once in init, and refreshPageVisibility
 * picks which are shown from currentPage and the entity's guiding state; render calls it every
 * frame. Buttons that act on the entity send button ids to the server through
 * handleInventoryButtonClick: 0 Stay, 1 Cancel, 2 Flutter Hold and 10 plus the ordinal for each
 * biome. The render hooks branch on currentPage so that page 1 draws no slots or carried items.
 */
package com.callevan.apeescape.client.screen;

import com.callevan.apeescape.biomenav.PipotchiBiomeType;
import com.callevan.apeescape.client.gui.ClickBlockerWidget;
import com.callevan.apeescape.client.gui.IconButton;
import com.callevan.apeescape.client.gui.TabItemButton;
import com.callevan.apeescape.client.render.PipotchiRenderState;
import com.callevan.apeescape.entity.PipotchiEntity;
import com.callevan.apeescape.menu.PipotchiMenu;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.platform.cursor.CursorType;
import com.mojang.blaze3d.platform.cursor.CursorTypes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.client.event.ContainerScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class PipotchiScreen extends AbstractContainerScreen<PipotchiMenu> {
    /**
     * Both textures are blitted with texture size equal to the 180x166 panel, so each whole image
     * maps onto the panel.
     */
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("apeescape", "textures/gui/pipotchi_gui.png");
    private static final Identifier BIOME_TEX = Identifier.fromNamespaceAndPath("apeescape", "textures/gui/pipotchi_gui-biome.png");

    /**
     * Only 0 (inventory page) and 1 (biome page) are ever assigned; Navigate and Back change it
     * locally without telling the server.
     */
    private int currentPage = 0;

    /** Client-side one-shot: when set true, the next-opened PipotchiScreen lands on
     *  the biome navigator page (skipping the inventory page). */
    public static boolean openToBiomeNav = false;

    /**
     * These are created in init; refreshPageVisibility dereferences them without null checks, so
     * it must not run before init has built them.
     */
    private AbstractWidget stayBtn;
    private AbstractWidget navBtn;
    private AbstractWidget cancelBtn;
    private AbstractWidget backBtn;
    private Checkbox flutterHoldBtn;
    private AbstractWidget[] biomeButtons;
    private AbstractWidget clickBlocker;

    public PipotchiScreen(PipotchiMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Set in the constructor so that AbstractContainerScreen.init centres leftPos and topPos
        // on a 180x166 panel.
        this.imageWidth = 180;
        this.imageHeight = 166;
    }

    @Override
    protected void init() {
        // super.init computes leftPos and topPos, so it must run before they are read below.
        super.init();

        int x = this.leftPos;
        int y = this.topPos;

        // Stay button — left of the panel, above Navigate.
        stayBtn = Button.builder(Component.literal("Stay"), btn ->
            this.minecraft.gameMode.handleInventoryButtonClick(((PipotchiMenu) this.menu).containerId, 0)
        ).bounds(x - 30, y + 20, 30, 20).build();
        this.addRenderableWidget(stayBtn);

        // Flutter Hold toggle, sent to the menu as button id 2.
        // The initial state is read from the entity.
        boolean flutterEnabled = ((PipotchiMenu) this.menu).getPipotchi() != null
            && ((PipotchiMenu) this.menu).getPipotchi().isFlutterHoldEnabled();
        // Placed at screen coordinates 0,0, the window's top-left corner, not relative to the
        // panel; the callback sends id 2 whatever the new value is, so the value itself is not
        // transmitted.
        flutterHoldBtn = Checkbox.builder(Component.literal("Flutter Hold"), this.font)
            .pos(0, 0)
            .selected(flutterEnabled)
            .onValueChange((cb, value) ->
                this.minecraft.gameMode.handleInventoryButtonClick(
                    ((PipotchiMenu) this.menu).containerId, 2))
            .tooltip(Tooltip.create(Component.literal(
                "Disabling this stops Pipotchi from holding you in mid air when holding jump")))
            .build();
        this.addRenderableWidget(flutterHoldBtn);

        // Nav + Cancel — below Stay, left of the panel.
        // Only one is visible at a time (driven by refreshPageVisibility):
        //   * no active guide → Navigate (enter page-1 selection)
        //   * active guide     → Cancel (button id 1)
        navBtn = TabItemButton.nav(x - 29, y + 44, 30, 20,
            Component.literal("Biome Navigator"),
            () -> { currentPage = 1; refreshPageVisibility(); });
        this.addRenderableWidget(navBtn);

        cancelBtn = TabItemButton.cancel(x - 29, y + 44, 30, 20,
            Component.translatable("gui.apeescape.cancel_navigation"),
            () -> this.minecraft.gameMode.handleInventoryButtonClick(((PipotchiMenu) this.menu).containerId, 1));
        this.addRenderableWidget(cancelBtn);

        // Biome icon grid geometry — 4 columns.
        int cols = 4, rows = 3, iconSize = 24, padX = 8, padY = 6;
        int startX = x + 26;
        int startY = y + 46;

        // Back tab — left of the biome grid, returns to the inventory page.
        backBtn = TabItemButton.back(startX - 56, startY, 32, 20,
            Component.literal("Inventory"),
            () -> { currentPage = 0; refreshPageVisibility(); });
        this.addRenderableWidget(backBtn);

        PipotchiBiomeType[] allTypes = PipotchiBiomeType.values();
        biomeButtons = new AbstractWidget[allTypes.length];
        for (int i = 0; i < allTypes.length; i++) {
            int r = i / cols;
            int c = i % cols;
            int bx = startX + c * (iconSize + padX);
            int by = startY + r * (iconSize + padY);
            PipotchiBiomeType t = allTypes[i];
            // Biome buttons use ids starting at 10.
            int btnId = 10 + t.ordinal();
            biomeButtons[i] = new IconButton(
                bx, by, iconSize, iconSize,
                t.iconId(), t.label(),
                btn -> this.minecraft.gameMode.handleInventoryButtonClick(
                    ((PipotchiMenu) this.menu).containerId, btnId));
            this.addRenderableWidget(biomeButtons[i]);
        }

        // Click blocker covering the panel; only visible on the biome page.
        clickBlocker = new ClickBlockerWidget(x, y, this.imageWidth, this.imageHeight);
        this.addRenderableWidget(clickBlocker);

        // If the open-intent was "biome nav", jump straight onto page 1.
        if (openToBiomeNav) {
            // The flag is static and shared by every instance, so clearing it here makes the
            // request apply to one opening only.
            openToBiomeNav = false;
            currentPage = 1;
        }
        // Applies visibility before the first frame so the hidden page's widgets never flash or
        // take clicks.
        refreshPageVisibility();
    }

    private void refreshPageVisibility() {
        boolean inv = currentPage == 0;
        PipotchiEntity p = ((PipotchiMenu) this.menu).getPipotchi();
        boolean guiding = p != null && p.isGuidingBiome();
        // Stays null when the entity is missing or not guiding, so no biome button gets the
        // already-guiding label.
        PipotchiBiomeType guidedType = guiding && p != null ? p.getGuidedBiomeType() : null;
        // Page 0 shows Stay, Flutter Hold and one of Navigate or Cancel; page 1 shows Back, the
        // click blocker and the biome grid.
        stayBtn.visible = inv;
        navBtn.visible = inv && !guiding;
        cancelBtn.visible = inv && guiding;
        flutterHoldBtn.visible = inv;
        backBtn.visible = !inv;
        clickBlocker.visible = !inv;
        if (biomeButtons != null) {
            PipotchiBiomeType[] allTypes = PipotchiBiomeType.values();
            for (int idx = 0; idx < biomeButtons.length; idx++) {
                AbstractWidget w = biomeButtons[idx];
                // Skips empty slots in the array.
                if (w == null) continue;
                w.visible = !inv;
                // The index guard keeps allTypes[idx] in range if the array and the enum ever
                // differ in length.
                if (w instanceof IconButton ib && idx < allTypes.length) {
                    // Tooltip differs for the biome currently being guided to.
                    boolean alreadyGuidingToThis = guidedType != null && allTypes[idx] == guidedType;
                    // A new tooltip is built on every call, which means every frame, so it follows
                    // guide changes made by the server.
                    ib.setTooltip(Tooltip.create(allTypes[idx].labelForButton(alreadyGuidingToThis)));
                }
            }
        }
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;

        if (currentPage == 0) {
            // Page 0: Entity + Inventory
            g.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, x, y, 0, 0, this.imageWidth, this.imageHeight, this.imageWidth, this.imageHeight);

            PipotchiEntity pipotchi = ((PipotchiMenu) this.menu).getPipotchi();
            if (pipotchi != null) {
                int entityX = x + 53;
                int entityY = y + 25;
                // With scale 82 the entity's drawing box runs from (x - 29, y - 57) to (x + 135, y
                // + 66), using centerX ± scale and centerY - scale to centerY + scale / 2.
                renderEntityInGui(g, pipotchi, entityX, entityY, 82, partialTick);
            }
        } else {
            // Page 1: Biome navigator background, no entity.
            g.blit(RenderPipelines.GUI_TEXTURED, BIOME_TEX, x, y, 0, 0, this.imageWidth, this.imageHeight, this.imageWidth, this.imageHeight);
        }
    }

    // Slots are only drawn on the inventory page.
    @Override
    protected void renderSlots(GuiGraphics gfx, int mouseX, int mouseY) {
        // Returning early leaves page 1 with no slot backgrounds, items or slot highlights.
        if (currentPage != 0) return;
        super.renderSlots(gfx, mouseX, mouseY);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        if (currentPage == 0) {
            // 0xFF404040 is opaque dark grey, as ARGB.
            g.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, 0xFF404040, false);
        } else {
            Component title = Component.literal("Where should we head?");
            int titleW = this.font.width(title);
            // Centres the heading in the panel; a 100 px wide title gives (180 - 100) / 2 = 40.
            int titleX = (this.imageWidth - titleW) / 2;
            g.drawString(this.font, title, titleX, 20, 0xFF404040, false);
        }
    }

    // On page 1 bypass AbstractContainerScreen.renderContents so no slots or
    // carried items are drawn; only the background, widgets, labels and the
    // foreground event are rendered.
    @Override
    public void renderContents(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // Page 1 repeats the base steps it needs by hand, so slots and the carried item are never
        // drawn there.
        if (currentPage == 1) {
            renderBg(gfx, partialTick, mouseX, mouseY);
            for (Renderable r : this.renderables) {
                r.render(gfx, mouseX, mouseY, partialTick);
            }
            int i = this.leftPos;
            int j = this.topPos;
            gfx.pose().pushMatrix();
            // Labels are drawn in panel-relative coordinates, so the pose is shifted by leftPos
            // and topPos and popped afterwards.
            gfx.pose().translate(i, j);
            this.renderLabels(gfx, mouseX, mouseY);
            // No slot is hovered on the biome page.
            this.hoveredSlot = null;
            // Still posts the foreground event so listeners run on page 1 too.
            NeoForge.EVENT_BUS.post(new ContainerScreenEvent.Render.Foreground(this, gfx, mouseX, mouseY));
            gfx.pose().popMatrix();
        } else {
            super.renderContents(gfx, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Renders the Pipotchi entity into the GUI viewport.
     * Locks YRot and XRot, disables shadows, applies two PI rotations, and offsets Y by half height.
     */
    private void renderEntityInGui(GuiGraphics g, PipotchiEntity entity, int centerX, int centerY, int scale, float partialTick) {
        if (entity == null) return;

        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();

        EntityRenderState renderState = dispatcher.extractEntity(entity, partialTick);
        // Packed light with block and sky light at 15, so the model is lit at full brightness
        // whatever the world lighting is.
        renderState.lightCoords = 0xF000F0;

        // Clearing the shadow pieces and outline colour keeps the model from drawing a ground
        // shadow or glow outline in the GUI.
        renderState.shadowPieces.clear();
        renderState.outlineColor = 0;

        if (renderState instanceof PipotchiRenderState pipotchiState) {
            // Zeroing the rotations makes the model face a fixed way regardless of where the
            // entity is looking.
            pipotchiState.yRot = 0;
            pipotchiState.xRot = 0;
        }

        // PI rotation on Z, then PI rotation on Y.
        Quaternionf orientation = new Quaternionf().rotateZ((float) Math.PI).rotateY((float) Math.PI);

        // 20° camera tilt.
        Quaternionf cameraOrientation = new Quaternionf().rotateX(0.34906585f);

        // Pivot at half the bounding box height.
        Vector3f translate = new Vector3f(0f, renderState.boundingBoxHeight / 2f, 0f);

        g.submitEntityRenderState(
            renderState,
            scale,
            translate,
            orientation,
            cameraOrientation,
            centerX - scale,
            centerY - scale,
            centerX + scale,
            centerY + (scale / 2)
        );
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Runs before super.render so the current frame already uses fresh visibility; after a
        // Cancel or a new guide, Navigate and Cancel swap while the screen is open.
        refreshPageVisibility();
        super.render(g, mouseX, mouseY, partialTick);
        // Drawn after the widgets so tooltips sit on top.
        this.renderTooltip(g, mouseX, mouseY);
        updateCursorForHover(mouseX, mouseY);
    }

    /** Shows a pointing-hand cursor over visible clickable widgets, the default arrow otherwise. */
    private void updateCursorForHover(int mouseX, int mouseY) {
        boolean overClickable = false;
        // Visibility is checked first so that buttons on the hidden page, which share screen space
        // with the other page, don't set the hand cursor; the click blocker is not counted.
        if (stayBtn != null && stayBtn.visible && stayBtn.isMouseOver(mouseX, mouseY)) overClickable = true;
        if (navBtn != null && navBtn.visible && navBtn.isMouseOver(mouseX, mouseY)) overClickable = true;
        if (cancelBtn != null && cancelBtn.visible && cancelBtn.isMouseOver(mouseX, mouseY)) overClickable = true;
        if (flutterHoldBtn != null && flutterHoldBtn.visible && flutterHoldBtn.isMouseOver(mouseX, mouseY)) overClickable = true;
        if (backBtn != null && backBtn.visible && backBtn.isMouseOver(mouseX, mouseY)) overClickable = true;
        if (biomeButtons != null) {
            for (AbstractWidget w : biomeButtons) {
                if (w != null && w.visible && w.isMouseOver(mouseX, mouseY)) { overClickable = true; break; }
            }
        }
        // The cursor is chosen every frame, so leaving a button brings back the default arrow on
        // the next frame.
        Window win = this.minecraft.getWindow();
        (overClickable ? CursorTypes.POINTING_HAND : CursorType.DEFAULT).select(win);
    }
}
