// Stand-in for JEI's IRecipeTransferHandlerHelper: builds transfer errors.
package mezz.jei.api.recipe.transfer;

import net.minecraft.network.chat.Component;

public class IRecipeTransferHandlerHelper {
    public IRecipeTransferError createUserErrorWithTooltip(Component tooltip) {
        return new UserError(tooltip);
    }

    /** A user-facing error showing its tooltip. */
    public record UserError(Component tooltip) implements IRecipeTransferError {
        @Override
        public Type getType() {
            return Type.USER_FACING;
        }
    }
}
