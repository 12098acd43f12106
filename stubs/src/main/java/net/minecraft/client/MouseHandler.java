// Stand-in for Minecraft's MouseHandler (not the game's code): mouse buttons go through InputEvent.MouseButton, then to the screen.
package net.minecraft.client;

import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    /** Stand-in helper: moves the pointer, in GUI coordinates. */
    public void setPosition(double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }

    /**
     * A button press or release. InputEvent.MouseButton.Pre is posted first; if a mod cancels it,
     * nothing else happens and this returns false. Otherwise an open screen gets the click and
     * this returns true (with no screen open, the caller then does the attack or use).
     */
    public boolean onPress(long window, int button, int action, int modifiers) {
        if (NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, action, modifiers)).isCanceled()) {
            return false;
        }
        if (minecraft.screen != null) {
            if (action == GLFW.GLFW_PRESS) {
                minecraft.screen.mouseClicked(xpos, ypos, button);
            } else {
                minecraft.screen.mouseReleased(xpos, ypos, button);
            }
        }
        NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Post(button, action, modifiers));
        return true;
    }
}
