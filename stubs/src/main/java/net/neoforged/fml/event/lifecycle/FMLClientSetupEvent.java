// Stand-in for FML's FMLClientSetupEvent: only the members this mod calls.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.fml.event.IModBusEvent;

public class FMLClientSetupEvent extends net.neoforged.bus.api.Event implements IModBusEvent {
}
