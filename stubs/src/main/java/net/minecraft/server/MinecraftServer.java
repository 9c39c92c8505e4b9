// Stand-in for Minecraft 1.21.11's MinecraftServer: resources, registries and its levels (made on first ask).
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final ResourceManager resources;
    private final RegistryAccess registries;
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();

    public MinecraftServer(ResourceManager resources, RegistryAccess registries) { this.resources = resources; this.registries = registries; }

    public ResourceManager getResourceManager() { return resources; }
    public RegistryAccess registryAccess() { return registries; }
    public ReloadableServerRegistries.Holder reloadableRegistries() { return reloadableRegistries; }
    /**
     * An unknown dimension key makes a new level here, where Minecraft returns null.
     */
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.computeIfAbsent(key, k -> new ServerLevel(this, k)); }
    public ServerLevel overworld() { return getLevel(Level.OVERWORLD); }
    /**
     * This is always true here.
     */
    public boolean isRunning() { return true; }
}
