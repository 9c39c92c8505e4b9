// Stand-in for NeoForge's LivingFallEvent: only the members this mod calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public class LivingFallEvent extends LivingEvent implements net.neoforged.bus.api.ICancellableEvent {
    public LivingFallEvent(LivingEntity entity) {
        super(entity);
    }
}
