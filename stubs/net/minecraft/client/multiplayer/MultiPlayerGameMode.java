// Stand-in for Minecraft's MultiPlayerGameMode: the client's use of blocks and actions on open menus.
// With the integrated server in the same JVM, uses and button and slot clicks reach the server player
// directly (as the packets would), then the menu's changes are broadcast.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    private final ServerPlayer serverPlayer;

    /** serverPlayer: the integrated server's player this client plays as. */
    public MultiPlayerGameMode(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    /** A right click on a block: the server player uses what it holds in that hand on it. */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        return serverPlayer.gameMode.useItemOn(serverPlayer, serverPlayer.level(), serverPlayer.getItemInHand(hand), hand, hit);
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        AbstractContainerMenu menu = serverPlayer.containerMenu;
        if (menu != null && menu.containerId == containerId && menu.stillValid(serverPlayer)
                && menu.clickMenuButton(serverPlayer, buttonId)) {
            menu.broadcastChanges();
        }
    }

    /** The client predicts the click on its own menu; the server applies it to its menu. */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ContainerInput input, Player player) {
        AbstractContainerMenu clientMenu = player.containerMenu;
        if (clientMenu == null || clientMenu.containerId != containerId) {
            return;
        }
        clientMenu.clicked(slotId, button, input, player);
        AbstractContainerMenu serverMenu = serverPlayer.containerMenu;
        if (serverMenu != null && serverMenu.containerId == containerId && serverMenu.stillValid(serverPlayer)) {
            serverMenu.clicked(slotId, button, input, serverPlayer);
            serverMenu.broadcastChanges();
        }
    }
}
