/*
 * Builds and draws a rocket mesh from three top-level parts: a group of flat fins, a sixteen-sided
 * body and a stepped tip. createBodyLayer lays out the geometry in model units on a 64×64 texture.
 * The constructor takes the baked root and looks up those three parts by the names used there.
 * render draws them with the pose, light, overlay and colour the caller passes, and setupAnim adds
 * no motion of its own.
 */
package com.callevan.apeescape.client.model;

import com.callevan.apeescape.client.render.RocketRenderState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.Identifier;

public class RocketModel<T extends RocketRenderState> extends EntityModel<T> {
	/**
	 * Key naming this mesh's layer; renderers pass such a key to bakeLayer to get the root part
	 * this constructor expects.
	 */
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(Identifier.fromNamespaceAndPath("apeescape", "rocket"), "main");
	private final ModelPart wings;
	private final ModelPart hexadecagon3;
	private final ModelPart tip;

	/**
	 * The three getChild names must match the names given to addOrReplaceChild in createBodyLayer.
	 */
	public RocketModel(ModelPart root) {
		super(root);
		this.wings = root.getChild("wings");
		this.hexadecagon3 = root.getChild("hexadecagon3");
		this.tip = root.getChild("tip");
	}

    public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();

		// The wing group has no boxes of its own and holds four fins, each zero-thick on one axis.
		// Fins r1 and r2 are tilted 2.9671 rad (about 170°) about X, and r3 and r4 by ±2.9671
		// about Z.
		PartDefinition wings = partdefinition.addOrReplaceChild("wings", CubeListBuilder.create(), PartPose.offset(0.7437F, 15.9985F, -5.1468F));

		PartDefinition cube_r1 = wings.addOrReplaceChild("cube_r1", CubeListBuilder.create().texOffs(53, 48).addBox(4.5798F, -11.1774F, -5.7976F, 0.0F, 8.633F, 3.9444F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-5.5976F, -0.5089F, 4.0621F, -2.9671F, 0.0F, 0.0F));

		PartDefinition cube_r2 = wings.addOrReplaceChild("cube_r2", CubeListBuilder.create().texOffs(49, 47).addBox(0.0F, -4.3165F, -1.9722F, 0.0F, 8.6331F, 3.9444F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-1.0177F, 5.6182F, 0.1359F, 2.9671F, 0.0F, 0.0F));

		PartDefinition cube_r3 = wings.addOrReplaceChild("cube_r3", CubeListBuilder.create().texOffs(49, 51).addBox(-1.9722F, -4.3165F, 0.0F, 3.9444F, 8.633F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(3.6526F, 5.1423F, 4.5798F, 0.0F, 0.0F, 2.9671F));

		PartDefinition cube_r4 = wings.addOrReplaceChild("cube_r4", CubeListBuilder.create().texOffs(53, 51).addBox(1.6532F, -10.1774F, 4.5798F, 3.9444F, 8.633F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-1.1F, 0.4F, 0.0F, 0.0F, 0.0F, -2.9671F));

		// The body is two crossed boxes, 1.5183 thick and about 7.633 wide. Each rotated child
		// below sits 0.2544 lower with its box starting at -5.5976, so its top lands at -5.3432,
		// flush with the parent's -5.3431.
		PartDefinition hexadecagon3 = partdefinition.addOrReplaceChild("hexadecagon3", CubeListBuilder.create().texOffs(0, 28).addBox(-0.7591F, -5.3431F, -3.8165F, 1.5183F, 10.1774F, 7.6331F, new CubeDeformation(0.0F))
		.texOffs(40, 39).addBox(-3.8165F, -5.3431F, -0.7591F, 7.633F, 10.1774F, 1.5183F, new CubeDeformation(0.0F)), PartPose.offset(-0.274F, 17.7795F, -0.567F));

		PartDefinition hexadecagon_r1 = hexadecagon3.addOrReplaceChild("hexadecagon_r1", CubeListBuilder.create().texOffs(0, 46).addBox(-3.8165F, -5.5976F, -0.7591F, 7.633F, 10.1774F, 1.5183F, new CubeDeformation(0.0F))
		.texOffs(20, 28).addBox(-0.7591F, -5.5976F, -3.8165F, 1.5183F, 10.1774F, 7.6331F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.2544F, 0.0F, 0.0F, -0.3927F, 0.0F));

		PartDefinition hexadecagon_r2 = hexadecagon3.addOrReplaceChild("hexadecagon_r2", CubeListBuilder.create().texOffs(40, 27).addBox(-3.8165F, -5.5976F, -0.7591F, 7.633F, 10.1774F, 1.5183F, new CubeDeformation(0.0F))
		.texOffs(20, 10).addBox(-0.7591F, -5.5976F, -3.8165F, 1.5183F, 10.1774F, 7.6331F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.2544F, 0.0F, 0.0F, 0.3927F, 0.0F));

		// One box per 45° child is enough, because the X-thin box turned by -0.7854 and by +0.7854
		// covers both diagonals. Together with the 0°/90° pairs and the ±0.3927 (22.5°) pairs, the
		// long faces point every 22.5°, which gives sixteen sides.
		PartDefinition hexadecagon_r3 = hexadecagon3.addOrReplaceChild("hexadecagon_r3", CubeListBuilder.create().texOffs(40, 0).addBox(-0.7591F, -5.5976F, -3.8165F, 1.5183F, 10.1774F, 7.6331F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.2544F, 0.0F, 0.0F, -0.7854F, 0.0F));

		PartDefinition hexadecagon_r4 = hexadecagon3.addOrReplaceChild("hexadecagon_r4", CubeListBuilder.create().texOffs(0, 10).addBox(-0.7591F, -5.5976F, -3.8165F, 1.5183F, 10.1774F, 7.6331F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.2544F, 0.0F, 0.0F, 0.7854F, 0.0F));

		// The tip is three square tiers, 8.1419, 6.1064 and 3.0532 wide, each resting on the one
		// below (-3.5621 + 2.5444 = -1.0177). Its y offset 12.4364 equals 17.7795 − 5.3431, so the
		// base sits on the body's top, on the same x/z centre.
		PartDefinition tip = partdefinition.addOrReplaceChild("tip", CubeListBuilder.create().texOffs(0, 0).addBox(-4.071F, -1.0177F, -4.071F, 8.1419F, 1.0177F, 8.1419F, new CubeDeformation(0.0F))
		.texOffs(39, 18).addBox(-3.0532F, -3.5621F, -3.0532F, 6.1064F, 2.5444F, 6.1064F, new CubeDeformation(0.0F))
		.texOffs(36, 51).addBox(-1.5266F, -5.5976F, -1.5266F, 3.0532F, 2.0355F, 3.0532F, new CubeDeformation(0.0F)), PartPose.offset(-0.274F, 12.4364F, -0.567F));
        // Every texOffs above indexes into this 64×64 texture.
        return LayerDefinition.create(meshdefinition, 64, 64);
    }

	@Override
	public void setupAnim(T renderState) {
		super.setupAnim(renderState);
	}

	/**
	 * Only the three top-level parts are drawn here; each carries its rotated children with it.
	 */
	public void render(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
		wings.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
		hexadecagon3.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
		tip.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
	}
}
