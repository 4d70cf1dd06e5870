// Stand-in for AE2's ICraftingLink: a requester's handle on a submitted crafting job.
package appeng.api.networking.crafting;

import java.util.UUID;

import net.minecraft.world.level.storage.ValueOutput;

public interface ICraftingLink {
    UUID getCraftingID();

    boolean isDone();

    boolean isCanceled();

    void cancel();

    void writeToNBT(ValueOutput output);
}
