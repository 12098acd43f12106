/*
 * Handles the coin reveal message on the main thread through enqueueWork. On the client dist, it
 * looks up ClientCoinFlipEvents.startRevealAnimation by reflection and passes along the four
 * payload fields. The server side does nothing.
 */
package net.gartatro.seigniorage.network;

import java.lang.reflect.Method;

import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class PlayCoinRevealPayloadHandler {
	private PlayCoinRevealPayloadHandler() {
	}

	public static void handle(PlayCoinRevealPayload payload, IPayloadContext context) {
		context.enqueueWork(() -> {
			if (!FMLEnvironment.dist.isClient()) {
				return;
			}

			try {
				Class<?> clientEventsClass = Class.forName("net.gartatro.seigniorage.client.ClientCoinFlipEvents");
				// getMethod needs the exact parameter types (int, ItemStack, boolean, boolean). If
				// the target uses boxed types or another order, the lookup throws
				// NoSuchMethodException.
				Method startRevealAnimation = clientEventsClass.getMethod(
					"startRevealAnimation",
					int.class,
					ItemStack.class,
					boolean.class,
					boolean.class
				);
				// The null receiver works only because the target is static. invoke unboxes the
				// int and boolean arguments to match the primitive parameters.
				startRevealAnimation.invoke(
					null,
					payload.playerId(),
					payload.coinStack(),
					payload.mintedSide(),
					payload.usedMainHand()
				);
			} catch (ReflectiveOperationException exception) {
				// Lookup and invocation failures become an unchecked exception thrown from the
				// queued task.
				throw new RuntimeException("Failed to start the coin reveal animation on the client.", exception);
			}
		});
	}
}
