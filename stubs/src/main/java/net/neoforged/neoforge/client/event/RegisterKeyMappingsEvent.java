// Stand-in for NeoForge's RegisterKeyMappingsEvent: only the members this mod calls.
package net.neoforged.neoforge.client.event;

import java.util.List;
import net.minecraft.client.KeyMapping;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends net.neoforged.bus.api.Event implements IModBusEvent {
    private final List<KeyMapping> keyMappings;
    private final List<KeyMapping.Category> categories;

    public RegisterKeyMappingsEvent(List<KeyMapping> keyMappings, List<KeyMapping.Category> categories) {
        this.keyMappings = keyMappings;
        this.categories = categories;
    }

    public void register(KeyMapping key) { keyMappings.add(key); }
    public void registerCategory(KeyMapping.Category category) { categories.add(category); }
}
