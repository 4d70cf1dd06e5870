// Stand-in for JEI itself: finds the loaded mods' @JeiPlugin classes, calls their hooks in JEI's order and acts on the open screen as JEI's GUI does.
package mezz.jei.host;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Loader;

import org.jetbrains.annotations.Nullable;

public final class JeiHost {
    public final ISubtypeRegistration subtypes = new ISubtypeRegistration();
    public final IRecipeCategoryRegistration categories = new IRecipeCategoryRegistration();
    public final IRecipeRegistration recipes = new IRecipeRegistration();
    public final IRecipeTransferRegistration transfers = new IRecipeTransferRegistration();
    public final IRecipeCatalystRegistration catalysts = new IRecipeCatalystRegistration();
    public final IGuiHandlerRegistration guiHandlers = new IGuiHandlerRegistration();
    public final IJeiRuntime runtime = new IJeiRuntime();

    private JeiHost() {
    }

    /** Starts JEI as it does once the client has joined a world (or at the title screen, with no level). */
    public static JeiHost start() {
        JeiHost jei = new JeiHost();
        List<IModPlugin> plugins = Loader.load(Dist.CLIENT).annotatedClasses(JeiPlugin.class).stream().map(type -> {
            try {
                return (IModPlugin) type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("JEI could not create plugin " + type, e);
            }
        }).toList();
        plugins.forEach(plugin -> plugin.registerItemSubtypes(jei.subtypes));
        plugins.forEach(plugin -> plugin.registerCategories(jei.categories));
        plugins.forEach(plugin -> plugin.registerRecipes(jei.recipes));
        plugins.forEach(plugin -> plugin.registerRecipeTransferHandlers(jei.transfers));
        plugins.forEach(plugin -> plugin.registerRecipeCatalysts(jei.catalysts));
        plugins.forEach(plugin -> plugin.registerGuiHandlers(jei.guiHandlers));
        plugins.forEach(plugin -> plugin.onRuntimeAvailable(jei.runtime));
        return jei;
    }

    /** The ingredient list as shown. */
    public List<ItemStack> ingredientList() {
        return runtime.getIngredientManager().ingredients();
    }

    /** JEI's key of a stack: its item id, plus the subtype data when the item has an interpreter. */
    public String uid(ItemStack stack) {
        ISubtypeInterpreter<ItemStack> interpreter = subtypes.interpreters().get(stack.getItem());
        Object data = interpreter == null ? null : interpreter.getSubtypeData(stack, UidContext.Ingredient);
        return BuiltInRegistries.ITEM.getKey(stack.getItem()) + (data == null ? "" : ":" + data);
    }

    /** One recipe page: the slots its category lays out and the text its draw shows. */
    public record Page(IRecipeLayoutBuilder layout, GuiGraphicsExtractor drawn) {
    }

    @SuppressWarnings("unchecked")
    public <T> Page page(IRecipeType<T> type, T recipe) {
        IRecipeCategory<T> category = (IRecipeCategory<T>) categories.categories().stream()
                .filter(candidate -> candidate.getRecipeType().getUid().equals(type.getUid())).findFirst().orElseThrow();
        Page page = new Page(new IRecipeLayoutBuilder(), new GuiGraphicsExtractor());
        category.setRecipe(page.layout(), recipe, IFocusGroup.EMPTY);
        category.draw(recipe, IRecipeSlotsView.EMPTY, page.drawn(), 0, 0);
        return page;
    }

    /**
     * The "+" button of a recipe page over the open menu: JEI asks the matching transfer handler first (doTransfer false)
     * and moves the recipe when clicked (true); shift asks for the maximum. Null means the transfer works.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Nullable
    public <R> IRecipeTransferError transfer(IRecipeType<R> type, R recipe, boolean click) {
        Minecraft minecraft = Minecraft.getInstance();
        AbstractContainerMenu menu = minecraft.player.containerMenu;
        IRecipeTransferHandler handler = transfers.handlers().stream()
                .filter(entry -> entry.type().getUid().equals(type.getUid()))
                .map(IRecipeTransferRegistration.Entry::handler)
                .filter(candidate -> candidate.getContainerClass().isInstance(menu)
                        && ((IRecipeTransferHandler<?, ?>) candidate).getMenuType().map(menuType -> menuType == menu.getType()).orElse(true))
                .findFirst().orElseThrow(() -> new IllegalStateException("No transfer handler for " + menu));
        return handler.transferRecipe(menu, recipe, IRecipeSlotsView.EMPTY, minecraft.player, minecraft.hasShiftDown(), click);
    }

    /** Drags an ingredient from the list and drops it at a point of the open screen; true when a target there took it. */
    @SuppressWarnings("unchecked")
    public <I> boolean dropGhost(ITypedIngredient<I> ingredient, int x, int y) {
        Screen screen = Minecraft.getInstance().screen;
        IGhostIngredientHandler<Screen> handler = screen == null ? null
                : (IGhostIngredientHandler<Screen>) guiHandlers.ghostHandler(screen.getClass());
        if (handler == null) {
            return false;
        }
        var target = handler.getTargetsTyped(screen, ingredient, true).stream()
                .filter(candidate -> candidate.getArea().contains(x, y)).findFirst();
        target.ifPresent(found -> found.accept(ingredient.ingredient()));
        handler.onComplete();
        return target.isPresent();
    }
}
