// Stand-in for Minecraft 1.21.11's ResourceManagerReloadListener: only the members this mod calls.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener {
    void onResourceManagerReload(ResourceManager manager);
}
