// Stand-in for GeckoLib's AnimatableManager: only the members this mod calls.
package software.bernie.geckolib.animation;

public class AnimatableManager {
    public static final class ControllerRegistrar {
    }
}
