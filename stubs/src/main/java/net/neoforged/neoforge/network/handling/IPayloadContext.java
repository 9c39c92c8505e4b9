// Stand-in for NeoForge's IPayloadContext: only the members this mod calls.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The player on the receiving side. */
    Player player();

    /** Replies to the other side over the same connection. */
    void reply(CustomPacketPayload payload);

    /** The stand-in runs the work at once (it is already on the main thread). */
    default CompletableFuture<Void> enqueueWork(Runnable task) {
        task.run();
        return CompletableFuture.completedFuture(null);
    }
}
