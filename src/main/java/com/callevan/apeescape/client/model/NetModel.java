/*
 * A flat 12×12 square, one unit thick and centered on the origin, baked on a 32×16 texture. It is
 * generic over the render state and adds no animation.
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

public class NetModel<T extends EntityRenderState> extends EntityModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(Identifier.fromNamespaceAndPath("apeescape", "net_projectile"), "main");

    public NetModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        // The box spans -6 to 6 on X and Y and -0.5 to 0.5 on Z, so the net's flat face points
        // along Z.
        meshdefinition.getRoot().addOrReplaceChild("net", CubeListBuilder.create().texOffs(0, 0).addBox(-6.0F, -6.0F, -0.5F, 12.0F, 12.0F, 1.0F), PartPose.ZERO);
        return LayerDefinition.create(meshdefinition, 32, 16);
    }
}
