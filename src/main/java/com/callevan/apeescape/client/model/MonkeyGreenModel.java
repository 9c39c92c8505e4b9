/*
 * Builds, poses and draws a jointed monkey model for a render state, in a layout of model parts
 * parented under one root part. createBodyLayer defines the part tree and the boxes on a 64 by 64
 * texture. The constructor looks up the named parts in the baked tree, caches them as fields and
 * records the starting positions of sixteen of them. On each frame setupAnim clears rotations and
 * positions, then hands the parts to MonkeyAnimationHelper for exactly one exclusive pose, or for
 * head look plus optional walking. The translate methods reuse the same parent-to-child transform
 * chain to place held items and headwear, and render draws everything through the root.
 */
package com.callevan.apeescape.client.model;

import com.callevan.apeescape.client.animation.MonkeyAnimationHelper;
import com.callevan.apeescape.client.render.MonkeyRenderState;
import com.callevan.apeescape.entity.GreenMonkeyEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HeadedModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;

/**
 * T only has to be an EntityRenderState in the type signature, but setupAnim casts it to
 * MonkeyRenderState, so passing any other state type fails with a ClassCastException on the first
 * frame.
 */
public class MonkeyGreenModel<T extends EntityRenderState> extends EntityModel<T> implements 
        ArmedModel<T>,
        HeadedModel,
        IMonkeyModel {
    /**
     * Names this model's layer by the namespace "apeescape", the path "monkey_green" and the layer
     * name "main"; it is the key that pairs this model with the tree returned by createBodyLayer.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(Identifier.fromNamespaceAndPath("apeescape", "monkey_green"), "main");
    /**
     * Root of the whole hierarchy: every other part field is a descendant, so any offset or
     * rotation written to bone13 moves the entire monkey, and each transform chain in this class
     * starts from it.
     */
    private final ModelPart bone13;
    private final ModelPart armL;
    private final ModelPart bicepL;
    private final ModelPart forearmL;
    private final ModelPart handL;
    private final ModelPart armR;
    private final ModelPart bicepR;
    private final ModelPart forearmR;
    private final ModelPart handR;
    /**
     * LegR3 and LegR2 head two leg chains with the same shape (whole-leg pivot, pants, leg, thigh,
     * lower leg, foot, calf), differing only in their x offset under bone13.
     */
    private final ModelPart LegR3;
    private final ModelPart RwholeLeg;
    private final ModelPart pantR;
    private final ModelPart legR4;
    private final ModelPart thighR2;
    private final ModelPart halflegR2;
    private final ModelPart FootR2;
    private final ModelPart calvR;
    private final ModelPart LegR2;
    private final ModelPart RwholeLeg2;
    private final ModelPart pantR2;
    private final ModelPart legR;
    private final ModelPart thighR;
    private final ModelPart halflegR;
    private final ModelPart FootR;
    private final ModelPart cavR;
    /**
     * Body carries the shorts and the Torso; the Torso splits into toptorso, which holds BACKPACK,
     * and bottorso.
     */
    private final ModelPart Body;
    private final ModelPart shorts;
    private final ModelPart Torso;
    private final ModelPart toptorso;
    private final ModelPart BACKPACK;
    private final ModelPart bottorso;
    private final ModelPart head;
    
    // Store default/base positions for all mutable parts to reset before animations
    private final PartDefaults bone13Defaults;
    /**
     * Only sixteen parts get a stored default position; parts left out here, such as forearmL,
     * handR, thighR, toptorso or bottorso, are never put back to a saved position by
     * resetPositionsToDefaults.
     */
    private final PartDefaults bodyDefaults;
    private final PartDefaults headDefaults;
    private final PartDefaults armLDefaults;
    private final PartDefaults armRDefaults;
    private final PartDefaults forearmRDefaults;
    private final PartDefaults pantRDefaults;
    private final PartDefaults shortsDefaults;
    private final PartDefaults thighR2Defaults;
    private final PartDefaults legR4Defaults;
    private final PartDefaults halflegR2Defaults;
    private final PartDefaults legR2Defaults;
    private final PartDefaults pantR2Defaults;
    private final PartDefaults halflegRDefaults;
    private final PartDefaults legR3Defaults;
    private final PartDefaults backpackDefaults;

    /**
     * Base position (x, y, z) of a model part.
     */
    private static class PartDefaults {
        /**
         * Only the offset is recorded, not the rotation, so restoring these values puts a part
         * back in place but leaves any rotation a helper wrote earlier untouched.
         */
        final float x;
        final float y;
        final float z;

        PartDefaults(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /**
     * Expects a root whose part names match those created in createBodyLayer; every getChild call
     * below must find its name, so renaming a part on either side alone breaks construction.
     */
    public MonkeyGreenModel(ModelPart root) {
        super(root);
        // Lookups walk down the tree in order, each child taken from the field set just before, so
        // a part is always reached through the parent it was defined under in createBodyLayer.
        this.bone13 = root.getChild("bone13");
        this.armL = this.bone13.getChild("armL");
        this.bicepL = this.armL.getChild("bicepL");
        this.forearmL = this.armL.getChild("forearmL");
        this.handL = this.forearmL.getChild("handL");
        this.armR = this.bone13.getChild("armR");
        this.bicepR = this.armR.getChild("bicepR");
        this.forearmR = this.armR.getChild("forearmR");
        this.handR = this.forearmR.getChild("handR");
        this.LegR3 = this.bone13.getChild("LegR3");
        this.RwholeLeg = this.LegR3.getChild("RwholeLeg");
        this.pantR = this.RwholeLeg.getChild("pantR");
        this.legR4 = this.RwholeLeg.getChild("legR4");
        this.thighR2 = this.legR4.getChild("thighR2");
        this.halflegR2 = this.legR4.getChild("halflegR2");
        this.FootR2 = this.halflegR2.getChild("FootR2");
        this.calvR = this.halflegR2.getChild("calvR");
        this.LegR2 = this.bone13.getChild("LegR2");
        this.RwholeLeg2 = this.LegR2.getChild("RwholeLeg2");
        this.pantR2 = this.RwholeLeg2.getChild("pantR2");
        this.legR = this.RwholeLeg2.getChild("legR");
        this.thighR = this.legR.getChild("thighR");
        this.halflegR = this.legR.getChild("halflegR");
        this.FootR = this.halflegR.getChild("FootR");
        this.cavR = this.halflegR.getChild("cavR");
        this.Body = this.bone13.getChild("Body");
        this.shorts = this.Body.getChild("shorts");
        this.Torso = this.Body.getChild("Torso");
        this.toptorso = this.Torso.getChild("toptorso");
        this.BACKPACK = this.toptorso.getChild("BACKPACK");
        this.bottorso = this.Torso.getChild("bottorso");
        this.head = this.bone13.getChild("head");

        // Store default/base positions for all mutable parts
        this.bone13Defaults = new PartDefaults(this.bone13.x, this.bone13.y, this.bone13.z);
        // Body, legR4 and BACKPACK are guarded against null; when one is null its default falls
        // back to the origin, and resetPositionsToDefaults skips that part instead of writing to
        // it.
        this.bodyDefaults = this.Body != null 
            ? new PartDefaults(this.Body.x, this.Body.y, this.Body.z)
            : new PartDefaults(0, 0, 0);
        this.headDefaults = new PartDefaults(this.head.x, this.head.y, this.head.z);
        this.armLDefaults = new PartDefaults(this.armL.x, this.armL.y, this.armL.z);
        this.armRDefaults = new PartDefaults(this.armR.x, this.armR.y, this.armR.z);
        this.forearmRDefaults = new PartDefaults(this.forearmR.x, this.forearmR.y, this.forearmR.z);
        this.pantRDefaults = new PartDefaults(this.pantR.x, this.pantR.y, this.pantR.z);
        this.shortsDefaults = new PartDefaults(this.shorts.x, this.shorts.y, this.shorts.z);
        this.thighR2Defaults = new PartDefaults(this.thighR2.x, this.thighR2.y, this.thighR2.z);
        this.legR4Defaults = this.legR4 != null
            ? new PartDefaults(this.legR4.x, this.legR4.y, this.legR4.z)
            : new PartDefaults(0, 0, 0);
        this.halflegR2Defaults = new PartDefaults(this.halflegR2.x, this.halflegR2.y, this.halflegR2.z);
        this.legR2Defaults = new PartDefaults(this.LegR2.x, this.LegR2.y, this.LegR2.z);
        this.pantR2Defaults = new PartDefaults(this.pantR2.x, this.pantR2.y, this.pantR2.z);
        this.halflegRDefaults = new PartDefaults(this.halflegR.x, this.halflegR.y, this.halflegR.z);
        this.legR3Defaults = new PartDefaults(this.LegR3.x, this.LegR3.y, this.LegR3.z);
        this.backpackDefaults = this.BACKPACK != null
            ? new PartDefaults(this.BACKPACK.x, this.BACKPACK.y, this.BACKPACK.z)
            : new PartDefaults(0, 0, 0);
    }

    /**
     * Model definition for the Green Monkey.
     */
    public static LayerDefinition createBodyLayer() {
        // The mesh root gets a single child, bone13; every other part is added beneath it,
        // matching the lookup chain in the constructor.
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();

        // The Y rotation of 3.1416 turns the whole model half a turn about the vertical axis;
        // translateToHand rotates 180 degrees back after walking this chain for that reason.
        PartDefinition bone13 = partdefinition.addOrReplaceChild("bone13", CubeListBuilder.create(), PartPose.offsetAndRotation(-0.2323F, 11.3715F, -0.6415F, 0.0F, 3.1416F, 0.0F));

        // Each named limb part has an empty cube list and only serves as a pivot; armL and armR
        // tilt by equal and opposite Z angles, minus and plus 0.7854, so the two arms splay out
        // symmetrically.
        PartDefinition armL = bone13.addOrReplaceChild("armL", CubeListBuilder.create(), PartPose.offsetAndRotation(-2.4414F, -5.7575F, 0.6933F, 0.0F, 0.0F, -0.7854F));

        PartDefinition bicepL = armL.addOrReplaceChild("bicepL", CubeListBuilder.create(), PartPose.offset(-0.2113F, -2.338F, -1.3217F));

        // Geometry sits on "_r" children with their own fixed rotation; none of them is a field or
        // passed to the animation helper, so the tilt baked in here survives when setupAnim
        // rewrites the parent's rotation.
        PartDefinition armL_r1 = bicepL.addOrReplaceChild("armL_r1", CubeListBuilder.create().texOffs(50, 34).addBox(-4.9119F, 0.052F, 0.0F, 5.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.4F, 2.0F, 0.0F, 0.1666F, 0.0522F, -0.1265F));

        PartDefinition forearmL = armL.addOrReplaceChild("forearmL", CubeListBuilder.create(), PartPose.offsetAndRotation(-8.0805F, 1.1454F, 1.982F, -0.116F, 0.7736F, -0.2833F));

        PartDefinition armL_r2 = forearmL.addOrReplaceChild("armL_r2", CubeListBuilder.create().texOffs(0, 50).addBox(-2.0F, -0.5F, -0.5F, 4.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.8415F, 0.3363F, 1.5695F, 0.1506F, 0.0588F, 0.0704F));

        PartDefinition handL = forearmL.addOrReplaceChild("handL", CubeListBuilder.create(), PartPose.offset(-3.0915F, -0.3363F, -1.5695F));

        PartDefinition cube_r1 = handL.addOrReplaceChild("cube_r1", CubeListBuilder.create().texOffs(54, 54).addBox(-2.8615F, -0.5841F, -0.8474F, 3.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(3.6642F, 0.642F, 3.0938F, -0.1926F, 0.0758F, 0.1562F));

        PartDefinition cube_r2 = handL.addOrReplaceChild("cube_r2", CubeListBuilder.create().texOffs(2, 1).addBox(0.1385F, -0.5841F, -0.8474F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.5642F, 1.642F, 3.8938F, -0.1926F, 0.0758F, 0.1562F));

        PartDefinition armR = bone13.addOrReplaceChild("armR", CubeListBuilder.create(), PartPose.offsetAndRotation(2.8323F, -5.8215F, -0.3585F, 0.0F, 0.0F, 0.7854F));

        PartDefinition bicepR = armR.addOrReplaceChild("bicepR", CubeListBuilder.create(), PartPose.offset(1.4364F, 0.3437F, 0.7098F));

        // mirror() flips the texture mapping for this right-side copy of the left arm box, and
        // mirror(false) switches it off again so any later box on the same builder is not
        // mirrored.
        PartDefinition arml_r3 = bicepR.addOrReplaceChild("arml_r3", CubeListBuilder.create().texOffs(51, 34).mirror().addBox(-0.0881F, 0.052F, 0.0F, 5.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(-2.3009F, -0.7579F, -0.7098F, 0.1666F, -0.0522F, 0.1265F));

        PartDefinition forearmR = armR.addOrReplaceChild("forearmR", CubeListBuilder.create(), PartPose.offsetAndRotation(7.8272F, -1.0823F, 3.2569F, -0.116F, -0.7736F, 0.2833F));

        PartDefinition arml_r4 = forearmR.addOrReplaceChild("arml_r4", CubeListBuilder.create().texOffs(1, 50).mirror().addBox(-2.4648F, -0.4970F, -0.8827F, 4.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(-2.0354F, 2.5494F, 1.6067F, 0.1506F, -0.0588F, -0.0704F));

        PartDefinition handR = forearmR.addOrReplaceChild("handR", CubeListBuilder.create(), PartPose.offset(-0.4231F, 2.8822F, 1.6906F));

        PartDefinition cube_r3 = handR.addOrReplaceChild("cube_r3", CubeListBuilder.create().texOffs(54, 54).mirror().addBox(-0.6033F, -0.4505F, -1.2060F, 3.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(-0.4345F, -0.4523F, 0.0343F, -0.1913F, -0.0791F, -0.1733F));

        PartDefinition cube_r4 = handR.addOrReplaceChild("cube_r4", CubeListBuilder.create().texOffs(2, 1).mirror().addBox(-1.6041F, -0.3270F, -1.0195F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(0.5655F, 0.3477F, 0.7343F, -0.1913F, -0.0791F, -0.1733F));

        PartDefinition LegR3 = bone13.addOrReplaceChild("LegR3", CubeListBuilder.create(), PartPose.offset(2.2323F, 4.125F, 0.7957F));

        // A zero offset adds a second pivot at the same point as LegR3, so the helpers can rotate
        // the whole leg through RwholeLeg independently of whatever they write to LegR3.
        PartDefinition RwholeLeg = LegR3.addOrReplaceChild("RwholeLeg", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, 0.0F));

        PartDefinition pantR = RwholeLeg.addOrReplaceChild("pantR", CubeListBuilder.create(), PartPose.offset(0.125F, -0.875F, -0.1952F));

        PartDefinition PantlegL_r1 = pantR.addOrReplaceChild("PantlegL_r1", CubeListBuilder.create().texOffs(30, 47).addBox(-1.0F, -3.0F, -2.0F, 2.0F, 3.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-0.625F, 1.8566F, -0.9915F, 0.0F, 0.0F, 0.1309F));

        PartDefinition PantlegL_r2 = pantR.addOrReplaceChild("PantlegL_r2", CubeListBuilder.create().texOffs(30, 47).addBox(-1.0F, -3.0F, -2.0F, 2.0F, 3.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.625F, 1.8566F, -0.9915F, 0.0F, 0.0F, -0.1309F));

        // legR4 drops the leg 3.1974 down while thighR2 lifts 4.6483 back up, so the thigh pivot
        // ends at 3.1974 - 4.6483 = -1.4509 relative to RwholeLeg, above the leg's own pivot.
        PartDefinition legR4 = RwholeLeg.addOrReplaceChild("legR4", CubeListBuilder.create(), PartPose.offset(0.0F, 3.1974F, -0.5956F));

        PartDefinition thighR2 = legR4.addOrReplaceChild("thighR2", CubeListBuilder.create(), PartPose.offset(0.0F, -4.6483F, -0.0796F));

        PartDefinition legL_r1 = thighR2.addOrReplaceChild("legL_r1", CubeListBuilder.create().texOffs(52, 17).addBox(-1.0F, 0.9544F, -1.5210F, 2.0F, 3.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.5F, 0.0F, 0.1745F, 0.0F, 0.0F));

        PartDefinition halflegR2 = legR4.addOrReplaceChild("halflegR2", CubeListBuilder.create(), PartPose.offset(0.0F, 4.0561F, 1.8663F));

        // The foot is two boxes from different texture regions, the second reaching further
        // forward along negative z, to -3.375.
        PartDefinition FootR2 = halflegR2.addOrReplaceChild("FootR2", CubeListBuilder.create().texOffs(54, 60).addBox(-1.5F, -1.25F, -0.125F, 3.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
        .texOffs(30, 10).addBox(-1.5F, -0.75F, -3.375F, 3.0F, 2.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -0.0627F, -0.0072F));

        // calvR sits 4.1188 above and 2.6735 forward of the lower-leg pivot, so its box is
        // positioned against the thigh rather than hanging below halflegR2.
        PartDefinition calvR = halflegR2.addOrReplaceChild("calvR", CubeListBuilder.create(), PartPose.offset(0.0F, -4.1188F, -2.6735F));

        PartDefinition legL_r2 = calvR.addOrReplaceChild("legL_r2", CubeListBuilder.create().texOffs(52, 17).addBox(-1.0F, -1.0171F, -0.7389F, 2.0F, 5.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.5F, 0.6F, -0.1309F, 0.0F, 0.0F));

        // Same sub-tree as LegR3 but at x -1.9677 instead of 2.2323, placing the two legs 4.2
        // units apart; any change to one leg's offsets has to be mirrored here to keep them
        // matched.
        PartDefinition LegR2 = bone13.addOrReplaceChild("LegR2", CubeListBuilder.create(), PartPose.offset(-1.9677F, 4.125F, 0.7957F));

        PartDefinition RwholeLeg2 = LegR2.addOrReplaceChild("RwholeLeg2", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, 0.0F));

        PartDefinition pantR2 = RwholeLeg2.addOrReplaceChild("pantR2", CubeListBuilder.create(), PartPose.offset(0.125F, -0.875F, -0.1952F));

        PartDefinition PantlegR_r1 = pantR2.addOrReplaceChild("PantlegR_r1", CubeListBuilder.create().texOffs(30, 47).addBox(-1.0F, -3.0F, -2.0F, 2.0F, 3.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-0.625F, 1.8566F, -0.9915F, 0.0F, 0.0F, 0.1309F));

        PartDefinition PantlegR_r2 = pantR2.addOrReplaceChild("PantlegR_r2", CubeListBuilder.create().texOffs(30, 47).addBox(-1.0F, -3.0F, -2.0F, 2.0F, 3.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.625F, 1.8566F, -0.9915F, 0.0F, 0.0F, -0.1309F));

        PartDefinition legR = RwholeLeg2.addOrReplaceChild("legR", CubeListBuilder.create(), PartPose.offset(0.0F, 3.1974F, -0.5956F));

        PartDefinition thighR = legR.addOrReplaceChild("thighR", CubeListBuilder.create(), PartPose.offset(0.0F, -4.6483F, -0.0796F));

        PartDefinition legR_r1 = thighR.addOrReplaceChild("legR_r1", CubeListBuilder.create().texOffs(52, 17).addBox(-1.0F, 0.9544F, -1.5210F, 2.0F, 3.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.5F, 0.0F, 0.1745F, 0.0F, 0.0F));

        PartDefinition halflegR = legR.addOrReplaceChild("halflegR", CubeListBuilder.create(), PartPose.offset(0.0F, 4.0561F, 1.8663F));

        PartDefinition FootR = halflegR.addOrReplaceChild("FootR", CubeListBuilder.create().texOffs(54, 60).addBox(-1.5F, -1.25F, -0.125F, 3.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
        .texOffs(30, 10).addBox(-1.5F, -0.75F, -3.375F, 3.0F, 2.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -0.0627F, -0.0072F));

        PartDefinition cavR = halflegR.addOrReplaceChild("cavR", CubeListBuilder.create(), PartPose.offset(0.0F, -4.1188F, -2.6735F));

        PartDefinition legR_r2 = cavR.addOrReplaceChild("legR_r2", CubeListBuilder.create().texOffs(52, 17).addBox(-1.0F, -1.0171F, -0.7389F, 2.0F, 5.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.5F, 0.6F, -0.1309F, 0.0F, 0.0F));

        PartDefinition Body = bone13.addOrReplaceChild("Body", CubeListBuilder.create(), PartPose.offset(0.3970F, -4.6533F, -0.3389F));

        // The shorts are two overlapping boxes, the second one unit wider on each side and one
        // unit thick, from separate texture regions.
        PartDefinition shorts = Body.addOrReplaceChild("shorts", CubeListBuilder.create().texOffs(1, 18).addBox(-3.5F, -0.25F, -5.5F, 7.0F, 3.0F, 6.0F, new CubeDeformation(0.0F))
        .texOffs(0, 10).addBox(-4.0F, -0.5F, -6.0F, 8.0F, 1.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offset(-0.1648F, 5.0318F, 2.4804F));

        PartDefinition Torso = Body.addOrReplaceChild("Torso", CubeListBuilder.create(), PartPose.offset(-2.1648F, 1.6818F, 0.4804F));

        PartDefinition toptorso = Torso.addOrReplaceChild("toptorso", CubeListBuilder.create(), PartPose.offset(1.75F, -0.5F, 0.25F));

        PartDefinition cube_r5 = toptorso.addOrReplaceChild("cube_r5", CubeListBuilder.create().texOffs(15, 47).addBox(-2.0F, -6.0F, -3.0F, 3.0F, 5.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.0F, 3.0F, 0.0F, -0.0873F, 0.0F, -0.0873F));

        PartDefinition cube_r6 = toptorso.addOrReplaceChild("cube_r6", CubeListBuilder.create().texOffs(43, 36).addBox(0.0F, -6.0F, -3.0F, 3.0F, 5.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.75F, 3.0F, 0.0F, -0.0873F, 0.0F, 0.0873F));

        // The backpack box hangs 4.0 units along negative z from toptorso, so it moves with the
        // upper torso whenever toptorso is rotated.
        PartDefinition BACKPACK = toptorso.addOrReplaceChild("BACKPACK", CubeListBuilder.create().texOffs(30, 55).addBox(-2.25F, -2.5F, -2.0F, 5.0F, 6.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 0.0F, -4.0F));

        PartDefinition bottorso = Torso.addOrReplaceChild("bottorso", CubeListBuilder.create(), PartPose.offset(1.75F, 2.0F, 0.0F));

        PartDefinition cube_r7 = bottorso.addOrReplaceChild("cube_r7", CubeListBuilder.create().texOffs(24, 36).addBox(-1.0F, -1.0F, -3.0F, 4.0F, 2.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-1.75F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0873F));

        PartDefinition cube_r8 = bottorso.addOrReplaceChild("cube_r8", CubeListBuilder.create().texOffs(0, 38).addBox(-1.0F, -1.0F, -3.0F, 3.0F, 2.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(1.25F, 0.0F, 0.0F, 0.0F, 0.0F, -0.0873F));

        // All nine head boxes belong to the head part itself, with no child parts, so a single yaw
        // or pitch on head turns every box of it together.
        PartDefinition head = bone13.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 27).addBox(-3.5F, -5.7F, -2.5F, 7.0F, 6.0F, 5.0F, new CubeDeformation(0.0F))
        .texOffs(30, 0).addBox(-3.5F, -4.7F, -3.0F, 7.0F, 5.0F, 5.0F, new CubeDeformation(0.0F))
        .texOffs(25, 27).addBox(-3.0F, -3.25F, -2.5F, 6.0F, 3.0F, 6.0F, new CubeDeformation(0.0F))
        .texOffs(50, 28).addBox(-1.5F, -11.5F, -1.5F, 3.0F, 2.0F, 3.0F, new CubeDeformation(0.0F))
        .texOffs(0, 0).addBox(-4.0F, -8.5F, -3.5F, 8.0F, 3.0F, 7.0F, new CubeDeformation(0.0F))
        .texOffs(28, 18).addBox(-3.0F, -9.5F, -3.0F, 6.0F, 1.0F, 6.0F, new CubeDeformation(0.0F))
        .texOffs(12, 60).addBox(-4.0F, -6.25F, 2.75F, 8.0F, 3.0F, 1.0F, new CubeDeformation(0.0F))
        .texOffs(0, 58).addBox(0.75F, -5.75F, 2.0F, 2.0F, 2.0F, 4.0F, new CubeDeformation(0.0F))
        .texOffs(0, 56).addBox(-2.75F, -5.75F, 2.0F, 2.0F, 2.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offset(0.2323F, -6.3715F, 0.1415F));

        // The texture is 64 by 64, and every texOffs above, together with its box size, has to fit
        // inside those bounds.
        return LayerDefinition.create(meshdefinition, 64, 64);
    }
    
    /**
     * Resets all model positions to their default/base values.
     */
    private void resetPositionsToDefaults() {
        // Writes back the offsets captured in the constructor; rotations are handled separately in
        // setupAnim, so this only undoes positional changes a helper made on an earlier frame.
        this.bone13.x = this.bone13Defaults.x; this.bone13.y = this.bone13Defaults.y; this.bone13.z = this.bone13Defaults.z;
        // Guarded to match the constructor: a null Body was given an origin default and is skipped
        // here rather than dereferenced.
        if (this.Body != null) {
            this.Body.x = this.bodyDefaults.x;
            this.Body.y = this.bodyDefaults.y;
            this.Body.z = this.bodyDefaults.z;
        }
        this.head.x = this.headDefaults.x; this.head.y = this.headDefaults.y; this.head.z = this.headDefaults.z;
        this.armL.x = this.armLDefaults.x; this.armL.y = this.armLDefaults.y; this.armL.z = this.armLDefaults.z;
        this.armR.x = this.armRDefaults.x; this.armR.y = this.armRDefaults.y; this.armR.z = this.armRDefaults.z;
        this.forearmR.x = this.forearmRDefaults.x; this.forearmR.y = this.forearmRDefaults.y; this.forearmR.z = this.forearmRDefaults.z;
        this.pantR.x = this.pantRDefaults.x; this.pantR.y = this.pantRDefaults.y; this.pantR.z = this.pantRDefaults.z;
        this.shorts.x = this.shortsDefaults.x; this.shorts.y = this.shortsDefaults.y; this.shorts.z = this.shortsDefaults.z;
        this.thighR2.x = this.thighR2Defaults.x; this.thighR2.y = this.thighR2Defaults.y; this.thighR2.z = this.thighR2Defaults.z;
        if (this.legR4 != null) {
            this.legR4.x = this.legR4Defaults.x; this.legR4.y = this.legR4Defaults.y; this.legR4.z = this.legR4Defaults.z;
        }
        this.halflegR2.x = this.halflegR2Defaults.x; this.halflegR2.y = this.halflegR2Defaults.y; this.halflegR2.z = this.halflegR2Defaults.z;
        this.LegR2.x = this.legR2Defaults.x; this.LegR2.y = this.legR2Defaults.y; this.LegR2.z = this.legR2Defaults.z;
        this.pantR2.x = this.pantR2Defaults.x; this.pantR2.y = this.pantR2Defaults.y; this.pantR2.z = this.pantR2Defaults.z;
        this.halflegR.x = this.halflegRDefaults.x; this.halflegR.y = this.halflegRDefaults.y; this.halflegR.z = this.halflegRDefaults.z;
        this.LegR3.x = this.legR3Defaults.x; this.LegR3.y = this.legR3Defaults.y; this.LegR3.z = this.legR3Defaults.z;
        if (this.BACKPACK != null) {
            this.BACKPACK.x = this.backpackDefaults.x; this.BACKPACK.y = this.backpackDefaults.y; this.BACKPACK.z = this.backpackDefaults.z;
        }
    }

    /**
     * Runs once per frame with the current render state; because every branch starts from reset
     * parts, the resulting pose depends only on this frame's state and not on what the previous
     * frame applied.
     */
    @Override
    public void setupAnim(T renderState) {
        // Convert RenderState to access properties
        MonkeyRenderState state = (MonkeyRenderState) renderState;
        
        // Extract properties from RenderState
        float limbSwing = state.walkAnimationPos;
        // walkAnimationSpeed decides whether the walking branch at the end runs, while
        // walkAnimationPos drives its phase.
        float limbSwingAmount = state.walkAnimationSpeed;
        // Adds the fractional tick so animation time advances smoothly between ticks: tickCount
        // 100 with partialTick 0.25 gives 100.25; with no entity the time is 0, so time-driven
        // poses freeze at their start.
        float ageInTicks = state.entity != null ? state.entity.tickCount + state.partialTick : 0.0f;
        // Both angles are in degrees here and are only turned into radians where they are applied
        // to the head.
        float netHeadYaw = state.yRot;
        float headPitch = state.xRot;
        
        // Reset all model positions and rotations to base values before applying any animations
        // This prevents animations from affecting each other and ensures clean state
        MonkeyAnimationHelper.resetModelRotations(
            this.head, this.armL, this.armR,
            this.bicepL, this.bicepR,
            this.forearmL, this.forearmR,
            this.handL, this.handR,
            this.LegR3, this.LegR2,
            this.legR, this.legR4,
            this.thighR, this.thighR2,
            this.halflegR, this.halflegR2,
            this.FootR, this.FootR2,
            this.cavR, this.calvR,
            this.pantR, this.pantR2,
            this.shorts,
            this.toptorso, this.bottorso, this.Torso,
            this.RwholeLeg, this.RwholeLeg2,
            this.bone13
        );
        
        // Reset positions to defaults
        resetPositionsToDefaults();
        
        // 1. Reset all animation transforms to base values FIRST
        // This prevents any animation from affecting another
        MonkeyAnimationHelper.resetAllAnimationTransforms(
            this.LegR3, this.Body, this.head,
            this.pantR, this.shorts,
            this.thighR2,
            this.bone13, this.armL, this.armR,
            this.forearmR,
            this.legR4,
            this.halflegR2,
            this.LegR2, this.pantR2,
            this.thighR, this.halflegR,
            this.BACKPACK
        );
        
        // 2. Apply animations in priority order (higher priority overrides lower)
        // Priority: Stunned > Swimming > Rocketing > Escaping > Alerted > Walking
        
        // Priority 1: Stunned/Trap animation (highest priority - overrides all other animations)
        if (state.isStunned) {
            // Checked first, and returns right after, so a stunned monkey gets neither swimming,
            // rocket, escape, alert or walking poses nor the head-look rotation.
            MonkeyAnimationHelper.applyStunnedAnimation(
                this.head, this.armL, this.armR, this.bicepL, this.forearmL, this.forearmR,
                this.LegR3, this.LegR2, this.pantR, this.pantR2,
                this.shorts, this.Torso, this.bottorso,
                ageInTicks
            );
            // Returning here also skips the head yaw and pitch, so the stunned pose fully decides
            // the head angles.
            return; // Stunned animation is exclusive
        }
        
        // Priority 2: Swimming animation (in water or tethered to a balloon)
        if (state.entity != null && (state.entity.isInWater() || state.entity.isTetheredToBalloon())) {
            // Needs a non-null entity, because water and balloon tethering are read live from the
            // entity rather than from fields of the render state.
            MonkeyAnimationHelper.applySwimmingAnimation(
                this.head, this.armL, this.armR, this.forearmL, this.forearmR, 
                this.shorts, this.Torso,
                this.LegR3, this.LegR2, this.pantR, this.pantR2,
                this.thighR, this.thighR2, this.halflegR, this.halflegR2,
                this.RwholeLeg, this.bone13, this.Body, ageInTicks
            );
            return; // Swimming animation is exclusive
        }
        
        // Priority 3: Rocketing animation (overrides escaping, alerted and walking)
        if (state.isRocketing && state.entity != null) {
            // Get rocketAnimationStartTick from entity
            int rocketStartTick = 0;
            // Only a GreenMonkeyEntity provides a rocket start tick; any other entity type keeps
            // the start at 0.
            if (state.entity instanceof GreenMonkeyEntity greenMonkey) {
                rocketStartTick = greenMonkey.getRocketAnimationStartTick();
            }
            // Several slots are passed as null, so this call relies on the helper accepting
            // missing parts there. bone13's stored base position is handed over so the rocket
            // motion can be measured from the model's rest offset.
            MonkeyAnimationHelper.applyRocketsAnimation(
                this.LegR3, this.Body, this.head,
                this.pantR, this.shorts,
                this.thighR2,
                this.bone13, this.armL, null,
                null, this.armR,
                this.forearmR, this.legR4,
                this.halflegR2,
                this.LegR2, this.pantR2,
                this.thighR, this.halflegR,
                this.BACKPACK,
                ageInTicks, rocketStartTick, bone13Defaults.x, bone13Defaults.y, bone13Defaults.z
            );
            // Exclusive like the branches above: the later escape, alert, head-look and walking
            // steps never run while rocketing.
            return; // Rocketing animation is exclusive
        }
        
        // Priority 4: Escaping animation (running animation)
        if (state.isEscaping) {
            // Apply head rotation if looking around
            this.head.yRot = netHeadYaw * ((float)Math.PI / 180F);
            // The head angles are set before the run helper is called, and the helper also
            // receives head, so anything it writes to the head afterwards takes precedence over
            // the look direction.
            this.head.xRot = headPitch * ((float)Math.PI / 180F);
            
            // Apply running animation for arms and legs
            MonkeyAnimationHelper.applyRunAnimation(
                this.head,
                this.shorts,
                this.bone13,
                this.armL, null,
                this.armR, this.forearmR, this.handR,
                this.RwholeLeg,
                this.bottorso, this.toptorso,
                this.halflegR2, this.LegR2,
                this.RwholeLeg2,
                this.halflegR,
                null,
                ageInTicks
            );
            return; // Escaping animation is exclusive
        }
        
        // Priority 5: Alerted animation (overrides walking, only overridden by escape)
        if (state.isAlerted && !state.isEscaping && state.entity != null) {
            // Requires a non-null entity and passes the entity itself and partialTick, not the
            // combined ageInTicks, so the helper does its own timing from the entity.
            MonkeyAnimationHelper.applyAlertedAnimation(
                this.head, this.armL, this.armR,
                this.bicepL, this.bicepR, this.forearmL, this.forearmR,
                this.handR,
                this.LegR3, this.LegR2,
                this.legR, this.halflegR, this.halflegR2,
                this.shorts,
                this.bottorso, this.toptorso,
                state.entity, state.partialTick
            );
            // Only reached when none of the four higher branches applied, so an alerted monkey
            // never also plays the walking cycle.
            return; // Alerted animation overrides walking, but escape overrides it
        }
        
        // Apply head rotation for walking/idle
        this.head.yRot = netHeadYaw * ((float)Math.PI / 180F);
        this.head.xRot = headPitch * ((float)Math.PI / 180F);
        
        // Priority 6: Walking animation (if moving)
        if (limbSwingAmount > 0.001F) {
            // Gated at 0.001 so a near-still entity keeps its reset idle pose: a speed of 0.0005
            // skips this call and leaves only the head look applied.
            MonkeyAnimationHelper.applyWalkingAnimations(
                this.head,
                this.armL, this.armR,
                this.LegR3, this.RwholeLeg, this.pantR, this.pantR2,
                this.legR, this.thighR, this.halflegR, this.FootR, this.cavR, this.calvR,
                this.shorts,
                this.legR4, this.thighR2, this.halflegR2, this.FootR2,
                this.LegR2, this.RwholeLeg2,
                limbSwing, limbSwingAmount
            );
        }
    }

    /**
     * Gets the model part used as the right arm.
     */
    public ModelPart getRightArm() {
        return forearmL;
    }
    
    /**
     * Gets the head model part for block rendering.
     */
    public ModelPart getHead() {
        // The same head part is the last transform in positionForHelmet and the first in
        // translateToHead, so moving or re-parenting it shifts anything placed through those
        // methods.
        return head;
    }
    
    /**
     * Gets the body model part (Body).
     * This provides access to the body part for rendering.
     */
    public ModelPart getBody() {
        // Can be null only if the root had no Body part, the case the constructor and
        // resetPositionsToDefaults guard against.
        return Body;
    }
    
    /**
     * Positions model parts for helmet/hat rendering on the monkey's head.
     */
    @Override
    public void positionForHelmet(PoseStack poseStack) {
        // Apply bone13 transformation (parent of head)
        bone13.translateAndRotate(poseStack);
        // Apply head transformation
        head.translateAndRotate(poseStack);
    }
    
    /**
     * Applies only the head's own transform, without bone13's first, so the result is relative to
     * bone13's frame. The offset of -0.05, 0.75, -0.05 is then applied in the head's rotated
     * frame, so it follows head yaw and pitch.
     */
    @Override
    public void translateToHead(PoseStack poseStack) {
        // Apply head transformation
        head.translateAndRotate(poseStack);
        // Additional adjustments for proper positioning
        poseStack.translate(-0.05, 0.75, -0.05);
    }
    
    /**
     * The order of calls matters because each translateAndRotate multiplies onto the pose stack:
     * root first, then arm, forearm and hand. The bicep parts are skipped since they are siblings
     * of the forearms under each arm, not parents.
     */
    public void translateToHand(EntityRenderState entity, HumanoidArm arm, PoseStack poseStack) {
        // Apply bone13 transformation (root parent of arms)
        bone13.translateAndRotate(poseStack);
        // Apply arm transformation based on hand side
        if (arm == HumanoidArm.RIGHT) {
            // Right hand: apply armR, forearmR, then handR transformations
            armR.translateAndRotate(poseStack);
            forearmR.translateAndRotate(poseStack);
            handR.translateAndRotate(poseStack);
        } else {
            // Left hand: apply armL, forearmL, then handL transformations
            armL.translateAndRotate(poseStack);
            forearmL.translateAndRotate(poseStack);
            handL.translateAndRotate(poseStack);
        }
        // Rotate 180 degrees around Y to counter the yaw of bone13
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
        // Applied after the 180 degree turn, so the offset is measured in the already turned hand
        // frame rather than in the model's frame.
        poseStack.translate(0.0, -0.5, 0.3); // Adjust position relative to hand
    }
    

    /**
     * Draws the whole model by rendering bone13, whose children are drawn beneath it; light,
     * overlay and color are passed through unchanged to every part.
     */
    public void render(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
        // pushPose and popPose keep bone13's transform from leaking into the caller's pose stack
        // after drawing.
        poseStack.pushPose();
        bone13.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
        poseStack.popPose();
    }
}
