// Stand-in for Minecraft's ClientGamePacketListener (not the game's code): the client side of the game protocol.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
