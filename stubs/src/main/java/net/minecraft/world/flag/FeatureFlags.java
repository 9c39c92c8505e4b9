// Stand-in for Minecraft 1.21.11's FeatureFlags: only the members this mod calls.
package net.minecraft.world.flag;

public class FeatureFlags {
    public static final FeatureFlagSet DEFAULT_FLAGS = new FeatureFlagSet();
}
