// Stand-in for AE2's ICraftingSubmitResult: whether a submitted plan started, and the link to it.
package appeng.api.networking.crafting;

import org.jetbrains.annotations.Nullable;

public interface ICraftingSubmitResult {
    boolean successful();

    @Nullable
    ICraftingLink link();
}
