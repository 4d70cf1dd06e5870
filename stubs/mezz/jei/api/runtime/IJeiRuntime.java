// Stand-in for JEI's IJeiRuntime: the running JEI handed to plugins once ready.
package mezz.jei.api.runtime;

public class IJeiRuntime {
    private final IIngredientManager ingredientManager = new IIngredientManager();

    public IIngredientManager getIngredientManager() {
        return ingredientManager;
    }
}
