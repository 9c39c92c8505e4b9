// Stand-in for Minecraft 1.21.11's MobEffect: only the members this mod calls.
package net.minecraft.world.effect;

public class MobEffect {
    private final String descriptionId;

    public MobEffect(String descriptionId) { this.descriptionId = descriptionId; }

    /**
     * Returns the id passed in; Minecraft builds it from the registry name.
     */
    public String getDescriptionId() { return descriptionId; }
}
