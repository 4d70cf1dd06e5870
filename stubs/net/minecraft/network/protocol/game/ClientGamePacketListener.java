// Stand-in for Minecraft's ClientGamePacketListener: the client's receiver of what the server sends one player's client.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.PacketListener;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeMap;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public interface ClientGamePacketListener extends PacketListener {
    /** A whole chunk: its block states and each block entity's update tag. */
    void handleChunk(LevelChunk chunk);

    void handleBlockUpdate(BlockPos pos, BlockState state);

    void handleBlockEntityData(ClientboundBlockEntityDataPacket packet);

    void handleSetTime(long gameTime);

    /** The player's own state: position, inventory and effects. */
    void handlePlayerState(Player player);

    void handleOpenScreen(int containerId, MenuType<?> type, Component title, RegistryFriendlyByteBuf data);

    void handleContainerSetData(int containerId, int index, int value);

    void handleContainerSetSlot(int containerId, int slot, ItemStack stack);

    void handleSetCarried(int containerId, ItemStack stack);

    void handleContainerClose(int containerId);

    void handleRecipes(RecipeMap recipes);
}
