// Stand-in for JEI's IRecipeSlotView: one laid-out slot, as passed to tooltip callbacks.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotView {
}
