// Stand-in for EMI itself: finds the loaded mods' @EmiEntrypoint classes, lets them register and acts on the open screen as EMI's GUI does.
package dev.emi.emi.host;

import dev.emi.emi.api.EmiDragDropHandler;
import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.handler.EmiCraftContext;
import dev.emi.emi.api.recipe.handler.EmiRecipeHandler;
import dev.emi.emi.api.stack.Comparison;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.Bounds;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Loader;

import org.jetbrains.annotations.Nullable;

public final class EmiHost {
    public final EmiRegistry registry = new EmiRegistry();

    private EmiHost() {
    }

    /** Starts EMI as it does when the client has joined a world (or with no level). */
    public static EmiHost start() {
        EmiHost emi = new EmiHost();
        for (Class<?> type : Loader.load(Dist.CLIENT).annotatedClasses(EmiEntrypoint.class)) {
            try {
                ((EmiPlugin) type.getDeclaredConstructor().newInstance()).register(emi.registry);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("EMI could not create plugin " + type, e);
            }
        }
        return emi;
    }

    /** The index: one stack per registered item, less the removed ones. */
    public List<ItemStack> index() {
        return BuiltInRegistries.ITEM.stream().map(ItemStack::new)
                .filter(stack -> !stack.isEmpty() && !registry.isRemoved(EmiStack.of(stack))).toList();
    }

    /** Whether EMI shows two stacks as one: same item, then the item's default comparison (else same components). */
    public boolean sameStack(ItemStack first, ItemStack second) {
        Comparison comparison = registry.defaultComparisons().get(first.getItem());
        return first.getItem() == second.getItem() && (comparison == null
                ? ItemStack.isSameItemSameComponents(first, second) : comparison.compare(EmiStack.of(first), EmiStack.of(second)));
    }

    /** The widgets of a recipe page. */
    public WidgetHolder widgets(EmiRecipe recipe) {
        WidgetHolder widgets = new WidgetHolder();
        recipe.addWidgets(widgets);
        return widgets;
    }

    /** The fill button of a recipe over the open menu: what it shows (its tooltip), and, when clicked, whether it crafted. */
    public record Fill(boolean shown, boolean enabled, List<ClientTooltipComponent> tooltip, boolean crafted) {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Fill fill(EmiRecipe recipe, int amount, boolean click) {
        AbstractContainerScreen screen = (AbstractContainerScreen) Minecraft.getInstance().screen;
        AbstractContainerMenu menu = screen.getMenu();
        EmiRecipeHandler handler = registry.recipeHandler(menu.getType());
        if (handler == null || !handler.supportsRecipe(recipe)) {
            return new Fill(false, false, List.of(), false);
        }
        EmiCraftContext context = new EmiCraftContext(screen, handler.getInventory(screen), amount);
        boolean enabled = handler.canCraft(recipe, context);
        return new Fill(enabled || handler.alwaysDisplaySupport(recipe), enabled, handler.getTooltip(recipe, context),
                click && enabled && handler.craft(recipe, context));
    }

    /** The area of the open screen EMI keeps its panels out of, if the screen's class has a provider. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Nullable
    public Bounds exclusion() {
        Screen screen = Minecraft.getInstance().screen;
        Function provider = screen == null ? null : registry.screenBounds((Class) screen.getClass());
        return provider == null ? null : (Bounds) provider.apply(screen);
    }

    /** Drags a stack from the index and drops it at a point of the open screen; true when the screen's handler took it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean drop(ItemStack stack, int x, int y) {
        Screen screen = Minecraft.getInstance().screen;
        EmiDragDropHandler handler = screen == null ? null : registry.dragDropHandler((Class) screen.getClass());
        return handler != null && handler.dropStack(screen, EmiStack.of(stack), x, y);
    }
}
