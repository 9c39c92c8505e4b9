// Stand-in for NeoForge's ComputeFovModifierEvent: only the members this mod calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.world.entity.player.Player;

public class ComputeFovModifierEvent extends net.neoforged.bus.api.Event {
    private final Player player;
    private float newFovModifier;

    public ComputeFovModifierEvent(Player player, float fovModifier) {
        this.player = player;
        this.newFovModifier = fovModifier;
    }

    public Player getPlayer() { return player; }
    /**
     * Nothing reads this value back in this stub, while NeoForge's event exposes it through a
     * getter.
     */
    public void setNewFovModifier(float newFovModifier) { this.newFovModifier = newFovModifier; }
}
