// Stand-in for FML's FMLCommonSetupEvent: only the members this mod calls.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.fml.event.IModBusEvent;

public class FMLCommonSetupEvent extends net.neoforged.bus.api.Event implements IModBusEvent {
}
