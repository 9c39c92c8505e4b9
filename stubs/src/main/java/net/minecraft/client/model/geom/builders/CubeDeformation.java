// Stand-in for Minecraft 1.21.11's CubeDeformation: cube geometry is not kept by the stand-in.
package net.minecraft.client.model.geom.builders;

public class CubeDeformation {
    public CubeDeformation(float grow) {}
}
