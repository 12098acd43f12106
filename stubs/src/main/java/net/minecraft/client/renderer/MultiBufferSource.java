// Stand-in for Minecraft's MultiBufferSource (not the game's code): hands out vertex consumers that draw nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /** A buffer source whose consumers drop every vertex. */
    class BufferSource implements MultiBufferSource {
        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return VertexConsumer.NONE;
        }

        public void endBatch() {
        }

        public void endBatch(RenderType renderType) {
        }
    }
}
