/*
 * A single 4×4×16 box that starts at the origin and extends along +Z, on a 64×32 texture. It is
 * drawn with the entity translucent render type, so the texture's alpha shows.
 */
package com.callevan.apeescape.client.model;

import com.callevan.apeescape.client.render.PipotronRenderState;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/** The Pipotron's dark beam: a translucent bar along +Z, scaled by PipotronRenderer as it grows. */
public class DarkBeamModel extends Model<PipotronRenderState> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(Identifier.fromNamespaceAndPath("apeescape", "dark_beam"), "main");

    public DarkBeamModel(ModelPart root) {
        // Every render of this model gets the entityTranslucent render type for its texture.
        super(root, RenderTypes::entityTranslucent);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        // The box starts at z 0, so one end stays fixed at the origin and scaling on Z lengthens
        // the beam forward from there.
        meshdefinition.getRoot().addOrReplaceChild("beam", CubeListBuilder.create().texOffs(0, 0).addBox(-2.0F, -2.0F, 0.0F, 4.0F, 4.0F, 16.0F), PartPose.ZERO);
        return LayerDefinition.create(meshdefinition, 64, 32);
    }
}
