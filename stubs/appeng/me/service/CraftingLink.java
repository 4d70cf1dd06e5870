// Stand-in for AE2's crafting link: the requester's side of a crafting job, saved by its id.
package appeng.me.service;

import appeng.api.networking.crafting.ICraftingLink;
import appeng.api.networking.crafting.ICraftingRequester;

import java.util.UUID;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

public final class CraftingLink implements ICraftingLink {
    private final UUID id;
    @Nullable
    final ICraftingRequester requester;
    /** The running job, while there is one; links loaded from a save have none. */
    @Nullable
    CraftingService.Job job;
    private boolean done;
    private boolean canceled;

    CraftingLink(UUID id, @Nullable ICraftingRequester requester) {
        this.id = id;
        this.requester = requester;
    }

    /** Null when the data holds no valid link id. */
    @Nullable
    public static CraftingLink read(ValueInput input, ICraftingRequester requester) {
        try {
            CraftingLink link = new CraftingLink(UUID.fromString(input.getStringOr("craftingId", "")), requester);
            link.done = input.getBooleanOr("done", false);
            link.canceled = input.getBooleanOr("canceled", false);
            return link;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public UUID getCraftingID() {
        return id;
    }

    @Override
    public boolean isDone() {
        return done;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    void markDone() {
        done = true;
        job = null;
    }

    @Override
    public void cancel() {
        if (done || canceled) {
            return;
        }
        canceled = true;
        if (job != null) {
            job.cancel();
            job = null;
        }
    }

    @Override
    public void writeToNBT(ValueOutput output) {
        output.putString("craftingId", id.toString());
        output.putBoolean("done", done);
        output.putBoolean("canceled", canceled);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CraftingLink other && other.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
