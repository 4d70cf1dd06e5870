// Stand-in for JEI's IRecipeSlotBuilder: records one slot's role, position, stacks and tooltip callbacks.
package mezz.jei.api.gui.builder;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.ingredient.IRecipeSlotRichTooltipCallback;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.recipe.RecipeIngredientRole;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * A class that is its own slot view, whereas JEI's IRecipeSlotBuilder is an interface and
 * callbacks get a separate view of the laid-out slot.
 */
public class IRecipeSlotBuilder implements IRecipeSlotView {
    private final RecipeIngredientRole role;
    private final int x;
    private final int y;
    private final List<ItemStack> stacks = new ArrayList<>();
    private final List<IRecipeSlotRichTooltipCallback> tooltipCallbacks = new ArrayList<>();
    private boolean standardBackground;

    public IRecipeSlotBuilder(RecipeIngredientRole role, int x, int y) {
        this.role = role;
        this.x = x;
        this.y = y;
    }

    public IRecipeSlotBuilder setStandardSlotBackground() {
        standardBackground = true;
        return this;
    }

    public IRecipeSlotBuilder addItemStack(ItemStack stack) {
        stacks.add(stack);
        return this;
    }

    public IRecipeSlotBuilder addRichTooltipCallback(IRecipeSlotRichTooltipCallback callback) {
        tooltipCallbacks.add(callback);
        return this;
    }

    /** The extra tooltip lines the callbacks add for this slot. */
    public List<Component> tooltip() {
        ITooltipBuilder builder = new ITooltipBuilder();
        // Runs the callbacks on each call, where JEI runs them when the slot's tooltip is shown.
        tooltipCallbacks.forEach(callback -> callback.onRichTooltip(this, builder));
        return builder.lines();
    }

    public RecipeIngredientRole role() {
        return role;
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }

    public List<ItemStack> stacks() {
        return stacks;
    }

    public boolean standardBackground() {
        return standardBackground;
    }
}
