// Stand-in for Minecraft 1.21.11's GameEvent: only the members this mod calls.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;

public record GameEvent(int notificationRadius) {
    public static final Holder<GameEvent> PRIME_FUSE = Holder.direct(new GameEvent(16));
}
