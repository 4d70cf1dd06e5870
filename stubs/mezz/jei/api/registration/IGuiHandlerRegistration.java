// Stand-in for JEI's IGuiHandlerRegistration: records ghost-ingredient handlers per screen class.
package mezz.jei.api.registration;

import java.util.LinkedHashMap;
import java.util.Map;

import mezz.jei.api.gui.handlers.IGhostIngredientHandler;

import net.minecraft.client.gui.screens.Screen;

public class IGuiHandlerRegistration {
    private final Map<Class<?>, IGhostIngredientHandler<?>> ghostHandlers = new LinkedHashMap<>();

    public <T extends Screen> void addGhostIngredientHandler(Class<T> screenClass, IGhostIngredientHandler<T> handler) {
        ghostHandlers.put(screenClass, handler);
    }

    @SuppressWarnings("unchecked")
    public <T extends Screen> IGhostIngredientHandler<T> ghostHandler(Class<T> screenClass) {
        // Not in JEI's API: looks up the handler by exact screen class only.
        return (IGhostIngredientHandler<T>) ghostHandlers.get(screenClass);
    }
}
