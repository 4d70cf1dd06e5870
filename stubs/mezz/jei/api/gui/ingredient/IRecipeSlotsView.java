// Stand-in for JEI's IRecipeSlotsView: the laid-out slots of a recipe, as passed to draw.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
    IRecipeSlotsView EMPTY = new IRecipeSlotsView() {};
}
