// Stand-in for Mixin's CallbackInfo: only the members this mod calls.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
    private boolean cancelled;

    /**
     * This stub never checks whether the injection is cancellable; Mixin's cancel throws when it
     * is not.
     */
    public void cancel() {
        cancelled = true;
    }

}
