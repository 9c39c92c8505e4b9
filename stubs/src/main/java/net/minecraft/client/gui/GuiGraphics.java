// Stand-in for Minecraft 1.21.11's GuiGraphics: records what is drawn (with the pose in force) so a test can read it.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.cursor.CursorType;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.state.GuiElementRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.StandInClient;
import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class GuiGraphics {
    public record Text(String text, int x, int y, int color, boolean shadow, Matrix3x2f pose) {}
    public record Blit(Identifier texture, int x, int y, int width, int height, int color, Matrix3x2f pose) {}
    public record Fill(int x1, int y1, int x2, int y2, int color, Matrix3x2f pose) {}
    public record DrawnItem(ItemStack stack, int x, int y, boolean decorations, Matrix3x2f pose) {}

    public final List<Text> texts = new ArrayList<>();
    public final List<Text> tooltips = new ArrayList<>();
    public final List<Blit> blits = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();
    public final List<DrawnItem> items = new ArrayList<>();
    public final List<GuiElementRenderState> elements = new ArrayList<>();
    public final List<EntityRenderState> entities = new ArrayList<>();
    public final Deque<ScreenRectangle> scissors = new ArrayDeque<>();
    public CursorType cursor;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public Matrix3x2fStack pose() { return pose; }

    private Matrix3x2f at() { return new Matrix3x2f(pose); }

    public void drawString(Font font, String text, int x, int y, int color, boolean shadow) { texts.add(new Text(text, x, y, color, shadow, at())); }
    public void drawString(Font font, Component text, int x, int y, int color, boolean shadow) { drawString(font, text.getString(), x, y, color, shadow); }

    public void drawWordWrap(Font font, Component text, int x, int y, int width, int color) {
        for (String line : font.split(text.getString(), width)) {
            drawString(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    public void fill(int x1, int y1, int x2, int y2, int color) { fills.add(new Fill(x1, y1, x2, y2, color, at())); }
    public void hLine(int minX, int maxX, int y, int color) { fill(Math.min(minX, maxX), y, Math.max(minX, maxX) + 1, y + 1, color); }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, width, height, textureWidth, textureHeight, -1);
    }
    /**
     * Records only position, size, colour and pose; u, v, the pipeline and the texture size are
     * dropped, where Minecraft draws that region of the texture.
     */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight, int color) {
        blits.add(new Blit(texture, x, y, width, height, color, at()));
    }
    /**
     * uWidth and vHeight are ignored, so a region drawn scaled is recorded the same as an unscaled
     * one.
     */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int uWidth, int vHeight, int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, width, height, textureWidth, textureHeight, -1);
    }
    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        blit(pipeline, sprite, x, y, 0, 0, width, height, width, height, -1);
    }
    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int textureWidth, int textureHeight, int u, int v, int x, int y, int width, int height) {
        blit(pipeline, sprite, x, y, u, v, width, height, textureWidth, textureHeight, -1);
    }

    public void renderItem(ItemStack stack, int x, int y) { items.add(new DrawnItem(stack, x, y, false, at())); }

    /** Count, bar and cooldown are not drawn; the NeoForge item decorators registered for the item are. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        items.add(new DrawnItem(stack, x, y, true, at()));
        StandInClient.itemDecorators().getOrDefault(stack.getItem(), List.of()).forEach(d -> d.render(this, font, stack, x, y));
    }

    /**
     * Pushes the rectangle as given, where Minecraft intersects it with the enclosing scissor.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) { scissors.push(new ScreenRectangle(x1, y1, x2 - x1, y2 - y1)); }
    public void disableScissor() { scissors.pop(); }

    /**
     * Recorded at once, where Minecraft holds the tooltip back and draws it at the end of the
     * frame.
     */
    public void setTooltipForNextFrame(Font font, Component text, int x, int y) { tooltips.add(new Text(text.getString(), x, y, -1, true, at())); }
    public void requestCursor(CursorType cursor) { this.cursor = cursor; }
    public void submitGuiElementRenderState(GuiElementRenderState state) { elements.add(state); }

    /**
     * Only the state is kept; scale, translation, both rotations and the bounds are ignored.
     */
    public void submitEntityRenderState(EntityRenderState state, float scale, Vector3f translation, Quaternionf rotation, Quaternionf cameraAngle, int x0, int y0, int x1, int y1) {
        entities.add(state);
    }
}
