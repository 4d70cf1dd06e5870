// Stand-in for Minecraft's ServerPlayer: the server side of a player; opens menus and keeps the extra menu data sent to the client.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.OptionalInt;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private int containerCounter;
    private @Nullable RegistryFriendlyByteBuf openMenuData;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return openMenu(provider, buf -> { });
    }

    /**
     * Builds the server menu from the provider and writes the extra data for the client menu into a fresh
     * buffer, kept readable through {@link #getOpenMenuData()}.
     */
    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != null) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf(registryAccess());
        extraDataWriter.accept(data);
        openMenuData = data;
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    public @Nullable RegistryFriendlyByteBuf getOpenMenuData() {
        return openMenuData;
    }

    @Override
    public void closeContainer() {
        super.closeContainer();
        openMenuData = null;
    }

    /** Ticks the player and pushes the open menu's changes, closing it once it is no longer valid. */
    @Override
    public void tick() {
        super.tick();
        if (containerMenu != null) {
            if (containerMenu.stillValid(this)) {
                containerMenu.broadcastChanges();
            } else {
                closeContainer();
            }
        }
    }
}
