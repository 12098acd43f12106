/*
 * Handles the bill rain swipe message. enqueueWork defers the work to the main thread rather than
 * the network thread. On the client dist, it calls the static
 * ClientBillRainEvents.startSwipeAnimation(int) by reflection, so this class holds no direct
 * reference to the client class.
 */
package net.gartatro.seigniorage.network;

import java.lang.reflect.Method;

import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class PlayBillRainSwipePayloadHandler {
	private PlayBillRainSwipePayloadHandler() {
	}

	public static void handle(PlayBillRainSwipePayload payload, IPayloadContext context) {
		context.enqueueWork(() -> {
			// On a dedicated server the client class is not loaded, so the work ends here.
			if (!FMLEnvironment.dist.isClient()) {
				return;
			}

			try {
				// The class and method are found by string name. A rename or signature change
				// compiles fine and fails only when a packet arrives.
				Class<?> clientEventsClass = Class.forName("net.gartatro.seigniorage.client.ClientBillRainEvents");
				Method startSwipeAnimation = clientEventsClass.getMethod("startSwipeAnimation", int.class);
				startSwipeAnimation.invoke(null, payload.playerId());
			} catch (ReflectiveOperationException exception) {
				// Any lookup or invoke failure is rethrown unchecked, including
				// InvocationTargetException, which wraps an exception thrown by the animation
				// method.
				throw new RuntimeException("Failed to start the bill rain swipe animation on the client.", exception);
			}
		});
	}
}
