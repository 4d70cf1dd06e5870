// Stand-in for AE2's IPart: a part on one side (or the centre cable) of a cable bus.
package appeng.api.parts;

import appeng.api.networking.IGridNode;

import org.jetbrains.annotations.Nullable;

public interface IPart {
    /** The node the part exposes to the block it faces, if any. */
    @Nullable
    IGridNode getExternalFacingNode();
}
