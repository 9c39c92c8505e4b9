// Stand-in for GeckoLib's BoneSnapshots: the bones of a baked model by name, with settable pose.
package software.bernie.geckolib.renderer.base;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class BoneSnapshots {
    private final Map<String, BoneSnapshot> bones = new HashMap<>();

    public BoneSnapshots(String... boneNames) {
        for (String name : boneNames) bones.put(name, new BoneSnapshot());
    }

    public Optional<BoneSnapshot> get(String boneName) { return Optional.ofNullable(bones.get(boneName)); }

    public static class BoneSnapshot {
        public float rotX, rotY, translateX, translateY, translateZ, scaleX = 1, scaleY = 1, scaleZ = 1;

        public void setRotX(float rotX) { this.rotX = rotX; }
        public void setRotY(float rotY) { this.rotY = rotY; }

        public void setTranslation(float x, float y, float z) {
            translateX = x;
            translateY = y;
            translateZ = z;
        }

        public void setScale(float x, float y, float z) {
            scaleX = x;
            scaleY = y;
            scaleZ = z;
        }
    }
}
