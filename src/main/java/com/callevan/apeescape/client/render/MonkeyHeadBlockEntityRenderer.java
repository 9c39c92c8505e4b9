/*
 * Renderer for placed monkey heads that derives the whole transform from the block state: FACE
 * chooses the mounting, FACING orients a wall mount, and ROTATION turns a floor or ceiling head in
 * 16 steps. After positioning and turning, the pose is flipped into model space and only the head
 * part of MonkeyHeadModel is submitted with one fixed texture. Push and pop bracket every branch.
 */
package com.callevan.apeescape.client.render;

import com.callevan.apeescape.block.MonkeyHeadBlock;
import com.callevan.apeescape.block.entity.MonkeyHeadBlockEntity;
import com.callevan.apeescape.client.model.MonkeyHeadModel;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.RotationSegment;

/** Draws a placed monkey head: on the floor or ceiling turned by ROTATION, on a wall facing away from it (FACING). */
public class MonkeyHeadBlockEntityRenderer implements BlockEntityRenderer<MonkeyHeadBlockEntity, BlockEntityRenderState> {
    /**
     * Every placed head uses this one texture, whatever the block state.
     */
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("apeescape", "textures/entity/monkey-yellow.png");
    private final MonkeyHeadModel model;

    public MonkeyHeadBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.model = new MonkeyHeadModel(context.bakeLayer(MonkeyHeadModel.LAYER_LOCATION));
    }

    @Override
    public BlockEntityRenderState createRenderState() {
        return new BlockEntityRenderState();
    }

    @Override
    public void submit(BlockEntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
        BlockState blockState = state.blockState;
        AttachFace face = blockState.getValue(MonkeyHeadBlock.FACE);
        float yaw;
        poseStack.pushPose();
        if (face == AttachFace.WALL) {
            // Half a block out from the wall behind it, its face (model +Z) turned to FACING
            Direction facing = blockState.getValue(MonkeyHeadBlock.FACING);
            // The head shifts a quarter block against FACING, toward the wall behind it, and is
            // raised a quarter block. For example, facing NORTH (step z -1) gives z = 0.5 + 0.25 =
            // 0.75, toward the south wall.
            poseStack.translate(0.5f - facing.getStepX() * 0.25f, 0.25f, 0.5f - facing.getStepZ() * 0.25f);
            // Negating toYRot turns the model's +Z face toward FACING; NORTH, with toYRot 180,
            // gives -180.
            yaw = -facing.toYRot();
        } else {
            // A ceiling head is lifted half a block into the top of its block space; a floor head
            // stays at the bottom.
            poseStack.translate(0.5f, face == AttachFace.CEILING ? 0.5f : 0.0f, 0.5f);
            // ROTATION has 16 steps of 22.5 degrees, so for example step 4 becomes 90 degrees.
            yaw = RotationSegment.convertToDegrees(blockState.getValue(MonkeyHeadBlock.ROTATION));
        }
        poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
        // Model space has Y pointing down, so flipping Y stands the head upright. Flipping X as
        // well makes the two flips a rotation rather than a mirror image.
        poseStack.scale(-1.0f, -1.0f, 1.0f);
        // Only the head part is submitted, not the whole model, with no hurt overlay and no
        // crumbling.
        collector.submitModelPart(model.getHead(), poseStack, model.renderType(TEXTURE), state.lightCoords, OverlayTexture.NO_OVERLAY, null);
        poseStack.popPose();
    }
}
