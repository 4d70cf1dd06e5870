// Stand-in for Minecraft's ServerPlayer: the server side of a player; opens menus (on its joined client too) and keeps the extra menu data sent to the client.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.HashSet;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeMap;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;

import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private int containerCounter;
    private @Nullable RegistryFriendlyByteBuf openMenuData;
    private @Nullable ClientGamePacketListener client;
    /** Chunks already sent whole to the client. */
    final Set<ChunkPos> sentChunks = new HashSet<>();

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

    public @Nullable ClientGamePacketListener client() {
        return client;
    }

    /** Joins (null: leaves) this player's client; it gets the recipes now and the level's chunks at the next broadcast. */
    public void setClient(@Nullable ClientGamePacketListener client) {
        this.client = client;
        sentChunks.clear();
        if (client != null) {
            syncRecipes();
        }
    }

    /** Sends the client the recipes of the types OnDatapackSyncEvent listeners pick. */
    public void syncRecipes() {
        OnDatapackSyncEvent event = NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent());
        if (client != null) {
            client.handleRecipes(RecipeMap.create(server.getRecipeManager().recipeMap().values().stream()
                    .filter(holder -> event.getRecipeTypes().contains(holder.value().getType())).toList()));
        }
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
        if (client != null) {
            // Block changes sent earlier arrive first, so the client menu finds its block entity.
            level().broadcastChanges();
            client.handleOpenScreen(menu.containerId, menu.getType(), provider.getDisplayName(), data);
        }
        containerMenu = menu;
        menu.setSynchronizer(new ContainerSynchronizer() {
            @Override
            public void sendDataChange(AbstractContainerMenu changed, int index, int value) {
                if (client != null) {
                    // The data packet carries each value as a short, so only the low 16 bits arrive, sign-extended.
                    client.handleContainerSetData(changed.containerId, index, (short) value);
                }
            }

            @Override
            public void sendSlotChange(AbstractContainerMenu changed, int slot, ItemStack stack) {
                if (client != null) {
                    client.handleContainerSetSlot(changed.containerId, slot, stack);
                }
            }

            @Override
            public void sendCarriedChange(AbstractContainerMenu changed, ItemStack stack) {
                if (client != null) {
                    client.handleSetCarried(changed.containerId, stack);
                }
            }
        });
        return OptionalInt.of(containerCounter);
    }

    public @Nullable RegistryFriendlyByteBuf getOpenMenuData() {
        return openMenuData;
    }

    /** Closes the open menu here and on the client. */
    @Override
    public void closeContainer() {
        if (client != null && containerMenu != null) {
            client.handleContainerClose(containerMenu.containerId);
        }
        doCloseContainer();
    }

    /** Closes the open menu on the server only (the client closed it). */
    public void doCloseContainer() {
        if (containerMenu != null) {
            containerMenu.removed(this);
        }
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
