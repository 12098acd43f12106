// Stand-in for Minecraft's VertexConsumer (not the game's code): takes vertices and draws nothing.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    /** A consumer that drops every vertex. */
    VertexConsumer NONE = new VertexConsumer() {
    };
}
