/*
 * Builds a single-part balloon mesh on a 64×64 texture: a 16-pixel cube for the bag above a 1×1×8
 * string. LAYER_LOCATION identifies the layer this definition belongs to.
 */
package com.callevan.apeescape.client.model;

import com.callevan.apeescape.client.render.BalloonRenderState;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.resources.Identifier;

/** A balloon: the bag above its string, the string's end at the origin (+Y up). */
public class BalloonModel extends EntityModel<BalloonRenderState> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(Identifier.fromNamespaceAndPath("apeescape", "balloon"), "main");

    public BalloonModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        // The string runs from y 0 to 8 and the bag from y 8 to 24, so the bag sits directly on
        // top of the string. The texture offsets at rows 0 and 32 keep their UV areas apart.
        meshdefinition.getRoot().addOrReplaceChild("balloon", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-8.0F, 8.0F, -8.0F, 16.0F, 16.0F, 16.0F)
                .texOffs(0, 32).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 8.0F, 1.0F), PartPose.ZERO);
        return LayerDefinition.create(meshdefinition, 64, 64);
    }
}
