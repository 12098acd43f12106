/*
 * Registers all of the mod's custom network payloads when NeoForge fires
 * RegisterPayloadHandlersEvent on the mod bus. Seventeen are client-to-server requests for the
 * currency desk, the cash register, thrown bills and vouchers. Six are server-to-client messages
 * that sync register data or start animations. Each registration binds a payload's TYPE id to its
 * STREAM_CODEC, which turns the payload into bytes and back. It also binds the handler method that
 * runs when that payload arrives. A payload whose type is not registered here can be neither sent
 * nor received.
 */
package net.gartatro.seigniorage.network;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * The MOD bus subscription lets NeoForge find the static register method and call it during mod
 * loading, with no manual listener registration.
 */
@EventBusSubscriber(modid = "seigniorage", bus = EventBusSubscriber.Bus.MOD)
public final class ModMessages {
	/**
	 * Only holds a static event listener, so it is never instantiated.
	 */
	private ModMessages() {
	}

	@SubscribeEvent
	public static void register(RegisterPayloadHandlersEvent event) {
		// The string "1" is the network version of this registrar, shared by every payload below;
		// when a payload's byte layout changes, this version should change with it.
		PayloadRegistrar registrar = event.registrar("1");

		// Each playToServer payload is written by the client and decoded on the server with the
		// same codec, so field order must match on both sides. Its handler then receives whatever
		// values the client put in.
		registrar.playToServer(
				CreateCurrencyDeskPayload.TYPE,
				CreateCurrencyDeskPayload.STREAM_CODEC,
				ServerCurrencyDeskPayloadHandler::handleCreateCurrency
		);
		registrar.playToServer(
				CreateDenominationDeskPayload.TYPE,
				CreateDenominationDeskPayload.STREAM_CODEC,
				ServerCurrencyDeskPayloadHandler::handleCreateDenomination
		);
		registrar.playToServer(
				CreateIssuanceOrdersDeskPayload.TYPE,
				CreateIssuanceOrdersDeskPayload.STREAM_CODEC,
				ServerCurrencyDeskPayloadHandler::handleCreateIssuanceOrders
		);
		registrar.playToServer(
				ManageDenominationDeskPayload.TYPE,
				ManageDenominationDeskPayload.STREAM_CODEC,
				ServerCurrencyDeskPayloadHandler::handleManageDenomination
		);

		// The thrown-bill payload goes to the currency desk handler class, not the cash register
		// one.
		registrar.playToServer(
				ThrowChargedBillPayload.TYPE,
				ThrowChargedBillPayload.STREAM_CODEC,
				ServerCurrencyDeskPayloadHandler::handleThrowChargedBill
		);
		// From here to the voucher entry, every payload goes to ServerCashRegisterPayloadHandler,
		// one handler method per register action.
		registrar.playToServer(
				ToggleCashRegisterLockPayload.TYPE,
				ToggleCashRegisterLockPayload.STREAM_CODEC,
				ServerCashRegisterPayloadHandler::handleToggleLock
		);
		registrar.playToServer(
				MoveCashRegisterMoneyPayload.TYPE,
				MoveCashRegisterMoneyPayload.STREAM_CODEC,
				ServerCashRegisterPayloadHandler::handleMoveMoney
		);

		registrar.playToServer(
				ConfirmCashRegisterMovesPayload.TYPE,
				ConfirmCashRegisterMovesPayload.STREAM_CODEC,
				ServerCashRegisterPayloadHandler::handleConfirmMoves
		);
		registrar.playToServer(
				MoveCashRegisterAllPayload.TYPE,
				MoveCashRegisterAllPayload.STREAM_CODEC,
				ServerCashRegisterPayloadHandler::handleMoveAll
		);
		// These two option requests each have a SyncCashRegister…OptionsPayload counterpart in the
		// playToClient group below.
		registrar.playToServer(
				RequestCashRegisterWithdrawOptionsPayload.TYPE,
				RequestCashRegisterWithdrawOptionsPayload.STREAM_CODEC,
				ServerCashRegisterPayloadHandler::handleRequestWithdrawOptions
		);
		registrar.playToServer(
				RequestCashRegisterPaymentOptionsPayload.TYPE,
				RequestCashRegisterPaymentOptionsPayload.STREAM_CODEC,
				ServerCashRegisterPayloadHandler::handleRequestPaymentOptions
		);
		registrar.playToServer(
				SubmitCashRegisterPaymentOfferPayload.TYPE,
				SubmitCashRegisterPaymentOfferPayload.STREAM_CODEC,
				ServerCashRegisterPayloadHandler::handleSubmitPaymentOffer
		);
		registrar.playToServer(
				AcceptCashRegisterPaymentOfferPayload.TYPE,
				AcceptCashRegisterPaymentOfferPayload.STREAM_CODEC,
				ServerCashRegisterPayloadHandler::handleAcceptPaymentOffer
		);
		registrar.playToServer(
				ExecuteCashRegisterPaymentPayload.TYPE,
				ExecuteCashRegisterPaymentPayload.STREAM_CODEC,
				ServerCashRegisterPayloadHandler::handleExecutePayment
		);
		registrar.playToServer(
				ClearCashRegisterPaymentPayload.TYPE,
				ClearCashRegisterPaymentPayload.STREAM_CODEC,
				ServerCashRegisterPayloadHandler::handleClearPayment
		);
		registrar.playToServer(
				MarkCashRegisterPaymentPaidPayload.TYPE,
				MarkCashRegisterPaymentPaidPayload.STREAM_CODEC,
				ServerCashRegisterPayloadHandler::handleManualMarkPaymentPaid
		);
		registrar.playToServer(
				CreateVoucherPayload.TYPE,
				CreateVoucherPayload.STREAM_CODEC,
				ServerVoucherPayloadHandler::handleCreateVoucher
		);
		// The playToClient payloads travel the other way: the server encodes them and the client
		// decodes and handles them.
		registrar.playToClient(
				SyncDiscontinuedDenominationsPayload.TYPE,
				SyncDiscontinuedDenominationsPayload.STREAM_CODEC,
				ClientMoneyStatePayloadHandler::handleSyncDiscontinuedDenominations
		);
		registrar.playToClient(
				SyncCashRegisterReservePayload.TYPE,
				SyncCashRegisterReservePayload.STREAM_CODEC,
				ClientCashRegisterPayloadHandler::handleSyncReserve
		);
		registrar.playToClient(
				SyncCashRegisterWithdrawOptionsPayload.TYPE,
				SyncCashRegisterWithdrawOptionsPayload.STREAM_CODEC,
				ClientCashRegisterPayloadHandler::handleSyncWithdrawOptions
		);
		registrar.playToClient(
				SyncCashRegisterPaymentOptionsPayload.TYPE,
				SyncCashRegisterPaymentOptionsPayload.STREAM_CODEC,
				ClientCashRegisterPayloadHandler::handleSyncPaymentOptions
		);
		// The two animation payloads have handlers that reach their client classes by reflection.
		registrar.playToClient(
				PlayBillRainSwipePayload.TYPE,
				PlayBillRainSwipePayload.STREAM_CODEC,
				PlayBillRainSwipePayloadHandler::handle
		);
		registrar.playToClient(
				PlayCoinRevealPayload.TYPE,
				PlayCoinRevealPayload.STREAM_CODEC,
				PlayCoinRevealPayloadHandler::handle
		);
	}
}
