package net.gartatro.seigniorage.advancement;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.gartatro.seigniorage.Seigniorage;

/**
 * Mod-specific helpers around Minecraft's normal advancement API.
 *
 * <p>Custom advancements are still resource-driven. Gameplay code calls {@link #award(Player, ResourceLocation, String)}
 * when a relevant event happens. The advancement resource controls which criterion completes it,
 * so adding or editing advancement content mostly happens in JSON.
 */
public final class ModAdvancements {
	/**
	 * Root advancement ID for the tab.
	 */
	public static final ResourceLocation ROOT_ADVANCEMENT_ID =
			ResourceLocation.fromNamespaceAndPath(Seigniorage.MOD_ID, "currency/root");

	/**
	 * Must match the criterion name declared in the root advancement resource, or the root is
	 * never completed.
	 */
	private static final String ROOT_CRITERION = "discover_seigniorage";

	private ModAdvancements() {
	}

	/**
	 * Grants a custom advancement to a player when the player is a server-side player.
	 */
	public static void award(Player player, ResourceLocation advancementId, String criterion) {
		// Client-side players are ignored silently, so callers need no side check.
		if (player instanceof ServerPlayer serverPlayer) {
			award(serverPlayer, advancementId, criterion);
		}
	}

	/**
	 * Grants a custom advancement to a server player.
	 *
	 * <p>The root advancement is awarded automatically before any child advancement so children can
	 * appear under the mod's advancement tab instead of producing a root-less advancement tree.
	 */
	public static void award(ServerPlayer player, ResourceLocation advancementId, String criterion) {
		// The root is granted even if the requested advancement id turns out to be missing.
		awardRoot(player);

		AdvancementHolder advancement = player.server.getAdvancements().get(advancementId);
		// An id with no loaded advancement resource is skipped without error.
		if (advancement == null) {
			return;
		}

		player.getAdvancements().award(advancement, criterion);
	}

	private static void awardRoot(ServerPlayer player) {
		AdvancementHolder rootAdvancement = player.server.getAdvancements().get(ROOT_ADVANCEMENT_ID);
		if (rootAdvancement == null) {
			return;
		}

		player.getAdvancements().award(rootAdvancement, ROOT_CRITERION);
	}
}
