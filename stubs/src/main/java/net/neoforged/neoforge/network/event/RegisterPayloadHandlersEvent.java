// Stand-in for NeoForge's RegisterPayloadHandlersEvent: only the members this mod calls.
package net.neoforged.neoforge.network.event;

import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends net.neoforged.bus.api.Event implements IModBusEvent {
    /**
     * In this stub the version argument is ignored, and every call returns a fresh registrar;
     * NeoForge keeps the version on the registrar it returns.
     */
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar();
    }
}
