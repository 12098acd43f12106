/*
 * Registers the block item-handler capability for currency issuance machine block entities. Each
 * lookup builds a new CurrencyIssuanceMachineItemHandler from the block entity and the queried
 * side, so the handler can answer differently per side.
 */
package net.gartatro.seigniorage.event;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.gartatro.seigniorage.block.entity.CurrencyIssuanceMachineItemHandler;
import net.gartatro.seigniorage.registry.ModBlockEntities;

@EventBusSubscriber(modid = "seigniorage", bus = EventBusSubscriber.Bus.MOD)
public final class SeigniorageCapabilityEvents {
    private SeigniorageCapabilityEvents() {
    }

    @SubscribeEvent
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The side argument is passed through unchanged and may be null for a lookup without a
        // side.
        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK,
                ModBlockEntities.CURRENCY_ISSUANCE_MACHINE.get(),
                (blockEntity, side) -> new CurrencyIssuanceMachineItemHandler(blockEntity, side)
        );
    }
}
