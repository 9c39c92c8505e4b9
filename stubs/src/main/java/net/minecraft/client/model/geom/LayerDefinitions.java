// Stand-in for Minecraft 1.21.11's LayerDefinitions: the vanilla layers the mod and host bake, with vanilla part names and poses.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

public class LayerDefinitions {
    /**
     * Only these five layers are filled, unlike Minecraft, whose createRoots covers every vanilla
     * layer.
     */
    public static Map<ModelLayerLocation, LayerDefinition> createRoots() {
        Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();
        roots.put(ModelLayers.CREEPER, quadruped(2, 18, 4, -4, PartPose.offset(0, 6, 0), PartPose.offset(0, 6, 0), 64, 32));
        roots.put(ModelLayers.PIG, quadruped(3, 18, 7, -5, PartPose.offset(0, 12, -6), PartPose.offsetAndRotation(0, 11, 2, (float) Math.PI / 2, 0, 0), 64, 64));
        roots.put(ModelLayers.VILLAGER, villager());
        roots.put(ModelLayers.PLAYER, humanoid());
        // The slim layer is the wide one again; Minecraft's slim player layer has narrower arms.
        roots.put(ModelLayers.PLAYER_SLIM, humanoid());
        return roots;
    }

    private static LayerDefinition quadruped(float legX, float legY, float hindZ, float frontZ, PartPose head, PartPose body, int texW, int texH) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // As everywhere in this stub, a part gets an empty cube list and only its pose;
        // Minecraft's definitions add the boxes too.
        root.addOrReplaceChild("head", CubeListBuilder.create(), head);
        root.addOrReplaceChild("body", CubeListBuilder.create(), body);
        root.addOrReplaceChild("right_hind_leg", CubeListBuilder.create(), PartPose.offset(-legX, legY, hindZ));
        root.addOrReplaceChild("left_hind_leg", CubeListBuilder.create(), PartPose.offset(legX, legY, hindZ));
        root.addOrReplaceChild("right_front_leg", CubeListBuilder.create(), PartPose.offset(-legX, legY, frontZ));
        root.addOrReplaceChild("left_front_leg", CubeListBuilder.create(), PartPose.offset(legX, legY, frontZ));
        return LayerDefinition.create(mesh, texW, texH);
    }

    private static LayerDefinition villager() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.ZERO);
        head.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO)
                .addOrReplaceChild("hat_rim", CubeListBuilder.create(), PartPose.offsetAndRotation(0, 0, 0, (float) -Math.PI / 2, 0, 0));
        head.addOrReplaceChild("nose", CubeListBuilder.create(), PartPose.offset(0, -2, 0));
        root.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.ZERO).addOrReplaceChild("jacket", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("arms", CubeListBuilder.create(), PartPose.offsetAndRotation(0, 3, -1, -0.75F, 0, 0));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create(), PartPose.offset(-2, 12, 0));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create(), PartPose.offset(2, 12, 0));
        return LayerDefinition.create(mesh, 64, 64);
    }

    private static LayerDefinition humanoid() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.ZERO).addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("right_arm", CubeListBuilder.create(), PartPose.offset(-5, 2, 0));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create(), PartPose.offset(5, 2, 0));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create(), PartPose.offset(-1.9F, 12, 0));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create(), PartPose.offset(1.9F, 12, 0));
        return LayerDefinition.create(mesh, 64, 64);
    }
}
