// Stand-in for Minecraft's Packet (not the game's code): a message for a packet listener.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
