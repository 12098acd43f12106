/*
 * On each server-side login, grants the discover_seigniorage criterion of the mod's root
 * advancement. It then passes the player to EconomyService.syncDiscontinuedDenominations, which
 * runs on every login, not only the first.
 */
package net.gartatro.seigniorage.event;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.gartatro.seigniorage.advancement.ModAdvancements;
import net.gartatro.seigniorage.economy.EconomyService;

@EventBusSubscriber(modid = "seigniorage", bus = EventBusSubscriber.Bus.GAME)
public final class SeigniorageSyncEvents {
    private SeigniorageSyncEvents() {
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server players are handled; the advancement and sync calls need one.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ModAdvancements.award(player, ModAdvancements.ROOT_ADVANCEMENT_ID, "discover_seigniorage");
        EconomyService.syncDiscontinuedDenominations(player);
    }
}
