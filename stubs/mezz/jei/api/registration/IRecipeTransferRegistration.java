// Stand-in for JEI's IRecipeTransferRegistration: records transfer handlers with their recipe types.
package mezz.jei.api.registration;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.world.inventory.AbstractContainerMenu;

public class IRecipeTransferRegistration {
    private final IRecipeTransferHandlerHelper transferHelper = new IRecipeTransferHandlerHelper();
    private final List<Entry<?, ?>> handlers = new ArrayList<>();

    public IRecipeTransferHandlerHelper getTransferHelper() {
        return transferHelper;
    }

    public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(IRecipeTransferHandler<C, R> handler, IRecipeType<R> type) {
        handlers.add(new Entry<>(handler, type));
    }

    /**
     * Not in JEI's API: the live list of handler and type pairs, in registration order.
     */
    public List<Entry<?, ?>> handlers() {
        return handlers;
    }

    public record Entry<C extends AbstractContainerMenu, R>(IRecipeTransferHandler<C, R> handler, IRecipeType<R> type) {
    }
}
