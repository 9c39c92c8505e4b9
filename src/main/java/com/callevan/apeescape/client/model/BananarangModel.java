/*
 * Defines a two-box L shape for the bananarang on one 16×16 texture. It is generic over the render
 * state and adds no animation of its own.
 */
package com.callevan.apeescape.client.model;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.resources.Identifier;

public class BananarangModel<T extends EntityRenderState> extends EntityModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(Identifier.fromNamespaceAndPath("apeescape", "bananarang"), "main");

    public BananarangModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        meshdefinition.getRoot().addOrReplaceChild("bananarang", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.0F, -0.5F, -0.5F, 4.0F, 1.0F, 1.0F)
                .texOffs(0, 2).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 4.0F), PartPose.ZERO);
        return LayerDefinition.create(meshdefinition, 16, 16);
    }
}
