/*
 * Server-side handlers for currency-desk requests and for throwing a charged bill. Each handler
 * defers its work to the main server thread through the payload context and ignores senders that
 * are not a ServerPlayer. The four desk handlers share one shape: they pass the payload fields to
 * an EconomyService operation, echo the result message into the player's chat, then reopen the
 * desk menu. On failure the menu gets the message text, on success null, along with a tab index
 * chosen from the affected currency. Currency and denomination creation can also grant
 * advancements, while the bill handler broadcasts an animation payload once a throw succeeds.
 */
package net.gartatro.seigniorage.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.gartatro.seigniorage.advancement.ModAdvancements;
import net.gartatro.seigniorage.economy.EconomySavedData;
import net.gartatro.seigniorage.economy.EconomyService;
import net.gartatro.seigniorage.item.BillItem;
import net.gartatro.seigniorage.menu.CurrencyDeskMenu;

public final class ServerCurrencyDeskPayloadHandler {
    /**
     * Advancement ids passed to ModAdvancements.award together with a criterion name; the first
     * follows any successful currency creation, the second a currency reaching five or more
     * denominations.
     */
    private static final ResourceLocation EARLY_INVESTORS_ONLY_ADVANCEMENT_ID = ResourceLocation.fromNamespaceAndPath("seigniorage", "currency/early_investors_only");
    private static final ResourceLocation OPTIONS_OPTIONS_ADVANCEMENT_ID = ResourceLocation.fromNamespaceAndPath("seigniorage", "currency/options_options");

    private ServerCurrencyDeskPayloadHandler() {
    }

    public static void handleCreateCurrency(CreateCurrencyDeskPayload payload, IPayloadContext context) {
        // enqueueWork runs the lambda on the main server thread instead of the network thread, so
        // economy data and menus are touched in game-thread order.
        context.enqueueWork(() -> {
            // Economy actions and menus need a ServerPlayer; any other sender is dropped without a
            // message.
            if (!(context.player() instanceof ServerPlayer serverPlayer)) {
                return;
            }

            EconomyService.Result result = EconomyService.createCurrency(
                    serverPlayer,
                    payload.currencyName(),
                    payload.currencyCode(),
                    payload.unitName(),
                    payload.bitmap16()
            );

            if (result.success()) {
                ModAdvancements.award(serverPlayer, EARLY_INVESTORS_ONLY_ADVANCEMENT_ID, "create_currency");
            }

            serverPlayer.sendSystemMessage(result.message());
            // A success reopens the desk with no error and tab -1; a failure carries the message
            // text and the index from createTabIndexFor, so the player lands back on the creation
            // form.
            CurrencyDeskMenu.openFor(
                    serverPlayer,
                    result.success() ? null : result.message().getString(),
                    result.success() ? -1 : CurrencyDeskMenu.createTabIndexFor(serverPlayer)
            );
        });
    }

    public static void handleCreateDenomination(CreateDenominationDeskPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer serverPlayer)) {
                return;
            }

            EconomyService.Result result = EconomyService.createDenomination(
                    serverPlayer,
                    payload.currencyId(),
                    payload.denominationName(),
                    payload.scaledValue(),
                    payload.kind(),
                    payload.templateId(),
                    payload.baseHue(),
                    payload.baseSaturation(),
                    payload.baseBrightness(),
                    payload.finish()
            );

            // The count is read from saved data after the service call, so it already includes the
            // new denomination; creating the fifth one gives 5 and awards the advancement, and
            // every later creation calls award again.
            if (result.success() && result.currency() != null) {
                int denominationCount = EconomySavedData.get(serverPlayer.serverLevel()).denominationsForCurrency(result.currency().id()).size();
                if (denominationCount >= 5) {
                    ModAdvancements.award(serverPlayer, OPTIONS_OPTIONS_ADVANCEMENT_ID, "design_five_denominations");
                }
            }

            serverPlayer.sendSystemMessage(result.message());
            // When the service returns no currency, the id the client sent is used instead, so the
            // desk still reopens on that currency's tab.
            int preferredTab = result.currency() == null
                    ? CurrencyDeskMenu.tabIndexForCurrency(serverPlayer, payload.currencyId())
                    : CurrencyDeskMenu.tabIndexForCurrency(serverPlayer, result.currency().id());
            CurrencyDeskMenu.openFor(
                    serverPlayer,
                    result.success() ? null : result.message().getString(),
                    preferredTab
            );
        });
    }

    public static void handleCreateIssuanceOrders(CreateIssuanceOrdersDeskPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer serverPlayer)) {
                return;
            }

            // Each client entry becomes an IssuanceRequest of denomination id and amount, in the
            // same order; copies is passed through unchanged.
            EconomyService.Result result = EconomyService.createIssuanceOrders(
                    serverPlayer,
                    payload.currencyId(),
                    payload.copies(),
                    payload.entries().stream()
                            .map(entry -> new EconomyService.IssuanceRequest(entry.denominationId(), entry.amount()))
                            .toList()
            );

            serverPlayer.sendSystemMessage(result.message());
            int preferredTab = result.currency() == null
                    ? CurrencyDeskMenu.tabIndexForCurrency(serverPlayer, payload.currencyId())
                    : CurrencyDeskMenu.tabIndexForCurrency(serverPlayer, result.currency().id());
            CurrencyDeskMenu.openFor(
                    serverPlayer,
                    result.success() ? null : result.message().getString(),
                    preferredTab
            );
        });
    }

    public static void handleManageDenomination(ManageDenominationDeskPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer serverPlayer)) {
                return;
            }

            EconomyService.Result result = EconomyService.removeOrDiscontinueDenomination(
                    serverPlayer,
                    payload.denominationId()
            );

            serverPlayer.sendSystemMessage(result.message());
            // There is no payload currency id to fall back on here, so a result without a currency
            // reopens the desk at tab -1.
            int preferredTab = result.currency() == null ? -1 : CurrencyDeskMenu.tabIndexForCurrency(serverPlayer, result.currency().id());
            CurrencyDeskMenu.openFor(
                    serverPlayer,
                    result.success() ? null : result.message().getString(),
                    preferredTab
            );
        });
    }

    public static void handleThrowChargedBill(ThrowChargedBillPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer serverPlayer)) {
                return;
            }

            // tryThrowWhileUsing decides whether a throw happened; on false nothing is broadcast.
            if (!BillItem.tryThrowWhileUsing(serverPlayer)) {
                return;
            }

            // The sync payload carries only the thrower's entity id and goes to every player in
            // the thrower's level, the thrower included, but to no one in other levels.
            PlayBillRainSwipePayload sync = new PlayBillRainSwipePayload(serverPlayer.getId());
            for (ServerPlayer targetPlayer : serverPlayer.serverLevel().players()) {
                PacketDistributor.sendToPlayer(targetPlayer, sync);
            }
        });
    }
}
