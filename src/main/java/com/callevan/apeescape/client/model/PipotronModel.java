/*
 * Builds a block-figure entity model whose geometry is made once in createBodyLayer as a tree of
 * named parts under a single root pivot, bone13, and baked into a layer textured at 64×64. The
 * constructor walks that baked tree by the same names and keeps handles to the pivot parts that
 * animation moves. Each frame, setupAnim clears rotations, applies an idle pose, and then applies
 * either a stun animation or one of three attack animations chosen from the render state, all
 * through PipotronAnimationHelper. render then draws the whole tree by drawing bone13, which
 * carries the poses set in setupAnim.
 */
package com.callevan.apeescape.client.model;

import com.callevan.apeescape.client.animation.PipotronAnimationHelper;
import com.callevan.apeescape.client.render.PipotronRenderState;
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

public class PipotronModel extends EntityModel<PipotronRenderState> {
    /**
     * Layer key with namespace apeescape, path pipotron and layer main; baked model layers are
     * registered and fetched under ModelLayerLocation values like this one.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("apeescape", "pipotron"), "main");
    /**
     * Handles to baked parts, kept so setupAnim can pose them. Each is looked up by the name used
     * in createBodyLayer, and the nesting follows that tree, for example handL2 under forearmL2
     * under armL under bone13.
     */
    private final ModelPart bone13;
    private final ModelPart armL;
    private final ModelPart bicepL2;
    private final ModelPart forearmL2;
    private final ModelPart handL2;
    private final ModelPart armR;
    private final ModelPart bicepR;
    private final ModelPart forearmR;
    private final ModelPart handR;
    /**
     * Parent of both leg chains, the shorts and the torso, but not of the arms or head, which hang
     * directly from bone13. Rotating Body moves the legs and torso while the arms and head stay
     * put.
     */
    private final ModelPart Body;
    /**
     * Leg chain pivoted at X -2.3648 in Body space; LegR3 is the chain at X 1.8352. The two hips
     * sit 4.2 units apart with equal Y and Z.
     */
    private final ModelPart LegR2;
    private final ModelPart RwholeLeg2;
    private final ModelPart pantR2;
    private final ModelPart legR;
    private final ModelPart thighR;
    private final ModelPart halflegR;
    private final ModelPart FootR;
    private final ModelPart cavR;
    private final ModelPart LegR3;
    private final ModelPart RwholeLeg;
    private final ModelPart pantR;
    private final ModelPart legR4;
    private final ModelPart thighR2;
    private final ModelPart halflegR2;
    private final ModelPart FootR2;
    private final ModelPart calvR;
    private final ModelPart shorts;
    private final ModelPart Torso;
    private final ModelPart toptorso;
    private final ModelPart bottorso;
    /**
     * All of the head's boxes are on this part itself, so one rotation of head turns the whole
     * head, and the eye groups with it.
     */
    private final ModelPart head;
    /**
     * Eye groups under head. setupAnim passes them to no helper, so they only follow the head's
     * pose.
     */
    private final ModelPart hexadecagon;
    private final ModelPart hexadecagon2;

    /**
     * Passes root to EntityModel, then resolves each cached part by name, parent before child, so
     * each getChild runs on a part already fetched. Every name must match one added under the same
     * parent in createBodyLayer, or the lookup throws during construction.
     */
    public PipotronModel(ModelPart root) {
        super(root);
        // bone13 is the only child of root in the mesh, so every later lookup starts from it.
        this.bone13 = root.getChild("bone13");
        this.armL = this.bone13.getChild("armL");
        this.bicepL2 = this.armL.getChild("bicepL2");
        // forearmL2 is a sibling of bicepL2 under armL, not its child. Rotating bicepL2 does not
        // carry the forearm; only a rotation on armL moves both.
        this.forearmL2 = this.armL.getChild("forearmL2");
        this.handL2 = this.forearmL2.getChild("handL2");
        this.armR = this.bone13.getChild("armR");
        this.bicepR = this.armR.getChild("bicepR");
        // Same split on the right side: forearmR hangs from armR beside bicepR.
        this.forearmR = this.armR.getChild("forearmR");
        this.handR = this.forearmR.getChild("handR");
        this.Body = this.bone13.getChild("Body");
        this.LegR2 = this.Body.getChild("LegR2");
        this.RwholeLeg2 = this.LegR2.getChild("RwholeLeg2");
        this.pantR2 = this.RwholeLeg2.getChild("pantR2");
        // legR and pantR2 are siblings under RwholeLeg2, and thighR and halflegR are siblings
        // under legR. The foot and calf follow halflegR but not thighR.
        this.legR = this.RwholeLeg2.getChild("legR");
        this.thighR = this.legR.getChild("thighR");
        this.halflegR = this.legR.getChild("halflegR");
        this.FootR = this.halflegR.getChild("FootR");
        this.cavR = this.halflegR.getChild("cavR");
        this.LegR3 = this.Body.getChild("LegR3");
        this.RwholeLeg = this.LegR3.getChild("RwholeLeg");
        this.pantR = this.RwholeLeg.getChild("pantR");
        this.legR4 = this.RwholeLeg.getChild("legR4");
        this.thighR2 = this.legR4.getChild("thighR2");
        this.halflegR2 = this.legR4.getChild("halflegR2");
        this.FootR2 = this.halflegR2.getChild("FootR2");
        this.calvR = this.halflegR2.getChild("calvR");
        this.shorts = this.Body.getChild("shorts");
        this.Torso = this.Body.getChild("Torso");
        this.toptorso = this.Torso.getChild("toptorso");
        this.bottorso = this.Torso.getChild("bottorso");
        this.head = this.bone13.getChild("head");
        this.hexadecagon = this.head.getChild("hexadecagon");
        this.hexadecagon2 = this.head.getChild("hexadecagon2");
    }

    /**
     * Offsets are pivot positions in the parent's already rotated frame, in 1/16-block units, and
     * rotations are pitch, yaw and roll in radians. Most named pivots carry no boxes. Their
     * geometry sits on child parts whose fixed rotation tilts the box, so a rotation set on the
     * pivot at animation time combines with that built-in tilt instead of replacing it.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();

        // Root pivot turned 3.1416 rad (a half turn) about Y, so every child offset has its X and
        // Z signs flipped in entity space. Its Y of 6.3715 is cancelled by head's Y of -6.3715,
        // which puts the head pivot at the root's height.
        PartDefinition bone13 = partdefinition.addOrReplaceChild(
                "bone13", CubeListBuilder.create(), PartPose.offsetAndRotation(
                        -0.2323F, 6.3715F, -0.6415F, 0.0F, 3.1416F, 0.0F)
        );
        // Shoulder pivot rolled -0.7854 rad (-45°); armR mirrors it with +0.7854 and an X offset
        // of the opposite sign.
        PartDefinition armL = bone13.addOrReplaceChild(
                "armL", CubeListBuilder.create(), PartPose.offsetAndRotation(
                        -2.4414F, -5.7575F, -0.3067F, 0.0F, 0.0F, -0.7854F)
        );
        // Box-less pivot; the upper-arm box lives on armL_r1, whose own small rotation sets the
        // arm's resting angle.
        PartDefinition bicepL2 = armL.addOrReplaceChild(
                "bicepL2",
                CubeListBuilder.create(),
                PartPose.offset(-0.0293F, -0.0488F, -0.1518F)
        );
        // addBox takes the box's minimum corner relative to the part pivot, then width, height and
        // depth, and a zero CubeDeformation adds no inflation. This 5×1×1 box spans x -4.9119 to
        // 0.0881, so it reaches toward negative X from the pivot.
        bicepL2.addOrReplaceChild(
                "armL_r1", CubeListBuilder.create().texOffs(50, 34)
                        .addBox(-4.9119F, 0.0520F, 0.0000F, 5.0000F, 1.0000F, 1.0000F, new CubeDeformation(0.0000F)),
                PartPose.offsetAndRotation(0.9000F, -0.5000F, -0.5000F, 0.1666F, 0.0522F, -0.1265F)
        );
        // Elbow pivot whose yaw 0.7736 and roll -0.2833 reappear with flipped signs on forearmR,
        // keeping the two arms mirror images.
        PartDefinition forearmL2 = armL.addOrReplaceChild(
                "forearmL2", CubeListBuilder.create(), PartPose.offsetAndRotation(
                        -3.1486F, 0.4346F, 0.4018F, -0.1160F, 0.7736F, -0.2833F)
        );
        forearmL2.addOrReplaceChild(
                "armL_r2", CubeListBuilder.create().texOffs(0, 43)
                        .addBox(-3.9916F, -0.3786F, -0.6370F, 4.0000F, 1.0000F, 1.0000F, new CubeDeformation(0.0000F)),
                PartPose.offsetAndRotation(0.2502F, -0.2117F, 0.1573F, 0.1506F, 0.0588F, 0.0704F)
        );
        // Hand pivot at the end of the forearm chain. Its two boxes share one rotation (-0.1926,
        // 0.0758, 0.1562), so the 4×1×3 and 2×1×2 pieces stay aligned with each other.
        PartDefinition handL2 = forearmL2.addOrReplaceChild(
                "handL2",
                CubeListBuilder.create(),
                PartPose.offset(-5.6828F, -0.8844F, 1.0183F)
        );
        handL2.addOrReplaceChild(
                "cube_r1", CubeListBuilder.create().texOffs(43, 48)
                        .addBox(-3.8615F, -0.5841F, -0.8474F, 4.0000F, 1.0000F, 3.0000F, new CubeDeformation(0.0000F)),
                PartPose.offsetAndRotation(1.6642F, 0.6420F, -0.9062F, -0.1926F, 0.0758F, 0.1562F)
        );
        handL2.addOrReplaceChild(
                "cube_r2", CubeListBuilder.create().texOffs(34, 14)
                        .addBox(-0.8615F, -0.5841F, -0.8474F, 2.0000F, 1.0000F, 2.0000F, new CubeDeformation(0.0000F)),
                PartPose.offsetAndRotation(0.5642F, 1.6420F, -0.1062F, -0.1926F, 0.0758F, 0.1562F)
        );
        // Right-side counterpart of armL, with sign-flipped X offsets and Y/Z rotations. Each box
        // here is added after mirror(), which flips that box's texture mapping, and is followed by
        // mirror(false) so the flag does not carry to later boxes in the same builder.
        PartDefinition armR = bone13.addOrReplaceChild(
                "armR", CubeListBuilder.create(), PartPose.offsetAndRotation(
                        2.8323F, -5.8215F, -0.3585F, 0.0F, 0.0F, 0.7854F)
        );
        PartDefinition bicepR = armR.addOrReplaceChild(
                "bicepR",
                CubeListBuilder.create(),
                PartPose.offset(1.4364F, 0.3437F, 0.7098F)
        );
        // This box spans x -0.0881 to 4.9119, the X reflection of armL_r1's -4.9119 to 0.0881.
        bicepR.addOrReplaceChild(
                "armL_r3", CubeListBuilder.create().texOffs(51, 34).mirror()
                        .addBox(-0.0881F, 0.0520F, 0.0000F, 5.0000F, 1.0000F, 1.0000F,
                                new CubeDeformation(0.0000F)).mirror(false),
                PartPose.offsetAndRotation(-2.3009F, -0.7579F, -0.7098F, 0.1666F, -0.0522F, 0.1265F)
        );
        PartDefinition forearmR = armR.addOrReplaceChild(
                "forearmR", CubeListBuilder.create(), PartPose.offsetAndRotation(
                        3.8272F, 0.6677F, 1.0069F, -0.1160F, -0.7736F, 0.2833F)
        );
        forearmR.addOrReplaceChild(
                "armL_r4", CubeListBuilder.create().texOffs(0, 44).mirror()
                        .addBox(-2.4648F, -0.4970F, -0.8827F, 4.0000F, 1.0000F, 1.0000F,
                                new CubeDeformation(0.0000F)).mirror(false),
                PartPose.offsetAndRotation(1.9343F, -0.1454F, 0.5555F, 0.1506F, -0.0588F, -0.0704F)
        );
        PartDefinition handR = forearmR.addOrReplaceChild(
                "handR",
                CubeListBuilder.create(),
                PartPose.offset(4.5466F, 0.1875F, 0.6394F)
        );
        handR.addOrReplaceChild(
                "cube_r3", CubeListBuilder.create().texOffs(50, 53).mirror()
                        .addBox(-0.6033F, -0.4505F, -1.2060F, 4.0000F, 1.0000F, 3.0000F,
                                new CubeDeformation(0.0000F)).mirror(false),
                PartPose.offsetAndRotation(-0.4345F, -0.4523F, 0.0343F, -0.1913F, -0.0791F, -0.1733F)
        );
        handR.addOrReplaceChild(
                "cube_r4", CubeListBuilder.create().texOffs(33, 13).mirror()
                        .addBox(-1.6041F, -0.3270F, -1.0195F, 2.0000F, 1.0000F, 2.0000F,
                                new CubeDeformation(0.0000F)).mirror(false),
                PartPose.offsetAndRotation(0.5655F, 0.3477F, 0.7343F, -0.1913F, -0.0791F, -0.1733F)
        );
        // Body sits at (0.3970, -4.6533, -0.3389) from bone13; the leg, shorts and torso pivots
        // below are all measured from here.
        PartDefinition Body = bone13.addOrReplaceChild(
                "Body", CubeListBuilder.create(), PartPose.offset(0.3970F, -4.6533F, -0.3389F)
        );
        // The LegR2 and LegR3 subtrees repeat the same offsets and boxes. They differ only in X
        // pivot (-2.3648 vs 1.8352), in part names, and in the thigh box rotation, which is
        // (0.1736, 0.0010, 0.0436) here and (0.1745, 0, 0) on leg_l_r1.
        PartDefinition LegR2 = Body.addOrReplaceChild(
                "LegR2", CubeListBuilder.create(), PartPose.offset(-2.3648F, 8.7783F, 1.1346F)
        );
        // A zero offset and no rotation make RwholeLeg2 share LegR2's pivot, so a rotation on it
        // turns the whole leg about the same hip point.
        PartDefinition RwholeLeg2 = LegR2.addOrReplaceChild(
                "RwholeLeg2", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, 0.0F)
        );
        // Two identical 2×3×4 pant boxes hang off this pivot at X ±0.625, with roll ±0.1309 rad
        // (7.5°), tilted in opposite directions.
        PartDefinition pantR2 = RwholeLeg2.addOrReplaceChild(
                "pantR2", CubeListBuilder.create(), PartPose.offset(0.1250F, -0.8750F, -0.1952F)
        );
        pantR2.addOrReplaceChild(
                "pant_leg_r_r1", CubeListBuilder.create().texOffs(30, 47)
                        .addBox(-1.0000F, -3.0000F, -2.0000F, 2.0000F, 3.0000F, 4.0000F,
                                new CubeDeformation(0.0000F)),
                PartPose.offsetAndRotation(-0.6250F, 1.8566F, -0.9915F, 0.0F, 0.0F, 0.1309F)
        );
        pantR2.addOrReplaceChild(
                "pant_leg_r_r2", CubeListBuilder.create().texOffs(30, 47)
                        .addBox(-1.0000F, -3.0000F, -2.0000F, 2.0000F, 3.0000F, 4.0000F,
                                new CubeDeformation(0.0000F)),
                PartPose.offsetAndRotation(0.6250F, 1.8566F, -0.9915F, 0.0F, 0.0F, -0.1309F)
        );
        // legR sits 3.1974 below the hip, and thighR goes back by -4.6483. The thigh pivot
        // therefore ends at 3.1974 - 4.6483 = -1.4509, above the hip in model space, where smaller
        // Y is higher. halflegR, at 0.0561, stays close to legR.
        PartDefinition legR = RwholeLeg2.addOrReplaceChild(
                "legR",
                CubeListBuilder.create(),
                PartPose.offset(0.0F, 3.1974F, -0.5956F)
        );
        PartDefinition thighR = legR.addOrReplaceChild(
                "thighR",
                CubeListBuilder.create(),
                PartPose.offset(0.0F, -4.6483F, -0.0796F)
        );
        thighR.addOrReplaceChild(
                "leg_r_r1", CubeListBuilder.create().texOffs(52, 17)
                        .addBox(-1.0F, 0.9544F, -1.5210F, 2.0F, 3.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, 0.5000F, 0.0F, 0.1736F, 0.0010F, 0.0436F)
        );
        PartDefinition halflegR = legR.addOrReplaceChild(
                "halflegR",
                CubeListBuilder.create(),
                PartPose.offset(0.0F, 0.0561F, -0.1337F)
        );
        // FootR carries its boxes directly, with no tilted child, so its own pivot rotation is the
        // only one on them. The 3×2×5 box runs z -1.375 to 3.625, and the 3×2×2 box continues to
        // 3.875.
        halflegR.addOrReplaceChild(
                "FootR", CubeListBuilder.create().texOffs(54, 60)
                        .addBox(-1.5000F, -1.2500F, 1.8750F, 3.0000F, 2.0000F, 2.0000F,
                                new CubeDeformation(0.0F))
                        .texOffs(30, 10).addBox(-1.5000F, -0.7500F, -1.3750F, 3.0000F, 2.0000F, 5.0000F,
                                new CubeDeformation(0.0000F)),
                PartPose.offset(0.0F, 3.9373F, -0.0072F)
        );
        // The calf pivot is pulled 0.6735 toward -Z. Its child box then moves +0.6 in Z and
        // pitches -0.1309 rad, tilting the 5-tall calf.
        PartDefinition cavR = halflegR.addOrReplaceChild(
                "cavR", CubeListBuilder.create(), PartPose.offset(0.0F, -0.1188F, -0.6735F)
        );
        cavR.addOrReplaceChild(
                "leg_r_r2", CubeListBuilder.create().texOffs(52, 17)
                        .addBox(-1.0F, -1.0171F, -0.7389F, 2.0F, 5.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, 0.5000F, 0.6000F, -0.1309F, 0.0F, 0.0F)
        );
        PartDefinition LegR3 = Body.addOrReplaceChild(
                "LegR3", CubeListBuilder.create(), PartPose.offset(1.8352F, 8.7783F, 1.1346F)
        );
        PartDefinition RwholeLeg = LegR3.addOrReplaceChild(
                "RwholeLeg", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, 0.0F)
        );
        PartDefinition pantR = RwholeLeg.addOrReplaceChild(
                "pantR", CubeListBuilder.create(), PartPose.offset(0.1250F, -0.8750F, -0.1952F)
        );
        pantR.addOrReplaceChild(
                "pant_leg_l_r1", CubeListBuilder.create().texOffs(30, 47)
                        .addBox(-1.0000F, -3.0000F, -2.0000F, 2.0000F, 3.0000F, 4.0000F,
                                new CubeDeformation(0.0000F)),
                PartPose.offsetAndRotation(-0.6250F, 1.8566F, -0.9915F, 0.0F, 0.0F, 0.1309F)
        );
        pantR.addOrReplaceChild(
                "pant_leg_l_r2", CubeListBuilder.create().texOffs(30, 47)
                        .addBox(-1.0000F, -3.0000F, -2.0000F, 2.0000F, 3.0000F, 4.0000F,
                                new CubeDeformation(0.0000F)),
                PartPose.offsetAndRotation(0.6250F, 1.8566F, -0.9915F, 0.0F, 0.0F, -0.1309F)
        );
        // Same 3.1974 and -4.6483 offsets as legR and thighR, so both legs have matching joint
        // spacing.
        PartDefinition legR4 = RwholeLeg.addOrReplaceChild(
                "legR4", CubeListBuilder.create(), PartPose.offset(0.0F, 3.1974F, -0.5956F)
        );
        PartDefinition thighR2 = legR4.addOrReplaceChild(
                "thighR2",
                CubeListBuilder.create(),
                PartPose.offset(0.0F, -4.6483F, -0.0796F)
        );
        thighR2.addOrReplaceChild(
                "leg_l_r1", CubeListBuilder.create().texOffs(52, 17)
                        .addBox(-1.0F, 0.9544F, -1.5210F, 2.0F, 3.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, 0.5000F, 0.0F, 0.1745F, 0.0F, 0.0F)
        );
        PartDefinition halflegR2 = legR4.addOrReplaceChild(
                "halflegR2",
                CubeListBuilder.create(),
                PartPose.offset(0.0F, 0.0561F, -0.1337F)
        );
        halflegR2.addOrReplaceChild(
                "FootR2", CubeListBuilder.create().texOffs(54, 60)
                        .addBox(-1.5000F, -1.2500F, 1.8750F, 3.0000F, 2.0000F, 2.0000F,
                                new CubeDeformation(0.0F))
                        .texOffs(30, 10).addBox(-1.5000F, -0.7500F, -1.3750F, 3.0000F, 2.0000F, 5.0000F,
                                new CubeDeformation(0.0000F)),
                PartPose.offset(0.0F, 3.9373F, -0.0072F)
        );
        PartDefinition calvR = halflegR2.addOrReplaceChild(
                "calvR",
                CubeListBuilder.create(),
                PartPose.offset(0.0F, -0.1188F, -0.6735F)
        );
        calvR.addOrReplaceChild(
                "leg_l_r2", CubeListBuilder.create().texOffs(52, 17)
                        .addBox(-1.0F, -1.0171F, -0.7389F, 2.0F, 5.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, 0.5000F, 0.6000F, -0.1309F, 0.0F, 0.0F)
        );
        // shorts holds two boxes directly: a 7×3×6 block and a 1-tall 8×1×7 band. The band spans x
        // -4 to 4 and z -6 to 1 against the block's -3.5 to 3.5 and -5.5 to 0.5, so it stands out
        // 0.5 on every side.
        Body.addOrReplaceChild(
                "shorts", CubeListBuilder.create().texOffs(1, 18)
                        .addBox(-3.5000F, -0.2500F, -5.5000F, 7.0000F, 3.0000F, 6.0000F,
                                new CubeDeformation(0.0F))
                        .texOffs(0, 10).addBox(-4.0000F, -0.5000F, -6.0000F, 8.0000F, 1.0000F, 7.0000F,
                                new CubeDeformation(0.0000F)),
                PartPose.offset(-0.1648F, 5.0318F, 2.4804F)
        );
        // The Torso pivot has no boxes. toptorso and bottorso each split into two halves with
        // opposite roll of ±0.0873 rad, about 5°.
        PartDefinition Torso = Body.addOrReplaceChild(
                "Torso", CubeListBuilder.create(), PartPose.offset(-2.1648F, 1.6818F, 0.4804F)
        );
        PartDefinition toptorso = Torso.addOrReplaceChild(
                "toptorso",
                CubeListBuilder.create(),
                PartPose.offset(1.7500F, -0.5000F, 0.2500F)
        );
        // 3×5×4 upper half: its box starts at x -2 with the part placed at +2.0, while cube_r6's
        // starts at x 0 with the part at -2.75. Both share a -0.0873 pitch, so the upper torso
        // leans one way as a unit.
        toptorso.addOrReplaceChild(
                "cube_r5", CubeListBuilder.create().texOffs(28, 36)
                        .addBox(-2.0000F, -6.0000F, -3.0000F, 3.0000F, 5.0000F, 4.0000F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(2.0000F, 3.0000F, 0.0000F, -0.0873F, 0.0F, -0.0873F)
        );
        toptorso.addOrReplaceChild(
                "cube_r6", CubeListBuilder.create().texOffs(43, 36)
                        .addBox(0.0000F, -6.0000F, -3.0000F, 3.0000F, 5.0000F, 4.0000F,
                                new CubeDeformation(0.0000F)),
                PartPose.offsetAndRotation(-2.7500F, 3.0000F, 0.0000F, -0.0873F, 0.0000F, 0.0873F)
        );
        PartDefinition bottorso = Torso.addOrReplaceChild(
                "bottorso",
                CubeListBuilder.create(),
                PartPose.offset(1.7500F, 2.0000F, 0.0000F)
        );
        // Lower torso halves differ in width (4 vs 3) and in roll sign, and are placed at X -1.75
        // and 1.25 around the bottorso pivot.
        bottorso.addOrReplaceChild(
                "cube_r7", CubeListBuilder.create().texOffs(24, 36)
                        .addBox(-1.0000F, -1.0000F, -3.0000F, 4.0000F, 2.0000F, 5.0000F,
                                new CubeDeformation(0.0000F)),
                PartPose.offsetAndRotation(-1.7500F, 0.0000F, 0.0000F, 0.0F, 0.0F, 0.0873F)
        );
        bottorso.addOrReplaceChild(
                "cube_r8", CubeListBuilder.create().texOffs(0, 38)
                        .addBox(-1.0000F, -1.0000F, -3.0000F, 3.0000F, 2.0000F, 5.0000F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(1.2500F, 0.0000F, 0.0000F, 0.0000F, 0.0000F, -0.0873F)
        );
        // Eight boxes stack along Y on the head pivot, from the 3×2×3 piece at y -11.5 to -9.5
        // down to pieces reaching about y 0. Each uses its own texOffs region.
        PartDefinition head = bone13.addOrReplaceChild(
                "head",
                CubeListBuilder.create().texOffs(0, 27)
                        .addBox(-3.5000F, -5.7000F, -2.5000F, 7.0000F, 6.0000F, 5.0000F,
                                new CubeDeformation(0.0000F))
                        .texOffs(30, 0).addBox(-3.5000F, -4.7000F, -3.0000F, 7.0000F, 5.0000F, 5.0000F,
                                new CubeDeformation(0.0000F))
                        .texOffs(25, 27).addBox(-3.0000F, -3.2500F, -3.0000F, 6.0000F, 3.0000F, 6.0000F,
                                new CubeDeformation(0.0000F))
                        .texOffs(1, 48).addBox(-3.0000F, -3.2500F, -2.2500F, 6.0000F, 2.0000F, 6.0000F,
                                new CubeDeformation(0.0000F))
                        .texOffs(1, 56).addBox(-3.0000F, -2.0000F, -2.2500F, 6.0000F, 2.0000F, 6.0000F,
                                new CubeDeformation(0.0000F))
                        .texOffs(50, 28).addBox(-1.5000F, -11.5000F, -1.5000F, 3.0000F, 2.0000F, 3.0000F,
                                new CubeDeformation(0.0000F))
                        .texOffs(0, 0).addBox(-4.0000F, -7.5000F, -3.5000F, 8.0000F, 3.0000F, 7.0000F,
                                new CubeDeformation(0.0000F))
                        .texOffs(28, 17).addBox(-3.0000F, -9.5000F, -3.0000F, 6.0000F, 2.0000F, 6.0000F,
                                new CubeDeformation(0.0000F)),
                PartPose.offset(0.2323F, -6.3715F, 1.6415F)
        );
        // Eye pivots sit at X 1.5 and -1.65 and Z 2.5 on the head. Each child is pitched -1.5708
        // rad (a quarter turn), so the box's 1-unit height is laid along Z instead of Y.
        PartDefinition hexadecagon = head.addOrReplaceChild(
                "hexadecagon",
                CubeListBuilder.create(),
                PartPose.offset(1.5000F, -5.0000F, 2.5000F)
        );
        hexadecagon.addOrReplaceChild(
                "pupil_r_r1", CubeListBuilder.create().texOffs(0, 4)
                        .addBox(-1.0000F, -0.5000F, -1.0000F, 2.0000F, 1.0000F, 1.0000F,
                                new CubeDeformation(0.0000F))
                        .texOffs(2, 1).addBox(0.0000F, -0.5000F, -1.0000F, 1.0000F, 1.0000F, 1.0000F,
                                new CubeDeformation(0.0000F)),
                PartPose.offsetAndRotation(-0.5000F, 1.2500F, -0.4000F, -1.5708F, 0.0F, 0.0F)
        );
        PartDefinition hexadecagon2 = head.addOrReplaceChild(
                "hexadecagon2",
                CubeListBuilder.create(),
                PartPose.offset(-1.6500F, -5.0000F, 2.5000F)
        );
        hexadecagon2.addOrReplaceChild(
                "pupilL_r1", CubeListBuilder.create().texOffs(2, 1)
                        .addBox(0.0000F, -0.5000F, -1.0000F, 1.0000F, 1.0000F, 1.0000F,
                                new CubeDeformation(0.0000F))
                        .texOffs(0, 3).addBox(0.0000F, -0.5000F, -1.0000F, 2.0000F, 1.0000F, 1.0000F,
                                new CubeDeformation(0.0000F)),
                PartPose.offsetAndRotation(-0.5000F, 1.2500F, -0.4000F, -1.5708F, 0.0F, 0.0F)
        );
        // Every texOffs above is a position on a 64×64 texture, the size declared here.
        return LayerDefinition.create(meshdefinition, 64, 64);
    }

    /**
     * Poses the model for one frame from the render state. The order is a reset, then the idle
     * pose, then at most one of the stun or attack animations.
     */
    @Override
    public void setupAnim(PipotronRenderState state) {
        // ModelPart rotations are fields that keep their values between calls, so the listed parts
        // are cleared first. Without this, a pose set for an earlier frame or entity would carry
        // over. The two eye groups are not in this list.
        PipotronAnimationHelper.resetModelRotations(bone13, armL, armR, bicepL2, bicepR, forearmL2, forearmR, handL2, handR, Body, LegR2, RwholeLeg2, pantR2, legR, thighR, halflegR, FootR, cavR, LegR3, RwholeLeg, pantR, legR4, thighR2, halflegR2, FootR2, calvR, shorts, Torso, toptorso, bottorso, head);
        // The idle pose touches only six parts and is laid over the reset before any stun or
        // attack animation.
        PipotronAnimationHelper.applyIdlePose(forearmL2, armR, forearmR, halflegR, FootR, FootR2);

        // Stun takes precedence: the early return skips the attack switch even when attackType is
        // set. Its time is tickCount + partialTick, so tick 200 with partialTick 0.5 gives 200.5,
        // letting motion advance smoothly between game ticks.
        if (state.isStunned) {
            PipotronAnimationHelper.applyStunnedAnimation(head, armL, armR, halflegR, halflegR2, FootR, FootR2, state.tickCount + state.partialTick);
            return;
        }

        // Time since the attack began, in ticks plus a fractional frame part. For example,
        // tickCount 105, attackStartTick 100 and partialTick 0.25 give 5.25. The value is negative
        // when attackStartTick is ahead of tickCount.
        float attackAgeTicks = state.tickCount - state.attackStartTick + state.partialTick;
        // attackType 1, 2 and 3 each pick an animation. Any other value, including 0, matches no
        // case and leaves the idle pose as set above.
        switch (state.attackType) {
            case 1: PipotronAnimationHelper.applyTentacleAnimation(Body, head, armL, forearmL2, armR, forearmR, halflegR2, halflegR, FootR2, FootR, attackAgeTicks); break;
            case 2: PipotronAnimationHelper.applyDarkSeanceAnimation(head, armL, forearmL2, armR, forearmR, handR, handL2, halflegR, FootR2, FootR, attackAgeTicks); break;
            case 3: PipotronAnimationHelper.applyFlyingVortexAnimation(bone13, head, armL, forearmL2, armR, forearmR, handR, handL2, halflegR, halflegR2, FootR2, FootR, attackAgeTicks); break;
        }
    }

    /**
     * Draws only bone13, root's sole child, so the whole tree renders with the poses from
     * setupAnim. Light, overlay and color are passed through unchanged.
     */
    public void render(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
        this.bone13.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
    }
}
