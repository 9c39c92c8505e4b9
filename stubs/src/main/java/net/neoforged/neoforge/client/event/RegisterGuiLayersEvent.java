// Stand-in for NeoForge's RegisterGuiLayersEvent: inserts layers into the ordered list the host hands in (bottom first).
package net.neoforged.neoforge.client.event;

import java.util.List;
import net.minecraft.resources.Identifier;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;

public class RegisterGuiLayersEvent extends net.neoforged.bus.api.Event implements IModBusEvent {
    private final List<NamedLayer> layers;

    public RegisterGuiLayersEvent(List<NamedLayer> layers) { this.layers = layers; }

    public void registerAboveAll(Identifier id, GuiLayer layer) { add(layers.size(), id, layer); }
    public void registerAbove(Identifier other, Identifier id, GuiLayer layer) { add(indexOf(other) + 1, id, layer); }

    private int indexOf(Identifier id) {
        for (int i = 0; i < layers.size(); i++) if (layers.get(i).name().equals(id)) return i;
        throw new IllegalArgumentException("Layer not registered: " + id);
    }

    private void add(int index, Identifier id, GuiLayer layer) {
        if (layers.stream().anyMatch(l -> l.name().equals(id))) throw new IllegalArgumentException("Layer already registered: " + id);
        layers.add(index, new NamedLayer(id, layer));
    }

    public record NamedLayer(Identifier name, GuiLayer layer) {}
}
