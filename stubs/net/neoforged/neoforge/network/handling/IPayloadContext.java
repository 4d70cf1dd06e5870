// Stand-in for NeoForge's IPayloadContext: what a payload handler knows about the receiving side.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The receiving side's player: the sender on the server, the local player on the client. */
    Player player();

    /** Runs the work on the game thread; payloads are already handled there, so it runs now. */
    CompletableFuture<Void> enqueueWork(Runnable work);
}
