/*
 * Awards the netherite-safe advancement when a server player breaks a netherite safe block. The
 * block entity must be a CashRegisterBlockEntity whose reserve counts at least one denomination
 * unit. Empty safes, canceled breaks and non-server players give nothing.
 */
package net.gartatro.seigniorage.event;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.gartatro.seigniorage.advancement.MoneyAdvancementTracker;
import net.gartatro.seigniorage.block.ModBlocks;
import net.gartatro.seigniorage.block.entity.CashRegisterBlockEntity;
import net.gartatro.seigniorage.economy.EconomySavedData;

@EventBusSubscriber(modid = "seigniorage", bus = EventBusSubscriber.Bus.GAME)
public final class SafeAdvancementEvents {
    private SafeAdvancementEvents() {
    }

    @SubscribeEvent
    public static void onBreakBlock(BlockEvent.BreakEvent event) {
        // A break already canceled by another handler will not happen, so it earns no award.
        if (event.isCanceled()) {
            return;
        }

        if (!(event.getPlayer() instanceof ServerPlayer player)
                || !event.getState().is(ModBlocks.NETHERITE_SAFE.get())
                || !(event.getLevel().getBlockEntity(event.getPos()) instanceof CashRegisterBlockEntity safe)) {
            return;
        }

        // Makes sure a reserve exists before it is read from the economy saved data.
        safe.ensureReserveExists();
        long totalDenominations = 0L;
        // Adds only positive counts and skips null ones, so counts {3, 0, null} total 3 and an
        // all-zero reserve totals 0.
        for (Long count : safe.reserve(EconomySavedData.get(player.serverLevel())).denominationCounts().values()) {
            if (count != null && count > 0L) {
                totalDenominations += count;
            }
        }
        if (totalDenominations <= 0L) {
            return;
        }

        MoneyAdvancementTracker.awardBreakNetheriteSafe(player);
    }
}
