// Stand-in for NeoForge's RegisterMenuScreensEvent: pairs menu types with the screens the client opens for them, keeping the types paired.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterMenuScreensEvent extends Event implements IModBusEvent {
    private final List<MenuType<?>> menuTypes = new ArrayList<>();

    public <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(
            MenuType<? extends M> menuType, ScreenFactory<M, U> factory) {
        MenuScreens.<M, U>register(menuType, factory::create);
        menuTypes.add(menuType);
    }

    public List<MenuType<?>> getMenuTypes() {
        return Collections.unmodifiableList(menuTypes);
    }

    /** Takes the mod's lambdas: javac cannot infer a lambda's type against an intersection-bounded interface parameter. */
    @FunctionalInterface
    public interface ScreenFactory<M extends AbstractContainerMenu, U extends Screen> {
        U create(M menu, Inventory inventory, Component title);
    }
}
