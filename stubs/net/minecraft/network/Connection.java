// Stand-in for Minecraft's Connection: the network link a packet came through (in-memory here).
package net.minecraft.network;

public class Connection {
}
