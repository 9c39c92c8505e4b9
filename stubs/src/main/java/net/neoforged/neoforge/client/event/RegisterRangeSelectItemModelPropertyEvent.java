// Stand-in for NeoForge's RegisterRangeSelectItemModelPropertyEvent: only the members this mod calls.
package net.neoforged.neoforge.client.event;

import com.mojang.serialization.MapCodec;
import java.util.Map;
import net.minecraft.client.renderer.item.properties.numeric.RangeSelectItemModelProperty;
import net.minecraft.resources.Identifier;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterRangeSelectItemModelPropertyEvent extends net.neoforged.bus.api.Event implements IModBusEvent {
    private final Map<Identifier, MapCodec<? extends RangeSelectItemModelProperty>> properties;

    public RegisterRangeSelectItemModelPropertyEvent(Map<Identifier, MapCodec<? extends RangeSelectItemModelProperty>> properties) { this.properties = properties; }

    public void register(Identifier location, MapCodec<? extends RangeSelectItemModelProperty> source) { properties.put(location, source); }
}
