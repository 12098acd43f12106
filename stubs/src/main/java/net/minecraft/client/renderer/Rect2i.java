// Stand-in for Minecraft's Rect2i (not the game's code): an integer rectangle.
package net.minecraft.client.renderer;

/**
 * Unlike Minecraft's, this stub has no contains, intersect or setters.
 */
public class Rect2i {
    private int xPos;
    private int yPos;
    private int width;
    private int height;

    public Rect2i(int x, int y, int width, int height) {
        this.xPos = x;
        this.yPos = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return xPos;
    }

    public int getY() {
        return yPos;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "Rect2i[" + xPos + ", " + yPos + ", " + width + "x" + height + "]";
    }
}
