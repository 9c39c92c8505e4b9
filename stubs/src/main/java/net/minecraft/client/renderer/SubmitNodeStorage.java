// Stand-in for Minecraft 1.21.11's SubmitNodeStorage: records each submission with the pose it was submitted under.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;

public class SubmitNodeStorage implements SubmitNodeCollector {
    /** {@code what} is the Model, ModelPart or ItemStack submitted. */
    public record Submitted(Object what, Matrix4f pose, RenderType renderType) {}

    public final List<Submitted> submitted = new ArrayList<>();

    @Override
    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType, int light, int overlay, int tintColor,
                                TextureAtlasSprite sprite, int outlineColor, ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        // Light, overlay, tint, sprite, outline and crumbling are dropped here; Minecraft keeps
        // them for drawing.
        submitted.add(new Submitted(model, new Matrix4f(poseStack.last().pose()), renderType));
    }

    @Override
    public void submitModelPart(ModelPart part, PoseStack poseStack, RenderType renderType, int light, int overlay, TextureAtlasSprite sprite) {
        submitted.add(new Submitted(part, new Matrix4f(poseStack.last().pose()), renderType));
    }

    @Override
    public void submitItem(PoseStack poseStack, ItemDisplayContext displayContext, int light, int overlay, int outlineColor, ItemStack stack) {
        // Render type is null here; Minecraft takes it from the item's layers.
        submitted.add(new Submitted(stack, new Matrix4f(poseStack.last().pose()), null));
    }
}
