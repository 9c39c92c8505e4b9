// Stand-in for NeoForge's LivingChangeTargetEvent: only the members this mod calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public class LivingChangeTargetEvent extends LivingEvent implements net.neoforged.bus.api.ICancellableEvent {
    private final LivingEntity newTarget;

    public LivingChangeTargetEvent(LivingEntity entity, LivingEntity newTarget) {
        super(entity);
        this.newTarget = newTarget;
    }

    /**
     * There is no setter here, while NeoForge lets listeners replace this target.
     */
    public LivingEntity getNewAboutToBeSetTarget() {
        return newTarget;
    }
}
