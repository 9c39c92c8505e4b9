// Stand-in for Minecraft 1.21.11's PoseStack: a real joml matrix stack.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;
import org.joml.Quaternionfc;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.push(new Pose(new Matrix4f())); }

    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }
    public void translate(float x, float y, float z) { last().pose.translate(x, y, z); }
    public void scale(float x, float y, float z) { last().pose.scale(x, y, z); }
    /**
     * Rotates only the pose matrix; Minecraft's PoseStack also rotates a normal matrix, which this
     * stub does not have.
     */
    public void mulPose(Quaternionfc rotation) { last().pose.rotate(rotation); }
    public void pushPose() { poses.push(new Pose(new Matrix4f(last().pose))); }
    public void popPose() { poses.pop(); }
    public Pose last() { return poses.peek(); }

    /** The current transform; {@code pose()} is the matrix. */
    public record Pose(Matrix4f pose) {}
}
