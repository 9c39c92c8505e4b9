// Stand-in for Minecraft 1.21.11's FeatureFlagSet: the set of enabled feature flags (no flags are modelled).
package net.minecraft.world.flag;

public final class FeatureFlagSet {
}
