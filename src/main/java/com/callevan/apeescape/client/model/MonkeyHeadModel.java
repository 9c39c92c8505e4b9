/*
 * Bakes just the monkey head as its own layer. createBodyLayer places addHead's parts at the root
 * with no offset on a 64×64 texture, and getHead exposes the baked part to callers that pose or
 * draw it alone. addHead is package-visible, so another model in this package can attach the same
 * head geometry under its own parent with its own pose.
 */
package com.callevan.apeescape.client.model;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.resources.Identifier;

/** A monkey's head on its own (MonkeyModel's head, textured with the monkey textures): worn by Pig Monkeys and placed as a block. */
public class MonkeyHeadModel extends EntityModel<EntityRenderState> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(Identifier.fromNamespaceAndPath("apeescape", "monkey_head"), "main");
    private final ModelPart head;

    public MonkeyHeadModel(ModelPart root) {
        super(root);
        // Children are looked up by name, so this finds the "head" part that addHead adds.
        this.head = root.getChild("head");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        addHead(meshdefinition.getRoot(), PartPose.ZERO);
        return LayerDefinition.create(meshdefinition, 64, 64);
    }

    /** Adds MonkeyModel's head (face towards +Z, eyes "hexadecagon" and "hexadecagon2") under the given part. */
    static void addHead(PartDefinition parent, PartPose pose) {
        // Two boxes: a 7×6×5 lower head from y -5.7 to 0.3, and a wider 8×3×7 top from y -8.5 to
        // -5.5. The two overlap by 0.2.
        PartDefinition head = parent.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 27).addBox(-3.5F, -5.7F, -2.5F, 7.0F, 6.0F, 5.0F)
                .texOffs(0, 0).addBox(-4.0F, -8.5F, -3.5F, 8.0F, 3.0F, 7.0F), pose);
        // The two eye parts share one texture area. They sit at z 2.5, the front face of the lower
        // box, 3.15 units apart.
        head.addOrReplaceChild("hexadecagon", CubeListBuilder.create().texOffs(16, 44).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 2.0F, 1.0F), PartPose.offset(1.5F, -5.0F, 2.5F));
        head.addOrReplaceChild("hexadecagon2", CubeListBuilder.create().texOffs(16, 44).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 2.0F, 1.0F), PartPose.offset(-1.65F, -5.0F, 2.5F));
    }

    public ModelPart getHead() {
        return this.head;
    }
}
