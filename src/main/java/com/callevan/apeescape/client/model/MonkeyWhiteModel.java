/*
 * Defines and animates a jointed monkey model for the entity renderer. createBodyLayer builds the
 * part tree and its 64 by 64 texture layout, the constructor fetches those same parts by name from
 * the baked root, and setupAnim poses them each frame from a MonkeyRenderState. setupAnim first
 * resets every part, then applies one pose branch from the shared animation helper. The remaining
 * methods apply the part chain to a PoseStack so headgear and held items follow the head and
 * hands. render draws the whole tree through its single top part.
 */
package com.callevan.apeescape.client.model;

import com.callevan.apeescape.client.animation.MonkeyAnimationHelper;
import com.callevan.apeescape.client.render.MonkeyRenderState;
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
 * T is accepted as any EntityRenderState, but setupAnim casts it to MonkeyRenderState, so only
 * that state type can actually be animated.
 */
public class MonkeyWhiteModel<T extends EntityRenderState> extends EntityModel<T> implements ArmedModel<T>, HeadedModel, IMonkeyModel {
	/**
	 * Identifies this model's layer as namespace "apeescape", path "monkey_white", layer "main";
	 * the root handed to the constructor must be baked from createBodyLayer's definition, because
	 * the constructor looks up its exact part names.
	 */
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(Identifier.fromNamespaceAndPath(
			"apeescape", "monkey_white"), "main");
	/**
	 * Cached handles into the part tree; bone13 is the only child of the mesh root and every other
	 * part hangs beneath it, so transforming bone13 moves the whole monkey.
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
	private final ModelPart Body;
	private final ModelPart shorts;
	private final ModelPart Torso;
	private final ModelPart toptorso;
	private final ModelPart bottorso;
	private final ModelPart head;

	/**
	 * Walks the baked tree parent by parent, so each name must exist under the stated parent in
	 * createBodyLayer; renaming or reparenting a part there means changing the matching lookup
	 * here.
	 */
	public MonkeyWhiteModel(net.minecraft.client.model.geom.ModelPart root) {
		super(root);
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
		this.bottorso = this.Torso.getChild("bottorso");
		this.head = this.bone13.getChild("head");
	}

	/**
	 * Builds the mesh: empty grouping parts act as pivots, and the cubes sit on "_r" or named
	 * children whose own rotation tilts the box without disturbing the pivot's animated rotation.
	 */
	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();
		// A Y rotation of 3.1416, roughly pi radians or 180 degrees, turns the whole rig around,
		// so every child offset below is measured in that turned frame.
		PartDefinition bone13 = partdefinition.addOrReplaceChild("bone13", CubeListBuilder.create(),
				PartPose.offsetAndRotation(-0.2323F, 11.3715F, -0.6415F, 0.0F, 3.1416F, 0.0F));
		// Z rotation -0.7854 is about -45 degrees; armR uses +0.7854, so the two arms hang out
		// symmetrically from the shoulders before any animation.
		PartDefinition armL = bone13.addOrReplaceChild("armL", CubeListBuilder.create(),
				PartPose.offsetAndRotation(-2.4414F, -5.7575F, 0.6933F, 0.0F, 0.0F, -0.7854F));
		PartDefinition bicepL = armL.addOrReplaceChild("bicepL", CubeListBuilder.create(),
				PartPose.offset(-0.2113F, -2.338F, -1.3217F));
		bicepL.addOrReplaceChild("armL_r1",
				CubeListBuilder.create().texOffs(50, 34).addBox(-4.9119F, 0.052F, 0.0F, 5.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(0.4F, 2.0F, 0.0F, 0.1666F, 0.0522F, -0.1265F));
		PartDefinition forearmL = armL.addOrReplaceChild("forearmL", CubeListBuilder.create(),
				PartPose.offsetAndRotation(-8.0805F, 1.1454F, 1.982F, -0.116F, 0.7736F, -0.2833F));
		forearmL.addOrReplaceChild("armL_r2",
				CubeListBuilder.create().texOffs(0, 50).addBox(-2.0F, -0.5F, -0.5F, 4.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(2.8415F, 0.3363F, 1.5695F, 0.1506F, 0.0588F, 0.0704F));
		PartDefinition handL = forearmL.addOrReplaceChild("handL", CubeListBuilder.create(),
				PartPose.offset(-3.0915F, -0.3363F, -1.5695F));
		handL.addOrReplaceChild("cube_r1",
				CubeListBuilder.create().texOffs(54, 54).addBox(-2.8615F, -0.5841F, -0.8474F, 3.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(3.6642F, 0.642F, 3.0938F, -0.1926F, 0.0758F, 0.1562F));
		handL.addOrReplaceChild("cube_r2",
				CubeListBuilder.create().texOffs(2, 1).addBox(0.1385F, -0.5841F, -0.8474F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(2.5642F, 1.642F, 3.8938F, -0.1926F, 0.0758F, 0.1562F));
		PartDefinition armR = bone13.addOrReplaceChild("armR", CubeListBuilder.create(),
				PartPose.offsetAndRotation(2.8323F, -5.8215F, -0.3585F, 0.0F, 0.0F, 0.7854F));
		PartDefinition bicepR = armR.addOrReplaceChild("bicepR", CubeListBuilder.create(),
				PartPose.offset(1.4364F, 0.3437F, 0.7098F));
		// mirror() flips this cube's texture horizontally so the right limb reuses the left limb's
		// texture area; mirror(false) switches it back so later cubes on the same builder are not
		// flipped.
		bicepR.addOrReplaceChild("arml_r3",
				CubeListBuilder.create().texOffs(51, 34).mirror().addBox(-0.0881F, 0.052F, 0.0F, 5.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)).mirror(false),
				PartPose.offsetAndRotation(-2.3009F, -0.7579F, -0.7098F, 0.1666F, -0.0522F, 0.1265F));
		PartDefinition forearmR = armR.addOrReplaceChild("forearmR", CubeListBuilder.create(),
				PartPose.offsetAndRotation(7.8272F, -1.0823F, 3.2569F, -0.116F, -0.7736F, 0.2833F));
		forearmR.addOrReplaceChild("arml_r4",
				CubeListBuilder.create().texOffs(1, 50).mirror().addBox(-2.4648F, -0.497F, -0.8827F, 4.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)).mirror(false),
				PartPose.offsetAndRotation(-2.0354F, 2.5494F, 1.6067F, 0.1506F, -0.0588F, -0.0704F));
		PartDefinition handR = forearmR.addOrReplaceChild("handR", CubeListBuilder.create(),
				PartPose.offset(-0.4231F, 2.8822F, 1.6906F));
		handR.addOrReplaceChild("cube_r3",
				CubeListBuilder.create().texOffs(54, 54).mirror().addBox(-0.6033F, -0.4505F, -1.206F, 3.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)).mirror(false),
				PartPose.offsetAndRotation(-0.4345F, -0.4523F, 0.0343F, -0.1913F, -0.0791F, -0.1733F));
		handR.addOrReplaceChild("cube_r4",
				CubeListBuilder.create().texOffs(2, 1).mirror().addBox(-1.6041F, -0.327F, -1.0195F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)).mirror(false),
				PartPose.offsetAndRotation(0.5655F, 0.3477F, 0.7343F, -0.1913F, -0.0791F, -0.1733F));
		// LegR3 and LegR2 carry identical child geometry and differ only in their x offset (2.2323
		// versus -1.9677), placing the two legs about 4.2 units apart.
		PartDefinition LegR3 = bone13.addOrReplaceChild("LegR3", CubeListBuilder.create(), PartPose.offset(2.2323F, 4.125F, 0.7957F));
		// A zero offset puts this group's pivot exactly on LegR3's, giving the animation a second
		// rotation layer at the hip joint.
		PartDefinition RwholeLeg = LegR3.addOrReplaceChild("RwholeLeg", CubeListBuilder.create(),
				PartPose.offset(0.0F, 0.0F, 0.0F));
		PartDefinition pantR = RwholeLeg.addOrReplaceChild("pantR", CubeListBuilder.create(),
				PartPose.offset(0.125F, -0.875F, -0.1952F));
		// The two pant cubes are tilted plus and minus 0.1309 radians, about 7.5 degrees, so the
		// shorts leg flares outward on both sides.
		pantR.addOrReplaceChild("PantlegL_r1",
				CubeListBuilder.create().texOffs(30, 47).addBox(-1.0F, -3.0F, -2.0F, 2.0F, 3.0F, 4.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(-0.625F, 1.8566F, -0.9915F, 0.0F, 0.0F, 0.1309F));
		pantR.addOrReplaceChild("PantlegL_r2",
				CubeListBuilder.create().texOffs(30, 47).addBox(-1.0F, -3.0F, -2.0F, 2.0F, 3.0F, 4.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(0.625F, 1.8566F, -0.9915F, 0.0F, 0.0F, -0.1309F));
		PartDefinition legR4 = RwholeLeg.addOrReplaceChild("legR4", CubeListBuilder.create(),
				PartPose.offset(0.0F, 3.1974F, -0.5956F));
		PartDefinition thighR2 = legR4.addOrReplaceChild("thighR2", CubeListBuilder.create(),
				PartPose.offset(0.0F, -4.6483F, -0.0796F));
		thighR2.addOrReplaceChild("legL_r1",
				CubeListBuilder.create().texOffs(52, 17).addBox(-1.0F, 0.9544F, -1.521F, 2.0F, 3.0F, 2.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(0.0F, 0.5F, 0.0F, 0.1745F, 0.0F, 0.0F));
		PartDefinition halflegR2 = legR4.addOrReplaceChild("halflegR2", CubeListBuilder.create(),
				PartPose.offset(0.0F, 4.0561F, 1.8663F));
		// Texture areas must fit the 64 by 64 sheet: a box of width 3, height 2 and depth 2 takes
		// 2*(2+3)=10 columns and 2+2=4 rows, so offset (54,60) ends exactly at 64 in both
		// directions.
		halflegR2.addOrReplaceChild("FootR2",
				CubeListBuilder.create().texOffs(54, 60).addBox(-1.5F, -1.25F, -0.125F, 3.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)).texOffs(30, 10).addBox(-1.5F, -0.75F, -3.375F, 3.0F, 2.0F, 5.0F, new CubeDeformation(0.0F)),
				PartPose.offset(0.0F, -0.0627F, -0.0072F));
		PartDefinition calvR = halflegR2.addOrReplaceChild("calvR", CubeListBuilder.create(),
				PartPose.offset(0.0F, -4.1188F, -2.6735F));
		calvR.addOrReplaceChild("legL_r2",
				CubeListBuilder.create().texOffs(52, 17).addBox(-1.0F, -1.0171F, -0.7389F, 2.0F, 5.0F, 2.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(0.0F, 0.5F, 0.6F, -0.1309F, 0.0F, 0.0F));
		PartDefinition LegR2 = bone13.addOrReplaceChild("LegR2", CubeListBuilder.create(), PartPose.offset(-1.9677F, 4.125F, 0.7957F));
		PartDefinition RwholeLeg2 = LegR2.addOrReplaceChild("RwholeLeg2", CubeListBuilder.create(),
				PartPose.offset(0.0F, 0.0F, 0.0F));
		PartDefinition pantR2 = RwholeLeg2.addOrReplaceChild("pantR2", CubeListBuilder.create(),
				PartPose.offset(0.125F, -0.875F, -0.1952F));
		pantR2.addOrReplaceChild("PantlegR_r1",
				CubeListBuilder.create().texOffs(30, 47).addBox(-1.0F, -3.0F, -2.0F, 2.0F, 3.0F, 4.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(-0.625F, 1.8566F, -0.9915F, 0.0F, 0.0F, 0.1309F));
		pantR2.addOrReplaceChild("PantlegR_r2",
				CubeListBuilder.create().texOffs(30, 47).addBox(-1.0F, -3.0F, -2.0F, 2.0F, 3.0F, 4.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(0.625F, 1.8566F, -0.9915F, 0.0F, 0.0F, -0.1309F));
		PartDefinition legR = RwholeLeg2.addOrReplaceChild("legR", CubeListBuilder.create(),
				PartPose.offset(0.0F, 3.1974F, -0.5956F));
		PartDefinition thighR = legR.addOrReplaceChild("thighR", CubeListBuilder.create(),
				PartPose.offset(0.0F, -4.6483F, -0.0796F));
		thighR.addOrReplaceChild("legR_r1",
				CubeListBuilder.create().texOffs(52, 17).addBox(-1.0F, 0.9544F, -1.521F, 2.0F, 3.0F, 2.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(0.0F, 0.5F, 0.0F, 0.1745F, 0.0F, 0.0F));
		PartDefinition halflegR = legR.addOrReplaceChild("halflegR", CubeListBuilder.create(),
				PartPose.offset(0.0F, 4.0561F, 1.8663F));
		halflegR.addOrReplaceChild("FootR",
				CubeListBuilder.create().texOffs(54, 60).addBox(-1.5F, -1.25F, -0.125F, 3.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)).texOffs(30, 10).addBox(-1.5F, -0.75F, -3.375F, 3.0F, 2.0F, 5.0F, new CubeDeformation(0.0F)),
				PartPose.offset(0.0F, -0.0627F, -0.0072F));
		PartDefinition cavR = halflegR.addOrReplaceChild("cavR", CubeListBuilder.create(),
				PartPose.offset(0.0F, -4.1188F, -2.6735F));
		cavR.addOrReplaceChild("legR_r2",
				CubeListBuilder.create().texOffs(52, 17).addBox(-1.0F, -1.0171F, -0.7389F, 2.0F, 5.0F, 2.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(0.0F, 0.5F, 0.6F, -0.1309F, 0.0F, 0.0F));
		// Body groups only the shorts and torso; arms, legs and head are its siblings under
		// bone13, so rotating Body leaves the limbs in place.
		PartDefinition Body = bone13.addOrReplaceChild("Body", CubeListBuilder.create(),
				PartPose.offset(0.397F, -4.6533F, -0.3389F));
		Body.addOrReplaceChild("shorts",
				CubeListBuilder.create().texOffs(1, 18).addBox(-3.5F, -0.25F, -5.5F, 7.0F, 3.0F, 6.0F, new CubeDeformation(0.0F)).texOffs(0, 10).addBox(-4.0F, -0.5F, -6.0F, 8.0F, 1.0F, 7.0F, new CubeDeformation(0.0F)),
				PartPose.offset(-0.1648F, 5.0318F, 2.4804F));
		// This box has zero depth, which makes it a flat textured plane rather than a solid block.
		PartDefinition Torso = Body.addOrReplaceChild("Torso",
				CubeListBuilder.create().texOffs(28, 57).addBox(0.25F, -3.25F, 2.2F, 3.0F, 7.0F, 0.0F, new CubeDeformation(0.0F)),
				PartPose.offset(-2.1648F, 1.6818F, 0.4804F));
		PartDefinition toptorso = Torso.addOrReplaceChild("toptorso", CubeListBuilder.create(),
				PartPose.offset(1.75F, -0.5F, 0.25F));
		toptorso.addOrReplaceChild("cube_r5",
				CubeListBuilder.create().texOffs(15, 47).addBox(-2.0F, -6.0F, -3.0F, 3.0F, 5.0F, 4.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(2.0F, 3.0F, 0.0F, -0.0873F, 0.0F, -0.0873F));
		toptorso.addOrReplaceChild("cube_r6",
				CubeListBuilder.create().texOffs(43, 36).addBox(0.0F, -6.0F, -3.0F, 3.0F, 5.0F, 4.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(-2.75F, 3.0F, 0.0F, -0.0873F, 0.0F, 0.0873F));
		PartDefinition bottorso = Torso.addOrReplaceChild("bottorso", CubeListBuilder.create(),
				PartPose.offset(1.75F, 2.0F, 0.0F));
		bottorso.addOrReplaceChild("cube_r7",
				CubeListBuilder.create().texOffs(24, 36).addBox(-1.0F, -1.0F, -3.0F, 4.0F, 2.0F, 5.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(-1.75F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0873F));
		bottorso.addOrReplaceChild("cube_r8",
				CubeListBuilder.create().texOffs(0, 38).addBox(-1.0F, -1.0F, -3.0F, 3.0F, 2.0F, 5.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(1.25F, 0.0F, 0.0F, 0.0F, 0.0F, -0.0873F));
		// The head is built from seven stacked boxes on one part, so they all turn together with
		// head's rotation; the last box has zero depth and forms a flat plane behind the head.
		bone13.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 27).addBox(-3.5F, -5.7F, -2.5F, 7.0F, 6.0F, 5.0F, new CubeDeformation(0.0F)).texOffs(30, 0).addBox(-3.5F, -4.7F, -3.0F, 7.0F, 5.0F, 5.0F, new CubeDeformation(0.0F)).texOffs(25, 27).addBox(-3.0F, -3.25F, -2.5F, 6.0F, 3.0F, 6.0F, new CubeDeformation(0.0F)).texOffs(50, 28).addBox(-1.5F, -11.5F, -1.5F, 3.0F, 2.0F, 3.0F, new CubeDeformation(0.0F)).texOffs(0, 0).addBox(-4.0F, -8.5F, -3.5F, 8.0F, 3.0F, 7.0F, new CubeDeformation(0.0F)).texOffs(28, 18).addBox(-3.0F, -9.5F, -3.0F, 6.0F, 1.0F, 6.0F, new CubeDeformation(0.0F)).texOffs(44, 0).addBox(-5.0F, -7.5F, 3.6F, 10.0F, 5.0F, 0.0F, new CubeDeformation(0.0F)),
				PartPose.offset(0.2323F, -6.3715F, 0.1415F));
		// Texture width and height of 64 must match the texture image the renderer binds, or the
		// texOffs coordinates above will point at the wrong pixels.
		return LayerDefinition.create(meshdefinition, 64, 64);
	}

	/**
	 * Poses the model once per frame; any render state that is not a MonkeyRenderState fails the
	 * cast below with a ClassCastException.
	 */
	@Override
public void setupAnim(T renderState) {
    MonkeyRenderState state = (MonkeyRenderState) renderState;

    float limbSwing = state.walkAnimationPos;
    float limbSwingAmount = state.walkAnimationSpeed;
    // Uses whole ticks plus the partial tick for smooth timing, for example tickCount 40 with
    // partialTick 0.25 gives 40.25; with no entity it falls back to 0, freezing time-driven
    // motion.
    float ageInTicks = state.entity != null ? state.entity.tickCount + state.partialTick : 0;
    float netHeadYaw = state.yRot;
    float headPitch = state.xRot;

    var escapingMonkey = state.isEscaping;

    // ModelPart rotations persist between frames, so without this reset a pose set by an earlier
    // branch would carry over into the next frame.
    MonkeyAnimationHelper.resetModelRotations(head, armL, armR, bicepL, bicepR, forearmL, forearmR, handL, handR,
            LegR3, LegR2, legR, legR4, thighR, thighR2, halflegR, halflegR2, FootR, FootR2, cavR, calvR, pantR, pantR2,
            shorts, toptorso, bottorso, Torso, RwholeLeg, RwholeLeg2, bone13);

    MonkeyAnimationHelper.resetWalkPositions(LegR3, calvR, pantR, armL, armR, FootR2, legR4, halflegR2, LegR2,
            pantR2, legR, thighR, halflegR, FootR, cavR, forearmL);

    // Branch order sets priority: stunned beats swimming, which beats alerted, which beats normal
    // walking; each branch returns early, so head tracking and walking are skipped while it runs.
    if (state.isStunned) {
        MonkeyAnimationHelper.applyStunnedAnimation(head, armL, armR, bicepL, forearmL, forearmR, LegR3, LegR2,
                pantR, pantR2, shorts, Torso, bottorso, ageInTicks);
        return;
    }

    // The swimming pose covers both being in water and being tethered to a balloon; it needs the
    // entity, so it is skipped when the entity is null.
    if (state.entity != null && (state.entity.isInWater() || state.entity.isTetheredToBalloon())) {
        MonkeyAnimationHelper.applySwimmingAnimation(head, armL, armR, forearmL, forearmR, shorts, Torso, LegR3,
                LegR2, pantR, pantR2, thighR, thighR2, halflegR, halflegR2, RwholeLeg, bone13, Body, ageInTicks);
        return;
    }

    // The alerted pose is suppressed while the monkey is escaping, and it needs the entity itself
    // together with the partial tick.
    if (state.isAlerted && !escapingMonkey && state.entity != null) {
        MonkeyAnimationHelper.applyAlertedAnimation(head, armL, armR, bicepL, bicepR, forearmL, forearmR, handR,
                LegR3, LegR2, legR, halflegR, halflegR2, shorts, bottorso, toptorso, state.entity, state.partialTick);
        return;
    }

    // Look angles arrive in degrees and parts take radians; a yaw of 90 becomes 90 * pi / 180,
    // about 1.5708.
    this.head.yRot = netHeadYaw * ((float) Math.PI / 180F);
    this.head.xRot = headPitch * ((float) Math.PI / 180F);

    MonkeyAnimationHelper.resetWalkPositions(LegR3, calvR, pantR, armL, armR, FootR2, legR4, halflegR2, LegR2,
            pantR2, legR, thighR, halflegR, FootR, cavR, forearmL);

    // Below a swing speed of 0.001 the limbs stay in the reset pose, so an almost idle monkey does
    // not twitch.
    if (limbSwingAmount > 0.001F) {
        MonkeyAnimationHelper.applyWalkingAnimations(head, armL, armR, LegR3, RwholeLeg, pantR, pantR2, legR,
                thighR, halflegR, FootR, cavR, calvR, shorts, legR4, thighR2, halflegR2, FootR2, LegR2, RwholeLeg2,
                limbSwing, limbSwingAmount);
    }
}

	public ModelPart getRightArm() {
		return forearmL;
	}

	public ModelPart getHead() {
		return head;
	}

	/**
	 * Returns the Body group, which holds only the shorts and torso parts.
	 */
	public ModelPart getBody() {
		return Body;
	}

	/**
	 * Applies bone13 before head because head is its child; skipping bone13 would ignore the rig's
	 * 180 degree turn and its offset.
	 */
	@Override
	public void positionForHelmet(PoseStack poseStack) {
		this.bone13.translateAndRotate(poseStack);
		this.head.translateAndRotate(poseStack);
	}

	/**
	 * Applies only the head's own transform, then shifts by (-0.05, 0.75, -0.05) in PoseStack
	 * units to seat the attached item.
	 */
	@Override
	public void translateToHead(PoseStack poseStack) {
		this.head.translateAndRotate(poseStack);
		poseStack.translate(-0.05, 0.75, -0.05);
	}

	/**
	 * Replays the part chain from bone13 down to the chosen hand, so the item follows the current
	 * animated pose; bicep is left out because it is a sibling of the forearm and not on the path
	 * to the hand.
	 */
	public void translateToHand(EntityRenderState entity, HumanoidArm arm, PoseStack poseStack) {
		this.bone13.translateAndRotate(poseStack);

		if (arm == HumanoidArm.RIGHT) {
			this.armR.translateAndRotate(poseStack);
			this.forearmR.translateAndRotate(poseStack);
			this.handR.translateAndRotate(poseStack);
		} else {
			this.armL.translateAndRotate(poseStack);
			this.forearmL.translateAndRotate(poseStack);
			this.handL.translateAndRotate(poseStack);
		}

		// Turns the item 180 degrees about Y, then moves it 0.5 down and 0.2 along Z to settle it
		// in the hand cube.
		poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
		poseStack.translate(0.0, -0.5, 0.2);
	}

	/**
	 * Pushes and pops the pose so the transforms that bone13 applies while rendering do not leak
	 * into whatever the renderer draws next; rendering bone13 draws every part, since all of them
	 * are its descendants.
	 */
	public void render(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay,
			int color) {
		poseStack.pushPose();

		bone13.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);

		poseStack.popPose();
	}
}
