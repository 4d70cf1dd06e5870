// Stand-in for Minecraft's ClientPacketListener: the client's end of the integrated connection to one server player.
// What the server sends lands in the client level, the local player, its open menu and the screen; the client's
// menu closes go back to the server player.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeMap;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.ValueInput;
import net.neoforged.neoforge.client.event.RecipesReceivedEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.jetbrains.annotations.Nullable;

public class ClientPacketListener implements ClientGamePacketListener {
    /** The game's flags for a block the server changed: neighbours told, shapes as sent. */
    private static final int BLOCK_UPDATE_FLAGS = Block.UPDATE_ALL | Block.UPDATE_KNOWN_SHAPE;

    private final Minecraft minecraft;
    private final ServerPlayer serverPlayer;
    private final ClientLevel level;
    private final LocalPlayer player;
    private final Connection connection = new Connection();

    public ClientPacketListener(Minecraft minecraft, ServerPlayer serverPlayer) {
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
        this.level = new ClientLevel(serverPlayer.level().dimension(), serverPlayer.level().registryAccess());
        this.player = new LocalPlayer(level, this);
        level.addFreshEntity(player);
    }

    public GameProfile getLocalGameProfile() {
        return serverPlayer.getGameProfile();
    }

    public ClientLevel getLevel() {
        return level;
    }

    public LocalPlayer getPlayer() {
        return player;
    }

    /** Joins the payload network and the server player, which sends the recipes, chunks and player state. */
    public void join() {
        PayloadRegistrar.connect(serverPlayer, player);
        serverPlayer.setClient(this);
        serverPlayer.level().broadcastChanges();
    }

    public void leave() {
        serverPlayer.setClient(null);
        PayloadRegistrar.connect(null, null);
    }

    /** The client closed its menu: the server player's menu of that id closes too. */
    public void sendContainerClose(int containerId) {
        if (serverPlayer.containerMenu != null && serverPlayer.containerMenu.containerId == containerId) {
            serverPlayer.doCloseContainer();
        }
    }

    private ValueInput input(CompoundTag tag) {
        return TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), tag.copy());
    }

    @Override
    public void handleChunk(LevelChunk chunk) {
        chunk.getBlockStates().forEach((pos, state) -> level.setBlock(pos, state, Block.UPDATE_KNOWN_SHAPE));
        for (BlockEntity sent : chunk.getBlockEntities().values()) {
            BlockEntity blockEntity = level.getBlockEntity(sent.getBlockPos());
            if (blockEntity != null && blockEntity.getType() == sent.getType()) {
                blockEntity.handleUpdateTag(input(sent.getUpdateTag(serverPlayer.level().registryAccess())));
            }
        }
    }

    @Override
    public void handleBlockUpdate(BlockPos pos, BlockState state) {
        level.setBlock(pos, state, BLOCK_UPDATE_FLAGS);
    }

    @Override
    public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
        BlockEntity blockEntity = level.getBlockEntity(packet.pos());
        if (blockEntity != null && blockEntity.getType() == packet.type()) {
            blockEntity.onDataPacket(connection, input(packet.tag()));
        }
    }

    @Override
    public void handleSetTime(long gameTime) {
        level.setGameTime(gameTime);
    }

    @Override
    public void handlePlayerState(Player source) {
        player.snapTo(source.getX(), source.getY(), source.getZ(), source.getYRot(), source.getXRot());
        Inventory inventory = source.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            player.getInventory().setItem(slot, inventory.getItem(slot).copy());
        }
        player.getInventory().setSelectedSlot(inventory.getSelectedSlot());
        player.removeAllEffects();
        for (MobEffectInstance effect : source.getActiveEffects()) {
            player.addEffect(new MobEffectInstance(effect.getEffect(), effect.getDuration(), effect.getAmplifier(),
                    effect.isAmbient(), effect.isVisible(), effect.showIcon()));
        }
    }

    /** Builds the client menu from the sent data and opens the screen registered for its type (none: nothing opens). */
    @Override
    public void handleOpenScreen(int containerId, MenuType<?> type, Component title, RegistryFriendlyByteBuf data) {
        RegistryFriendlyByteBuf received = new RegistryFriendlyByteBuf(level.registryAccess());
        received.writeBytes(data, data.readerIndex(), data.readableBytes());
        AbstractContainerMenu menu = type.create(containerId, player.getInventory(), received);
        Screen screen = MenuScreens.create(menu, player.getInventory(), title);
        if (screen != null) {
            player.containerMenu = menu;
            minecraft.setScreen(screen);
        }
    }

    private @Nullable AbstractContainerMenu menu(int containerId) {
        AbstractContainerMenu menu = player.containerMenu;
        return menu != null && menu.containerId == containerId ? menu : null;
    }

    @Override
    public void handleContainerSetData(int containerId, int index, int value) {
        AbstractContainerMenu menu = menu(containerId);
        if (menu != null) {
            menu.setData(index, value);
        }
    }

    @Override
    public void handleContainerSetSlot(int containerId, int slot, ItemStack stack) {
        AbstractContainerMenu menu = menu(containerId);
        if (menu != null) {
            menu.getSlot(slot).set(stack);
        }
    }

    @Override
    public void handleSetCarried(int containerId, ItemStack stack) {
        AbstractContainerMenu menu = menu(containerId);
        if (menu != null) {
            menu.setCarried(stack);
        }
    }

    @Override
    public void handleContainerClose(int containerId) {
        // Only a close naming the open menu's id closes anything here; Minecraft's client closes
        // its open menu whatever id the packet carries.
        if (menu(containerId) != null) {
            player.clientSideCloseContainer();
        }
    }

    @Override
    public void handleRecipes(RecipeMap recipes) {
        NeoForge.EVENT_BUS.post(new RecipesReceivedEvent(recipes));
    }
}
