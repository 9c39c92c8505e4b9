// Stand-in for NeoForge's RegisterClientExtensionsEvent: only the members this mod calls.
package net.neoforged.neoforge.client.extensions.common;

import java.util.Map;
import net.minecraft.world.item.Item;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientExtensionsEvent extends net.neoforged.bus.api.Event implements IModBusEvent {
    private final Map<Item, IClientItemExtensions> items;

    public RegisterClientExtensionsEvent(Map<Item, IClientItemExtensions> items) { this.items = items; }

    public void registerItem(IClientItemExtensions extensions, Item... items) {
        // A repeated item overwrites here; NeoForge throws instead.
        for (Item item : items) this.items.put(item, extensions);
    }
}
