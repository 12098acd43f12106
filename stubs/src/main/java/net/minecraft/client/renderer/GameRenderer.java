// Stand-in for Minecraft's GameRenderer (not the game's code): holds the first-person hand renderer.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.entity.ItemRenderer;

public class GameRenderer {
    public final ItemInHandRenderer itemInHandRenderer;

    public GameRenderer(ItemRenderer itemRenderer) {
        this.itemInHandRenderer = new ItemInHandRenderer(itemRenderer);
    }
}
