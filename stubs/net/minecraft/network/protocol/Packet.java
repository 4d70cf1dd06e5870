// Stand-in for Minecraft's Packet: a message for a kind of packet listener.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
