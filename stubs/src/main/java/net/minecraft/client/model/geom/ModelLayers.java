// Stand-in for Minecraft 1.21.11's ModelLayers: only the members this mod calls (and the player layers the host bakes).
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public class ModelLayers {
    public static final ModelLayerLocation CREEPER = register("creeper");
    public static final ModelLayerLocation PIG = register("pig");
    public static final ModelLayerLocation VILLAGER = register("villager");
    public static final ModelLayerLocation PLAYER = register("player");
    public static final ModelLayerLocation PLAYER_SLIM = register("player_slim");

    private static ModelLayerLocation register(String path) { return new ModelLayerLocation(Identifier.withDefaultNamespace(path), "main"); }
}
