// Stand-in for Minecraft 1.21.11's EntitySpawnReason: only the members this mod calls.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    NATURAL, SPAWNER, EVENT, SPAWN_ITEM_USE, COMMAND;

    /**
     * SPAWNER passes here; Minecraft waives light only for TRIAL_SPAWNER.
     */
    public static boolean ignoresLightRequirements(EntitySpawnReason reason) { return reason == SPAWNER; }
}
