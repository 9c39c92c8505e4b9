// Stand-in for Minecraft 1.21.11's CameraRenderState: no camera is simulated.
package net.minecraft.client.renderer.state;

public class CameraRenderState {
}
