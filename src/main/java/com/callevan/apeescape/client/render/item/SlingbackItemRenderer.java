/*
 * Renders the slingback item from JSON cuboid models laid out like vanilla block models, picking a
 * pulled pose while the local player is using this exact stack. Each pose's model is read from
 * resources on first need and kept in a field, so later frames reuse the parsed elements.
 * Rendering walks every element and each face it lists, builds four corners, rotates them about
 * the element's origin, scales from 16-unit model space to block units, and writes one textured
 * quad per face into an entity cutout buffer.
 */
package com.callevan.apeescape.client.render.item;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

public class SlingbackItemRenderer extends BlockEntityWithoutLevelRenderer {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("apeescape", "textures/item/slingback.png");
    private static final ResourceLocation DEFAULT_MODEL =
            ResourceLocation.fromNamespaceAndPath("apeescape", "slingback_renderer/slingback.json");
    private static final ResourceLocation PULL_MODEL =
            ResourceLocation.fromNamespaceAndPath("apeescape", "slingback_renderer/slingback_pull.json");

    /**
     * Parsed models, null until first requested; an empty list from a missing or unreadable file
     * is cached too and makes the item draw nothing.
     */
    private List<Element> defaultElements;
    private List<Element> pullElements;

    public SlingbackItemRenderer() {
        this(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    private SlingbackItemRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet modelSet) {
        super(dispatcher, modelSet);
    }

    @Override
    public void renderByItem(
            ItemStack stack,
            ItemDisplayContext context,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight,
            int packedOverlay
    ) {
        List<Element> elements = isPulling(stack) ? getPullElements() : getDefaultElements();
        // Backface culling is off for this render type, so each face quad shows from both sides
        // whatever its corner winding.
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));

        poseStack.pushPose();
        for (Element element : elements) {
            renderElement(element, poseStack, consumer, packedLight, packedOverlay);
        }
        poseStack.popPose();
    }

    /**
     * Compares by reference, so only the very stack instance the player is using picks the pull
     * model; a different stack of the same item renders at rest, and so does the case with no
     * player.
     */
    private static boolean isPulling(ItemStack stack) {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.player != null && minecraft.player.isUsingItem() && minecraft.player.getUseItem() == stack;
    }

    /**
     * Loads on the first call only; the result stays for this renderer's lifetime, even when
     * empty.
     */
    private List<Element> getDefaultElements() {
        if (this.defaultElements == null) {
            this.defaultElements = loadElements(DEFAULT_MODEL);
        }
        return this.defaultElements;
    }

    private List<Element> getPullElements() {
        if (this.pullElements == null) {
            this.pullElements = loadElements(PULL_MODEL);
        }
        return this.pullElements;
    }

    /**
     * A missing file or any exception while reading or parsing (bad JSON, a missing key, too short
     * an array) returns an empty list instead of failing the render.
     */
    private static List<Element> loadElements(ResourceLocation location) {
        Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(location);
        if (resource.isEmpty()) {
            return List.of();
        }

        try (InputStreamReader reader = new InputStreamReader(resource.get().open(), StandardCharsets.UTF_8)) {
            JsonObject root = GsonHelper.parse(reader);
            JsonArray elements = GsonHelper.getAsJsonArray(root, "elements");
            List<Element> parsed = new ArrayList<>(elements.size());
            for (JsonElement element : elements) {
                parsed.add(parseElement(element.getAsJsonObject()));
            }
            return parsed;
        } catch (Exception ignored) {
            return List.of();
        }
    }

    /**
     * Requires from, to and faces; rotation is optional and falls back to the shared NONE, which
     * transform then skips.
     */
    private static Element parseElement(JsonObject object) {
        float[] from = parseVec3(GsonHelper.getAsJsonArray(object, "from"));
        float[] to = parseVec3(GsonHelper.getAsJsonArray(object, "to"));

        Rotation rotation = Rotation.NONE;
        if (object.has("rotation")) {
            JsonObject rot = GsonHelper.getAsJsonObject(object, "rotation");
            float[] origin = parseVec3(GsonHelper.getAsJsonArray(rot, "origin"));
            float x = GsonHelper.getAsFloat(rot, "x", 0.0f);
            float y = GsonHelper.getAsFloat(rot, "y", 0.0f);
            float z = GsonHelper.getAsFloat(rot, "z", 0.0f);

            // The single-axis form overrides the per-axis values: angle 22.5 with axis "z" yields
            // z = 22.5 even if z was also given; an axis name other than x, y or z leaves all
            // three unchanged.
            if (rot.has("angle")) {
                float angle = GsonHelper.getAsFloat(rot, "angle");
                String axis = GsonHelper.getAsString(rot, "axis");
                if ("x".equals(axis)) x = angle;
                if ("y".equals(axis)) y = angle;
                if ("z".equals(axis)) z = angle;
            }
            rotation = new Rotation(origin, x, y, z);
        }

        // Only faces present in the JSON are stored and drawn, so an element listing just north
        // and south yields two quads; EnumMap keeps iteration in Face order.
        Map<Face, FaceUv> faces = new EnumMap<>(Face.class);
        JsonObject faceRoot = GsonHelper.getAsJsonObject(object, "faces");
        for (Face face : Face.values()) {
            if (!faceRoot.has(face.key)) {
                continue;
            }
            JsonObject faceJson = GsonHelper.getAsJsonObject(faceRoot, face.key);
            faces.put(face, new FaceUv(parseVec4(GsonHelper.getAsJsonArray(faceJson, "uv"))));
        }

        return new Element(from, to, rotation, faces);
    }

    /**
     * Reads the first three entries; extra entries are ignored and fewer make get throw, which
     * loadElements turns into an empty model.
     */
    private static float[] parseVec3(JsonArray array) {
        return new float[]{array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat()};
    }

    private static float[] parseVec4(JsonArray array) {
        return new float[]{
                array.get(0).getAsFloat(),
                array.get(1).getAsFloat(),
                array.get(2).getAsFloat(),
                array.get(3).getAsFloat()
        };
    }

    private static void renderElement(
            Element element,
            PoseStack poseStack,
            VertexConsumer consumer,
            int packedLight,
            int packedOverlay
    ) {
        for (Map.Entry<Face, FaceUv> entry : element.faces.entrySet()) {
            // Each face gets fresh corner vectors, so rotating and scaling them in place leaves
            // the element's from and to arrays untouched.
            Vector3f[] vertices = faceVertices(element.from, element.to, entry.getKey());
            for (Vector3f vertex : vertices) {
                // Rotation happens in model units around the JSON origin; dividing afterwards maps
                // from [0,0,0] to [16,16,16] onto a unit cube at the pose origin.
                transform(vertex, element.rotation);
                vertex.div(16.0f);
            }

            // Taken from the first three transformed corners, so the normal follows the element
            // rotation.
            Vector3f normal = normal(vertices[0], vertices[1], vertices[2]);
            float[] uv = entry.getValue().uv;

            // Corners 0 to 3 get the UV rectangle's bottom-left (u1,v2), bottom-right (u2,v2),
            // top-right (u2,v1) and top-left (u1,v1), matching the order faceVertices lists them
            // in.
            putVertex(poseStack, consumer, vertices[0], uv[0], uv[3], normal, packedLight, packedOverlay);
            putVertex(poseStack, consumer, vertices[1], uv[2], uv[3], normal, packedLight, packedOverlay);
            putVertex(poseStack, consumer, vertices[2], uv[2], uv[1], normal, packedLight, packedOverlay);
            putVertex(poseStack, consumer, vertices[3], uv[0], uv[1], normal, packedLight, packedOverlay);
        }
    }

    /**
     * When from is below to on each axis, each face's corners run counter-clockwise seen from
     * outside the box, starting at the lower-left; for example SOUTH goes (x1,y1), (x2,y1),
     * (x2,y2), (x1,y2) on the z2 plane.
     */
    private static Vector3f[] faceVertices(float[] from, float[] to, Face face) {
        float x1 = from[0];
        float y1 = from[1];
        float z1 = from[2];
        float x2 = to[0];
        float y2 = to[1];
        float z2 = to[2];

        return switch (face) {
            case NORTH -> new Vector3f[]{v(x2, y1, z1), v(x1, y1, z1), v(x1, y2, z1), v(x2, y2, z1)};
            case EAST -> new Vector3f[]{v(x2, y1, z2), v(x2, y1, z1), v(x2, y2, z1), v(x2, y2, z2)};
            case SOUTH -> new Vector3f[]{v(x1, y1, z2), v(x2, y1, z2), v(x2, y2, z2), v(x1, y2, z2)};
            case WEST -> new Vector3f[]{v(x1, y1, z1), v(x1, y1, z2), v(x1, y2, z2), v(x1, y2, z1)};
            case UP -> new Vector3f[]{v(x1, y2, z2), v(x2, y2, z2), v(x2, y2, z1), v(x1, y2, z1)};
            case DOWN -> new Vector3f[]{v(x1, y1, z1), v(x2, y1, z1), v(x2, y1, z2), v(x1, y1, z2)};
        };
    }

    private static Vector3f v(float x, float y, float z) {
        return new Vector3f(x, y, z);
    }

    /**
     * Skips only the shared NONE instance, by identity; an explicit zero rotation still runs the
     * math with no visible change. Otherwise the corner is shifted so the origin sits at zero,
     * turned about X, then Y, then Z in degrees, and shifted back, so with y = 90 a corner 1 unit
     * toward +x of the origin ends 1 unit toward -z.
     */
    private static void transform(Vector3f vertex, Rotation rotation) {
        if (rotation == Rotation.NONE) {
            return;
        }

        vertex.sub(rotation.origin[0], rotation.origin[1], rotation.origin[2]);
        vertex.rotate(Axis.XP.rotationDegrees(rotation.x));
        vertex.rotate(Axis.YP.rotationDegrees(rotation.y));
        vertex.rotate(Axis.ZP.rotationDegrees(rotation.z));
        vertex.add(rotation.origin[0], rotation.origin[1], rotation.origin[2]);
    }

    /**
     * The cross product of the two edges leaving a gives a right-handed normal; for a NORTH face
     * with x1 < x2 and y1 < y2 it points toward -z.
     */
    private static Vector3f normal(Vector3f a, Vector3f b, Vector3f c) {
        Vector3f edge1 = new Vector3f(b).sub(a);
        Vector3f edge2 = new Vector3f(c).sub(a);
        Vector3f normal = edge1.cross(edge2);
        // A face with zero width, such as NORTH on an element whose from and to share x, has a
        // near-zero cross product and falls back to straight up.
        if (normal.lengthSquared() < 1.0E-6F) {
            return new Vector3f(0.0F, 1.0F, 0.0F);
        }
        return normal.normalize();
    }

    private static void putVertex(
            PoseStack poseStack,
            VertexConsumer consumer,
            Vector3f vertex,
            float u,
            float v,
            Vector3f normal,
            int packedLight,
            int packedOverlay
    ) {
        // Both position and normal go through the current pose; UVs in 0 to 16 texel units are
        // divided by 16, so uv [0,0,16,16] spans the whole texture.
        consumer.addVertex(poseStack.last(), vertex.x(), vertex.y(), vertex.z())
                .setColor(255, 255, 255, 255)
                .setUv(u / 16.0F, v / 16.0F)
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setNormal(poseStack.last(), normal.x(), normal.y(), normal.z());
    }

    private enum Face {
        NORTH("north"),
        EAST("east"),
        SOUTH("south"),
        WEST("west"),
        UP("up"),
        DOWN("down");

        /**
         * Property name looked up under faces in the model JSON.
         */
        private final String key;

        Face(String key) {
            this.key = key;
        }
    }

    private record Element(float[] from, float[] to, Rotation rotation, Map<Face, FaceUv> faces) {
    }

    private record Rotation(float[] origin, float x, float y, float z) {
        /**
         * Shared by every element without a rotation block; transform recognises it by identity.
         */
        private static final Rotation NONE = new Rotation(new float[]{0.0F, 0.0F, 0.0F}, 0.0F, 0.0F, 0.0F);
    }

    private record FaceUv(float[] uv) {
    }
}
