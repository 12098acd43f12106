/*
 * Intercepts a left-button press in play. When BillItem.canMakeItRain accepts the local player,
 * the click is swallowed, a swipe animation starts locally at once, and the server is asked to
 * throw a charged bill.
 */
package net.gartatro.seigniorage.client;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.gartatro.seigniorage.item.BillItem;
import net.gartatro.seigniorage.network.ThrowChargedBillPayload;
import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "seigniorage", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class ClientGameEvents {
    private ClientGameEvents() {
    }

    @SubscribeEvent
    public static void onMouseButtonPre(InputEvent.MouseButton.Pre event) {
        Minecraft minecraft = Minecraft.getInstance();
        // With no player the client is not in a world, and an open screen means the click belongs
        // to the interface.
        if (minecraft.player == null || minecraft.screen != null) {
            return;
        }

        // Only the initial press counts; release and repeat actions pass through untouched.
        if (event.getButton() != GLFW.GLFW_MOUSE_BUTTON_LEFT || event.getAction() != GLFW.GLFW_PRESS) {
            return;
        }

        if (!BillItem.canMakeItRain(minecraft.player)) {
            return;
        }

        // Cancelling the Pre event keeps the normal left-click handling from also acting on this
        // press.
        event.setCanceled(true);
        ClientBillRainEvents.startSwipeAnimation(minecraft.player.getId());
        // The payload carries no fields, so the server works out the throw from its own view of
        // the player.
        PacketDistributor.sendToServer(new ThrowChargedBillPayload());
    }
}
