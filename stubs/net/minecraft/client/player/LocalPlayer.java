// Stand-in for Minecraft's LocalPlayer: the player this client controls, living in the client level; closing its
// menu tells the server.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;

    public LocalPlayer(ClientLevel level, ClientPacketListener connection) {
        super(level, connection.getLocalGameProfile());
        this.connection = connection;
    }

    @Override
    public void closeContainer() {
        if (containerMenu != null) {
            connection.sendContainerClose(containerMenu.containerId);
        }
        clientSideCloseContainer();
    }

    /** Closes the menu and its screen here only (the server closed it, or was told). */
    public void clientSideCloseContainer() {
        super.closeContainer();
        Minecraft.getInstance().setScreen(null);
    }
}
