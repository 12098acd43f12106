// Stand-in for Minecraft's Window (not the game's code): a fixed-size window with no display.
package com.mojang.blaze3d.platform;

public final class Window {
    private final int guiScaledWidth;
    private final int guiScaledHeight;

    public Window(int guiScaledWidth, int guiScaledHeight) {
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
    }

    public long getWindow() {
        return 0L;
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }

    public int getWidth() {
        return guiScaledWidth * 2;
    }

    public int getHeight() {
        return guiScaledHeight * 2;
    }

    public double getGuiScale() {
        return 2.0;
    }
}
