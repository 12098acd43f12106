/*
 * Keeps the per-block state of a money container: a reserve id that keys denomination counts
 * stored in EconomySavedData, an owner lock, a payment request taken from a voucher with at most
 * one payer offer, and the timing of the safe door animation. Every mutator ends in syncState,
 * which marks the entity dirty, refreshes or removes a floating armor-stand label showing the
 * payment line, and sends a block update so clients load the same NBT that saveAdditional writes
 * and loadAdditional reads. serverTick closes queued safe doors once nobody views the menu, and it
 * clears the "Paid!" label when its timer runs out. Reserve contents are pushed to players whose
 * open CashRegisterMenu points at this position, and when the block goes they are either dropped
 * as item stacks or deleted.
 */
package net.gartatro.seigniorage.block.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import net.gartatro.seigniorage.block.ModBlocks;
import net.gartatro.seigniorage.economy.Currency;
import net.gartatro.seigniorage.economy.Denomination;
import net.gartatro.seigniorage.economy.EconomySavedData;
import net.gartatro.seigniorage.economy.EconomyService;
import net.gartatro.seigniorage.economy.MoneyMath;
import net.gartatro.seigniorage.economy.Reserve;
import net.gartatro.seigniorage.item.ModItems;
import net.gartatro.seigniorage.menu.CashRegisterMenu;
import net.gartatro.seigniorage.money.MoneyItemData;
import net.gartatro.seigniorage.money.MoneyKind;
import net.gartatro.seigniorage.money.StoredReserveData;
import net.gartatro.seigniorage.money.VoucherData;
import net.gartatro.seigniorage.network.SyncCashRegisterReservePayload;
import net.gartatro.seigniorage.registry.ModBlockEntities;
import net.gartatro.seigniorage.registry.ModDataComponents;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class CashRegisterBlockEntity extends BlockEntity implements GeoBlockEntity, MenuProvider {
    /**
     * Caps on the total number of denominations a reserve may hold, picked by block kind in
     * maxTotalDenominations; ensureReserveExists rewrites a stored reserve whose cap no longer
     * matches the block.
     */
    public static final int CASH_REGISTER_MAX_DENOMINATIONS = 2_500;
    public static final int SAFE_MAX_DENOMINATIONS = 5_000;
    public static final int NETHERITE_SAFE_MAX_DENOMINATIONS = 10_000;

    private static final String OPEN_CONTROLLER = "open_controller";
    private static final String OPEN_TRIGGER = "open";
    private static final String CLOSE_TRIGGER = "close";
    /**
     * Open plays and holds its last frame, so the door stays open until the close trigger fires;
     * close plays once.
     */
    private static final RawAnimation OPEN_ANIMATION = RawAnimation.begin().thenPlayAndHold(OPEN_TRIGGER);
    private static final RawAnimation CLOSE_ANIMATION = RawAnimation.begin().thenPlay(CLOSE_TRIGGER);

    /**
     * NBT keys shared by saving, loading and the client update tag; optional values are written
     * only when set, and loading falls back to zero, false or empty when a key is absent.
     */
    private static final String RESERVE_ID_TAG = "reserve_id";
    private static final String LOCKED_TAG = "locked";
    private static final String LOCKED_BY_UUID_TAG = "locked_by_uuid";
    private static final String LOCKED_BY_NAME_TAG = "locked_by_name";
    private static final String PAYMENT_ACTIVE_TAG = "payment_active";
    private static final String PAYMENT_AMOUNT_TAG = "payment_amount";
    private static final String PAYMENT_CODE_TAG = "payment_code";
    private static final String PAYMENT_HOLOGRAM_UUID_TAG = "payment_hologram_uuid";
    private static final String PAYMENT_OFFER_PAYER_UUID_TAG = "payment_offer_payer_uuid";
    private static final String PAYMENT_OFFER_PAYER_NAME_TAG = "payment_offer_payer_name";
    private static final String PAYMENT_OFFER_AMOUNT_TAG = "payment_offer_amount";
    private static final String PAYMENT_OFFER_PERCENT_TAG = "payment_offer_percent";
    private static final String PAYMENT_OFFER_CHOICE_TAG = "payment_offer_choice";
    private static final String PAYMENT_OFFER_ACCEPTED_TAG = "payment_offer_accepted";
    private static final String PAYMENT_PAID_UNTIL_TAG = "payment_paid_until";
    private static final String PAYMENT_VOUCHER_DISPLAY_ID_TAG = "payment_voucher_display_id";
    /**
     * How long the "Paid!" label stays after markPaymentPaid, in game ticks (60 ticks is three
     * seconds at the normal 20 ticks per second).
     */
    private static final long PAYMENT_PAID_TICKS = 60L;

    /**
     * Used by queueSafeCloseAnimation: a close lands at least 4 ticks after it is asked for and at
     * least 40 ticks after the door opened.
     */
    private static final long SAFE_CLOSE_GRACE_TICKS = 4L;
    private static final long SAFE_MIN_OPEN_HOLD_TICKS = 40L;

    private static final String PAYMENT_HOLOGRAM_ENTITY_TAG = "seigniorage_cash_register_hologram";

    private final AnimatableInstanceCache animatableCache = GeckoLibUtil.createInstanceCache(this);

    /**
     * A fresh id for each new instance; loadAdditional replaces it with the saved one, and a tag
     * without it gets a new random id, which points at an empty reserve.
     */
    private UUID reserveId = UUID.randomUUID();
    private boolean locked;
    private UUID lockedByUuid;
    private String lockedByName = "";
    private boolean paymentActive;
    private long paymentAmountValue;
    private String paymentCurrencyCode = "";
    /**
     * Tracked so the same label stand can be found again after a reload instead of spawning a
     * duplicate.
     */
    private UUID paymentHologramEntityUuid;
    private UUID paymentOfferPayerUuid;
    private String paymentOfferPayerName = "";
    private long paymentOfferAmountValue;
    private double paymentOfferPercentage;
    private String paymentOfferChoice = "";
    private boolean paymentOfferAccepted;
    private long paymentPaidUntilGameTime;
    /**
     * Display id of the voucher the request came from; a value above zero lets markPaymentPaid
     * flag that voucher as paid.
     */
    private long paymentVoucherDisplayId;
    /**
     * Server-side door state for safes only; it is not saved, so after a reload the door counts as
     * closed.
     */
    private boolean safeDoorOpen;
    /**
     * Long.MIN_VALUE means no open was recorded on the server, and queueSafeCloseAnimation then
     * skips the minimum hold.
     */
    private long safeOpenStartedAtGameTime = Long.MIN_VALUE;
    /**
     * Game time at which serverTick may close the door; -1 means no close is queued.
     */
    private long queuedSafeCloseAtGameTime = -1L;

    public CashRegisterBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CASH_REGISTER.get(), pos, state);
    }

    /**
     * Every call cancels a pending close and restarts the hold timer, so reopening an open safe
     * pushes its close further out. An open safe does not replay the open animation, but a cash
     * register retriggers it on every call.
     */
    public void playOpenAnimation() {
        queuedSafeCloseAtGameTime = -1L;
        if (level instanceof ServerLevel serverLevel) {
            safeOpenStartedAtGameTime = serverLevel.getGameTime();
        }

        if (isSafeLike() && safeDoorOpen) {
            return;
        }

        if (isSafeLike()) {
            safeDoorOpen = true;
        }

        triggerAnim(OPEN_CONTROLLER, OPEN_TRIGGER);
    }

    /**
     * On safes this also clears the open flag and any queued close, so a later open animates
     * again.
     */
    public void playCloseAnimation() {
        if (isSafeLike()) {
            safeDoorOpen = false;
            queuedSafeCloseAtGameTime = -1L;
        }

        triggerAnim(OPEN_CONTROLLER, CLOSE_TRIGGER);
    }

    /**
     * Worked example: door opened at tick 100 and close asked at 110 gives max(114, 140) = 140;
     * asked at 200 gives max(204, 140) = 204. Nothing is queued off the server or on a closed
     * door, and serverTick still waits while anyone has the menu open.
     */
    public void queueSafeCloseAnimation() {
        if (!isSafeLike() || !safeDoorOpen) {
            return;
        }

        if (level instanceof ServerLevel serverLevel) {
            long now = serverLevel.getGameTime();
            long minHoldUntil = safeOpenStartedAtGameTime == Long.MIN_VALUE
                    ? now
                    : safeOpenStartedAtGameTime + SAFE_MIN_OPEN_HOLD_TICKS;
            queuedSafeCloseAtGameTime = Math.max(now + SAFE_CLOSE_GRACE_TICKS, minHoldUntil);
        }
    }

    public UUID reserveId() {
        return this.reserveId;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public UUID lockedByUuid() {
        return this.lockedByUuid;
    }

    public String lockedByName() {
        return this.lockedByName;
    }

    /**
     * With no lock anyone may manage; with a lock only the player whose UUID matches the lock
     * owner may; a null player never may.
     */
    public boolean canManage(Player player) {
        if (player == null) {
            return false;
        }

        return !this.locked || Objects.equals(player.getUUID(), this.lockedByUuid);
    }

    /**
     * Only the plain cash register block takes payments; safes and netherite safes never hold a
     * request or an offer.
     */
    public boolean supportsPaymentMode() {
        BlockState state = this.getBlockState();
        return state != null && state.is(ModBlocks.CASH_REGISTER.get());
    }

    /**
     * All parts must hold at once, so a flag left on with a zero amount or a blank code still
     * counts as no request.
     */
    public boolean hasPaymentRequest() {
        return this.supportsPaymentMode()
                && this.paymentActive
                && this.paymentAmountValue > 0L
                && this.paymentCurrencyCode != null
                && !this.paymentCurrencyCode.isBlank();
    }

    public long paymentAmountValue() {
        return this.paymentAmountValue;
    }

    public String paymentCurrencyCode() {
        return this.paymentCurrencyCode == null ? "" : this.paymentCurrencyCode;
    }

    /**
     * Rejects a null or already paid voucher, a non-positive amount, and a code that is blank
     * after normalizing. It replaces any earlier request, drops a pending offer and clears the
     * paid label. A negative display id is clamped to 0, which turns off voucher linking.
     */
    public boolean setPaymentRequestFromVoucher(VoucherData voucher) {
        if (!this.supportsPaymentMode()) {
            return false;
        }

        if (voucher == null || voucher.paid()) {
            return false;
        }

        String normalizedCode = EconomySavedData.normalizeCode(voucher.currencyCode());
        if (voucher.amountValue() <= 0L || normalizedCode.isBlank()) {
            return false;
        }

        this.paymentActive = true;
        this.paymentAmountValue = voucher.amountValue();
        this.paymentCurrencyCode = normalizedCode;
        this.paymentVoucherDisplayId = Math.max(0L, voucher.displayId());
        this.clearPaymentOfferInternal();
        this.paymentPaidUntilGameTime = 0L;
        this.syncState();
        return true;
    }

    /**
     * Returns early when the request fields are already empty, so no extra block update goes out;
     * otherwise it resets the request, the offer and the paid timer together.
     */
    public void clearPaymentRequest() {
        if (!this.paymentActive && this.paymentAmountValue == 0L && (this.paymentCurrencyCode == null || this.paymentCurrencyCode.isBlank())) {
            return;
        }
        this.paymentActive = false;
        this.paymentAmountValue = 0L;
        this.paymentCurrencyCode = "";
        this.paymentVoucherDisplayId = 0L;
        this.clearPaymentOfferInternal();
        this.paymentPaidUntilGameTime = 0L;
        this.syncState();
    }

    /**
     * Counts as an offer only with a payer, a positive amount and a non-blank choice; acceptance
     * is tracked apart from this.
     */
    public boolean hasPaymentOffer() {
        return this.paymentOfferPayerUuid != null
                && this.paymentOfferAmountValue > 0L
                && this.paymentOfferChoice != null
                && !this.paymentOfferChoice.isBlank();
    }

    public boolean isPaymentOfferAccepted() {
        return this.hasPaymentOffer() && this.paymentOfferAccepted;
    }

    public UUID paymentOfferPayerUuid() {
        return this.paymentOfferPayerUuid;
    }

    public String paymentOfferPayerName() {
        return this.paymentOfferPayerName == null ? "" : this.paymentOfferPayerName;
    }

    public long paymentOfferAmountValue() {
        return this.paymentOfferAmountValue;
    }

    public double paymentOfferPercentage() {
        return this.paymentOfferPercentage;
    }

    public String paymentOfferChoice() {
        return this.paymentOfferChoice == null ? "" : this.paymentOfferChoice;
    }

    /**
     * Holds one offer at a time: a new offer replaces the old one and resets acceptance, so the
     * manager must accept again. The percentage is rounded to two places, e.g. 33.3333 gives
     * 3333.33, which rounds to 3333 and yields 33.33. The choice is trimmed and uppercased, so " x
     * " is stored as "X".
     */
    public boolean setPaymentOffer(ServerPlayer payer, long amountValue, double percentageOfTarget, String choice) {
        if (!this.supportsPaymentMode()) {
            return false;
        }

        if (payer == null || amountValue <= 0L) {
            return false;
        }

        String normalizedChoice = normalizeChoice(choice);
        if (normalizedChoice.isBlank()) {
            return false;
        }

        this.paymentOfferPayerUuid = payer.getUUID();
        this.paymentOfferPayerName = payer.getGameProfile().getName();
        this.paymentOfferAmountValue = amountValue;
        this.paymentOfferPercentage = Math.round(percentageOfTarget * 100.0D) / 100.0D;
        this.paymentOfferChoice = normalizedChoice;
        this.paymentOfferAccepted = false;
        this.paymentPaidUntilGameTime = 0L;
        this.syncState();
        return true;
    }

    /**
     * Only a player allowed by canManage can accept, and only while a complete offer exists; the
     * offer itself stays as it is.
     */
    public boolean acceptPaymentOffer(Player player) {
        if (!this.supportsPaymentMode()) {
            return false;
        }

        if (player == null || !this.canManage(player) || !this.hasPaymentOffer()) {
            return false;
        }

        this.paymentOfferAccepted = true;
        this.syncState();
        return true;
    }

    public void clearPaymentOffer() {
        if (!this.hasPaymentOffer() && !this.paymentOfferAccepted) {
            return;
        }
        this.clearPaymentOfferInternal();
        this.syncState();
    }

    /**
     * True only for the player who made the offer, while a request is active and the offer has
     * been accepted.
     */
    public boolean canPayerExecuteAcceptedOffer(Player player) {
        if (!this.supportsPaymentMode()) {
            return false;
        }

        return player != null
                && this.hasPaymentRequest()
                && this.paymentOfferAccepted
                && Objects.equals(this.paymentOfferPayerUuid, player.getUUID());
    }

    /**
     * Works only on the server. The linked voucher is flagged before the display id is cleared,
     * because markLinkedVoucherPaid reads that id. The request and offer are then cleared, and the
     * label reads "Paid!" until serverTick sees the timer pass.
     */
    public void markPaymentPaid() {
        if (!this.supportsPaymentMode()) {
            return;
        }

        if (this.level instanceof ServerLevel serverLevel) {
            this.markLinkedVoucherPaid(serverLevel);
            this.paymentActive = false;
            this.paymentAmountValue = 0L;
            this.paymentCurrencyCode = "";
            this.paymentVoucherDisplayId = 0L;
            this.clearPaymentOfferInternal();
            this.paymentPaidUntilGameTime = serverLevel.getGameTime() + PAYMENT_PAID_TICKS;
            this.syncState();
        }
    }

    /**
     * Creates an empty reserve under this id with the cap for this block kind, or rewrites an
     * existing one with the new cap and its counts kept; it does nothing off the server.
     */
    public void ensureReserveExists() {
        if (this.level instanceof ServerLevel serverLevel) {
            int maxDenominations = this.maxTotalDenominations();
            EconomySavedData data = EconomySavedData.get(serverLevel);
            Reserve existing = data.getReserve(this.reserveId).orElse(null);
            if (existing == null) {
                data.putReserve(new Reserve(this.reserveId, maxDenominations, Map.of()));
                return;
            }

            if (existing.maxTotalDenominations() != maxDenominations) {
                data.putReserve(new Reserve(existing.id(), maxDenominations, existing.denominationCounts()));
            }
        }
    }

    /**
     * Falls back to an empty reserve that is built here and never stored, so reading it does not
     * persist anything; callers that need it stored call ensureReserveExists first.
     */
    public Reserve reserve(EconomySavedData data) {
        return data.getReserve(this.reserveId)
                .orElseGet(() -> new Reserve(this.reserveId, this.maxTotalDenominations(), Map.of()));
    }

    public StoredReserveData storedReserve(EconomySavedData data) {
        return StoredReserveData.fromReserve(this.reserve(data), data);
    }

    /**
     * Overwrites the stored counts with the given ones, or with StoredReserveData.EMPTY when null,
     * using the cap of the current block kind, then pushes the new contents to open menus.
     */
    public void restoreStoredReserve(EconomySavedData data, StoredReserveData storedReserveData) {
        if (data == null) {
            return;
        }

        StoredReserveData stored = storedReserveData == null ? StoredReserveData.EMPTY : storedReserveData;
        data.putReserve(new Reserve(this.reserveId, this.maxTotalDenominations(), stored.denominationCounts()));
        this.setChanged();
        this.syncReserveToViewers();
    }

    public int maxTotalDenominations() {
        BlockState state = this.getBlockState();
        if (state != null && state.is(ModBlocks.NETHERITE_SAFE.get())) {
            return NETHERITE_SAFE_MAX_DENOMINATIONS;
        }
        if (state != null && state.is(ModBlocks.SAFE.get())) {
            return SAFE_MAX_DENOMINATIONS;
        }
        return CASH_REGISTER_MAX_DENOMINATIONS;
    }

    /**
     * Makes sure the reserve exists before building the payload, so the first player to open a new
     * block is sent a stored, empty reserve.
     */
    public void syncReserveTo(ServerPlayer player) {
        if (!(this.level instanceof ServerLevel serverLevel) || player == null) {
            return;
        }

        this.ensureReserveExists();
        PacketDistributor.sendToPlayer(player, this.buildReservePayload(serverLevel));
    }

    /**
     * Scans every online player on the server and sends only to those whose open CashRegisterMenu
     * reports this block position.
     */
    public void syncReserveToViewers() {
        if (!(this.level instanceof ServerLevel serverLevel)) {
            return;
        }

        SyncCashRegisterReservePayload payload = this.buildReservePayload(serverLevel);
        for (ServerPlayer player : serverLevel.getServer().getPlayerList().getPlayers()) {
            if (player.containerMenu instanceof CashRegisterMenu menu && menu.blockPos().equals(this.worldPosition)) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }

    /**
     * An unlocked block locks to the caller. Only the lock owner can unlock, and unlocking also
     * drops the payment request, the offer and the paid timer; anyone else gets false with no
     * change.
     */
    public boolean toggleLock(Player player) {
        if (!(this.level instanceof ServerLevel) || player == null) {
            return false;
        }

        if (!this.locked) {
            this.locked = true;
            this.lockedByUuid = player.getUUID();
            this.lockedByName = player.getGameProfile().getName();
            this.syncState();
            return true;
        }

        if (!Objects.equals(this.lockedByUuid, player.getUUID())) {
            return false;
        }

        this.locked = false;
        this.lockedByUuid = null;
        this.lockedByName = "";
        this.paymentActive = false;
        this.paymentAmountValue = 0L;
        this.paymentCurrencyCode = "";
        this.paymentVoucherDisplayId = 0L;
        this.clearPaymentOfferInternal();
        this.paymentPaidUntilGameTime = 0L;
        this.syncState();
        return true;
    }

    /**
     * Locks to the given player with no checks, replacing any current owner.
     */
    public boolean lockTo(Player player) {
        if (!(this.level instanceof ServerLevel) || player == null) {
            return false;
        }

        this.locked = true;
        this.lockedByUuid = player.getUUID();
        this.lockedByName = player.getGameProfile().getName();
        this.syncState();
        return true;
    }

    /**
     * setChanged marks the entity for saving, the label is refreshed on the server, and
     * sendBlockUpdated with flag 3 updates neighbours and sends getUpdatePacket so clients reload
     * the full tag.
     */
    private void syncState() {
        this.setChanged();
        if (this.level != null) {
            if (this.level instanceof ServerLevel serverLevel) {
                this.updatePaymentHologram(serverLevel);
            }

            BlockState state = this.getBlockState();
            this.level.sendBlockUpdated(this.worldPosition, state, state, 3);
        }
    }

    /**
     * The menu title follows the block kind; any block that is neither safe uses the cash register
     * title.
     */
    @Override
    public Component getDisplayName() {
        BlockState state = this.getBlockState();
        if (state.is(ModBlocks.SAFE.get())) {
            return Component.translatable("menu.seigniorage.safe");
        }

        if (state.is(ModBlocks.NETHERITE_SAFE.get())) {
            return Component.translatable("menu.seigniorage.netherite_safe");
        }

        return Component.translatable("menu.seigniorage.cash_register");
    }

    /**
     * The menu keeps only the block position; the reserve contents reach the client in the payload
     * sent just before it is built.
     */
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        this.ensureReserveExists();
        if (player instanceof ServerPlayer serverPlayer) {
            this.syncReserveTo(serverPlayer);
        }

        return new CashRegisterMenu(containerId, inventory, this.worldPosition);
    }

    /**
     * Walks currencies in the order data gives them and each currency's denominations in the
     * descending order of reserveDenominationsForCurrencyDescending, skipping counts of zero or
     * less. Each entry carries a bill or coin stack with the money data component so the client
     * can draw it, and the list is copied into an immutable one.
     */
    private SyncCashRegisterReservePayload buildReservePayload(ServerLevel serverLevel) {
        EconomySavedData data = EconomySavedData.get(serverLevel);
        Reserve reserve = this.reserve(data);
        List<SyncCashRegisterReservePayload.Entry> entries = new ArrayList<>();

        for (Currency currency : data.currencies()) {
            for (Denomination denomination : data.reserveDenominationsForCurrencyDescending(reserve, currency.id())) {
                long count = data.reserveDenominationCount(reserve, denomination.id());
                if (count <= 0L) {
                    continue;
                }

                ItemStack displayStack = new ItemStack(denomination.kind() == MoneyKind.BILL ? ModItems.BILL.get() : ModItems.COIN.get());
                displayStack.set(ModDataComponents.MONEY_DATA.get(), new MoneyItemData(
                        currency.id(),
                        currency.name(),
                        currency.code(),
                        currency.unitName(),
                        currency.symbolBitmap16(),
                        denomination.id(),
                        denomination.name(),
                        denomination.scaledValue(),
                        denomination.kind(),
                        denomination.templateId(),
                        0,
                        denomination.baseHue(),
                        denomination.baseSaturation(),
                        denomination.baseBrightness(),
                        denomination.finish(),
                        denomination.discontinued()
                ));

                entries.add(new SyncCashRegisterReservePayload.Entry(
                        denomination.id(),
                        denomination.name(),
                        currency.code(),
                        denomination.scaledValue(),
                        count,
                        denomination.kind(),
                        displayStack
                ));
            }
        }

        return new SyncCashRegisterReservePayload(this.worldPosition, List.copyOf(entries));
    }

    /**
     * Removes the label when payments are unsupported, or when there is neither a request nor a
     * running paid timer. Otherwise it reuses the tracked stand or spawns one centred on the
     * block, 0.45 above its base, and tags it so the sweep can find it.
     */
    private void updatePaymentHologram(ServerLevel serverLevel) {
        if (!this.supportsPaymentMode()) {
            this.removePaymentHologram(serverLevel);
            return;
        }

        if (!this.hasPaymentRequest() && this.paymentPaidUntilGameTime <= 0L) {
            this.removePaymentHologram(serverLevel);
            return;
        }

        ArmorStand stand = this.resolvePaymentHologram(serverLevel);
        // Built fresh on every call; it is compared with the stand's current name below so an
        // unchanged name is not set again.
        Component name = Component.literal(this.paymentDisplayLine()).withColor(0xEEE2D0);

        if (stand == null) {
            stand = new ArmorStand(
                    serverLevel,
                    this.worldPosition.getX() + 0.5D,
                    this.worldPosition.getY() + 0.45D,
                    this.worldPosition.getZ() + 0.5D
            );
            stand.setInvisible(true);
            stand.setNoGravity(true);
            setArmorStandMarker(stand);
            stand.setInvulnerable(true);
            stand.setSilent(true);
            stand.setCustomNameVisible(true);
            stand.setCustomName(name);
            stand.addTag(PAYMENT_HOLOGRAM_ENTITY_TAG);
            serverLevel.addFreshEntity(stand);
            this.paymentHologramEntityUuid = stand.getUUID();
            this.setChanged();
            return;
        }

        // An existing stand, including one restored from disk, is moved back and has its flags and
        // tag applied again so it stays an invisible marker at this block.
        stand.setPos(
                this.worldPosition.getX() + 0.5D,
                this.worldPosition.getY() + 0.45D,
                this.worldPosition.getZ() + 0.5D
        );
        stand.setInvisible(true);
        stand.setNoGravity(true);
        setArmorStandMarker(stand);
        stand.setInvulnerable(true);
        stand.setSilent(true);
        stand.setCustomNameVisible(true);
        stand.addTag(PAYMENT_HOLOGRAM_ENTITY_TAG);
        if (!name.equals(stand.getCustomName())) {
            stand.setCustomName(name);
        }
    }

    /**
     * Returns null and forgets the UUID when nothing is tracked, when the level has no entity by
     * that id, or when it is not a living armor stand; the next update then spawns a new stand.
     */
    private ArmorStand resolvePaymentHologram(ServerLevel serverLevel) {
        if (this.paymentHologramEntityUuid == null) {
            return null;
        }

        Entity entity = serverLevel.getEntity(this.paymentHologramEntityUuid);
        if (entity instanceof ArmorStand stand && entity.isAlive()) {
            return stand;
        }

        this.paymentHologramEntityUuid = null;
        this.setChanged();
        return null;
    }

    /**
     * Discards the tracked stand, then sweeps tagged stands standing in this block to catch
     * duplicates, so a neighbouring register keeps its own. Nothing is swept when no UUID is tracked.
     */
    private void removePaymentHologram(ServerLevel serverLevel) {
        if (this.paymentHologramEntityUuid == null) {
            return;
        }

        Entity entity = serverLevel.getEntity(this.paymentHologramEntityUuid);
        if (entity != null && entity.isAlive()) {
            entity.discard();
        }

        this.paymentHologramEntityUuid = null;
        this.removeNearbyPaymentHolograms(serverLevel);
        // Marks the entity dirty so the cleared UUID is saved as well.
        this.setChanged();
    }

    /**
     * Priority: paid beats accepted offer, which beats pending offer, which beats the bare
     * request. A 33.33 percent offer ends in "(33.33%)"; Locale.ROOT keeps the decimal point a dot
     * whatever the server locale.
     */
    private String paymentDisplayLine() {
        if (this.paymentPaidUntilGameTime > 0L) {
            return "Paid!";
        }

        if (this.isPaymentOfferAccepted()) {
            return "Offer accepted. Ready to Pay!";
        }

        if (this.hasPaymentOffer()) {
            return this.paymentOfferPayerName()
                    + " is offering "
                    + MoneyMath.format(this.paymentOfferAmountValue)
                    + " "
                    + this.paymentCurrencyCode()
                    + " ("
                    + String.format(Locale.ROOT, "%.2f", this.paymentOfferPercentage)
                    + "%)";
        }

        return "To Pay: " + MoneyMath.format(this.paymentAmountValue) + " " + this.paymentCurrencyCode();
    }

    /**
     * A queued safe close fires once its time has passed and nobody has this block's menu open;
     * while a viewer remains, it fires on the first tick after they leave. When the paid timer
     * expires it is reset and synced, which removes the label because the request was already
     * cleared.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, CashRegisterBlockEntity cashRegister) {
        if (!(level instanceof ServerLevel serverLevel) || cashRegister == null) {
            return;
        }

        if (cashRegister.isSafeLike()
                && cashRegister.safeDoorOpen
                && cashRegister.queuedSafeCloseAtGameTime >= 0L
                && serverLevel.getGameTime() >= cashRegister.queuedSafeCloseAtGameTime
                && !hasAnyViewer(serverLevel, pos)) {
            cashRegister.playCloseAnimation();
        }

        if (cashRegister.paymentPaidUntilGameTime > 0L && serverLevel.getGameTime() >= cashRegister.paymentPaidUntilGameTime) {
            cashRegister.paymentPaidUntilGameTime = 0L;
            cashRegister.syncState();
        }
    }

    /**
     * True when any online player has a CashRegisterMenu open whose position equals pos.
     */
    private static boolean hasAnyViewer(ServerLevel level, BlockPos pos) {
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            if (player.containerMenu instanceof CashRegisterMenu menu && menu.blockPos().equals(pos)) {
                return true;
            }
        }

        return false;
    }

    // The marker flag is set by round-tripping the entity through NBT.
    private static void setArmorStandMarker(ArmorStand stand) {
        // Loading the whole saved tag back restores every other field unchanged, so only the
        // marker flag differs afterwards.
        CompoundTag tag = stand.saveWithoutId(new CompoundTag());
        tag.putBoolean("Marker", true);
        stand.load(tag);
    }

    /**
     * The search box is the block grown by 2.5 on each side, 6 blocks wide. Only tagged stands
     * whose block position equals this block are discarded; a label at y + 0.45 floors into this
     * block, while labels of neighbouring registers do not.
     */
    private void removeNearbyPaymentHolograms(ServerLevel serverLevel) {
        AABB area = new AABB(worldPosition).inflate(2.5D);
        for (ArmorStand stand : serverLevel.getEntitiesOfClass(ArmorStand.class, area)) {
            if (stand.getTags().contains(PAYMENT_HOLOGRAM_ENTITY_TAG) && stand.blockPosition().equals(this.worldPosition)) {
                stand.discard();
            }
        }
    }

    /**
     * Deletes the reserve record without dropping anything, after removing the label; it does
     * nothing on the client or with a null register.
     */
    public static void clearReserveContents(Level level, CashRegisterBlockEntity cashRegister) {
        if (level == null || level.isClientSide || !(level instanceof ServerLevel serverLevel) || cashRegister == null) {
            return;
        }

        cashRegister.removePaymentHologram(serverLevel);

        EconomySavedData data = EconomySavedData.get(serverLevel);
        data.removeReserve(cashRegister.reserveId());
    }

    /**
     * Drops each denomination as stacks of at most 64, so a count of 150 pops 64, 64 and 22.
     * Counts whose denomination or currency cannot be found are skipped here and then deleted
     * along with the rest by clearReserveContents.
     */
    public static void dropReserveContents(Level level, BlockPos pos, CashRegisterBlockEntity cashRegister) {
        if (level == null || level.isClientSide || !(level instanceof ServerLevel serverLevel) || cashRegister == null) {
            return;
        }

        cashRegister.removePaymentHologram(serverLevel);

        EconomySavedData data = EconomySavedData.get(serverLevel);
        Reserve reserve = cashRegister.reserve(data);

        for (Map.Entry<UUID, Long> entry : reserve.denominationCounts().entrySet()) {
            Denomination denomination = data.getDenomination(entry.getKey()).orElse(null);
            if (denomination == null || entry.getValue() == null || entry.getValue() <= 0L) {
                continue;
            }

            Currency currency = data.getCurrency(denomination.currencyId()).orElse(null);
            if (currency == null) {
                continue;
            }

            long remaining = entry.getValue();
            while (remaining > 0L) {
                // The cast is safe because the value is at most 64.
                int stackSize = (int) Math.min(64L, remaining);
                ItemStack stack = new ItemStack(
                        denomination.kind() == MoneyKind.BILL ? ModItems.BILL.get() : ModItems.COIN.get(),
                        stackSize
                );
                stack.set(ModDataComponents.MONEY_DATA.get(), new MoneyItemData(
                        currency.id(),
                        currency.name(),
                        currency.code(),
                        currency.unitName(),
                        currency.symbolBitmap16(),
                        denomination.id(),
                        denomination.name(),
                        denomination.scaledValue(),
                        denomination.kind(),
                        denomination.templateId(),
                        0,
                        denomination.baseHue(),
                        denomination.baseSaturation(),
                        denomination.baseBrightness(),
                        denomination.finish(),
                        denomination.discontinued()
                ));
                Block.popResource(level, pos, stack);
                remaining -= stackSize;
            }
        }

        clearReserveContents(level, cashRegister);
    }

    /**
     * Always writes the reserve id, the lock flag, the payment flag and amount, and the accepted
     * flag; the other fields are written only when they hold a value.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putUUID(RESERVE_ID_TAG, this.reserveId);
        tag.putBoolean(LOCKED_TAG, this.locked);
        if (this.lockedByUuid != null) {
            tag.putUUID(LOCKED_BY_UUID_TAG, this.lockedByUuid);
        }

        if (!this.lockedByName.isBlank()) {
            tag.putString(LOCKED_BY_NAME_TAG, this.lockedByName);
        }

        tag.putBoolean(PAYMENT_ACTIVE_TAG, this.paymentActive);
        tag.putLong(PAYMENT_AMOUNT_TAG, this.paymentAmountValue);
        if (this.paymentCurrencyCode != null && !this.paymentCurrencyCode.isBlank()) {
            tag.putString(PAYMENT_CODE_TAG, this.paymentCurrencyCode);
        }
        if (this.paymentHologramEntityUuid != null) {
            tag.putUUID(PAYMENT_HOLOGRAM_UUID_TAG, this.paymentHologramEntityUuid);
        }
        if (this.paymentOfferPayerUuid != null) {
            tag.putUUID(PAYMENT_OFFER_PAYER_UUID_TAG, this.paymentOfferPayerUuid);
        }
        if (this.paymentOfferPayerName != null && !this.paymentOfferPayerName.isBlank()) {
            tag.putString(PAYMENT_OFFER_PAYER_NAME_TAG, this.paymentOfferPayerName);
        }
        if (this.paymentOfferAmountValue > 0L) {
            tag.putLong(PAYMENT_OFFER_AMOUNT_TAG, this.paymentOfferAmountValue);
        }
        if (this.paymentOfferPercentage != 0.0D) {
            tag.putDouble(PAYMENT_OFFER_PERCENT_TAG, this.paymentOfferPercentage);
        }
        if (this.paymentOfferChoice != null && !this.paymentOfferChoice.isBlank()) {
            tag.putString(PAYMENT_OFFER_CHOICE_TAG, this.paymentOfferChoice);
        }
        tag.putBoolean(PAYMENT_OFFER_ACCEPTED_TAG, this.paymentOfferAccepted);
        if (this.paymentPaidUntilGameTime > 0L) {
            tag.putLong(PAYMENT_PAID_UNTIL_TAG, this.paymentPaidUntilGameTime);
        }
        if (this.paymentVoucherDisplayId > 0L) {
            tag.putLong(PAYMENT_VOUCHER_DISPLAY_ID_TAG, this.paymentVoucherDisplayId);
        }
    }

    /**
     * Also runs on the client through handleUpdateTag. After reading, it normalizes state:
     * negative numbers clamp to 0, non-register blocks lose all payment state, and a request
     * without a positive amount and code is cleared. An incomplete offer is wiped, and with no
     * request both the offer and the paid timer go, so a "Paid!" label does not survive a reload.
     */
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.reserveId = tag.hasUUID(RESERVE_ID_TAG) ? tag.getUUID(RESERVE_ID_TAG) : UUID.randomUUID();
        this.locked = tag.getBoolean(LOCKED_TAG);
        this.lockedByUuid = tag.hasUUID(LOCKED_BY_UUID_TAG) ? tag.getUUID(LOCKED_BY_UUID_TAG) : null;
        this.lockedByName = tag.getString(LOCKED_BY_NAME_TAG);
        this.paymentActive = tag.getBoolean(PAYMENT_ACTIVE_TAG);
        this.paymentAmountValue = Math.max(0L, tag.getLong(PAYMENT_AMOUNT_TAG));
        this.paymentCurrencyCode = EconomySavedData.normalizeCode(tag.getString(PAYMENT_CODE_TAG));
        this.paymentHologramEntityUuid = tag.hasUUID(PAYMENT_HOLOGRAM_UUID_TAG) ? tag.getUUID(PAYMENT_HOLOGRAM_UUID_TAG) : null;
        this.paymentOfferPayerUuid = tag.hasUUID(PAYMENT_OFFER_PAYER_UUID_TAG) ? tag.getUUID(PAYMENT_OFFER_PAYER_UUID_TAG) : null;
        this.paymentOfferPayerName = tag.getString(PAYMENT_OFFER_PAYER_NAME_TAG);
        this.paymentOfferAmountValue = Math.max(0L, tag.getLong(PAYMENT_OFFER_AMOUNT_TAG));
        this.paymentOfferPercentage = tag.getDouble(PAYMENT_OFFER_PERCENT_TAG);
        this.paymentOfferChoice = normalizeChoice(tag.getString(PAYMENT_OFFER_CHOICE_TAG));
        this.paymentOfferAccepted = tag.getBoolean(PAYMENT_OFFER_ACCEPTED_TAG);
        this.paymentPaidUntilGameTime = Math.max(0L, tag.getLong(PAYMENT_PAID_UNTIL_TAG));
        this.paymentVoucherDisplayId = Math.max(0L, tag.getLong(PAYMENT_VOUCHER_DISPLAY_ID_TAG));
        if (!this.supportsPaymentMode()) {
            this.paymentActive = false;
            this.paymentAmountValue = 0L;
            this.paymentCurrencyCode = "";
            this.paymentVoucherDisplayId = 0L;
            this.clearPaymentOfferInternal();
            this.paymentPaidUntilGameTime = 0L;
        }
        if (this.paymentAmountValue <= 0L || this.paymentCurrencyCode.isBlank()) {
            this.paymentActive = false;
            this.paymentAmountValue = 0L;
            this.paymentCurrencyCode = "";
            this.paymentVoucherDisplayId = 0L;
        }
        if (!this.hasPaymentOffer()) {
            this.clearPaymentOfferInternal();
        }
        if (!this.hasPaymentRequest()) {
            this.clearPaymentOfferInternal();
            this.paymentPaidUntilGameTime = 0L;
        }
    }

    /**
     * The client receives the full saved state without metadata and loads it through
     * handleUpdateTag.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return this.saveWithoutMetadata(registries);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        this.loadAdditional(tag, registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // ClientboundBlockEntityDataPacket.create fills the packet from getUpdateTag, so block
        // updates carry the same data.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * On the server the label is restored or respawned from the loaded state as soon as the entity
     * joins its level.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        if (this.level instanceof ServerLevel serverLevel) {
            this.updatePaymentHologram(serverLevel);
        }
    }

    /**
     * The label is removed while the level is still known, before the base class marks the entity
     * removed.
     */
    @Override
    public void setRemoved() {
        if (this.level instanceof ServerLevel serverLevel) {
            this.removePaymentHologram(serverLevel);
        }

        super.setRemoved();
    }

    /**
     * One controller whose idle state stops, so animations play only when triggerAnim names the
     * open or close trigger.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(
                new AnimationController<>(this, OPEN_CONTROLLER, state -> PlayState.STOP)
                        .triggerableAnim(OPEN_TRIGGER, OPEN_ANIMATION)
                        .triggerableAnim(CLOSE_TRIGGER, CLOSE_ANIMATION)
        );
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animatableCache;
    }

    /**
     * Resets only the offer fields and does not sync; callers call syncState or are already inside
     * loading.
     */
    private void clearPaymentOfferInternal() {
        this.paymentOfferPayerUuid = null;
        this.paymentOfferPayerName = "";
        this.paymentOfferAmountValue = 0L;
        this.paymentOfferPercentage = 0.0D;
        this.paymentOfferChoice = "";
        this.paymentOfferAccepted = false;
    }

    /**
     * A null value becomes empty; anything else is trimmed and uppercased with Locale.ROOT so
     * results do not depend on the server locale.
     */
    private static String normalizeChoice(String value) {
        return value == null ? "" : value.trim().toUpperCase(Locale.ROOT);
    }

    /**
     * Both the safe and the netherite safe use the door open and close rules; the cash register
     * does not.
     */
    private boolean isSafeLike() {
        BlockState state = this.getBlockState();
        return state != null && (state.is(ModBlocks.SAFE.get()) || state.is(ModBlocks.NETHERITE_SAFE.get()));
    }

    /**
     * Does nothing without a linked display id; otherwise it asks EconomyService, once per online
     * player, to flag the voucher with this display id as paid.
     */
    private void markLinkedVoucherPaid(ServerLevel serverLevel) {
        if (serverLevel == null || this.paymentVoucherDisplayId <= 0L) {
            return;
        }

        for (ServerPlayer online : serverLevel.getServer().getPlayerList().getPlayers()) {
            EconomyService.setVoucherPaidByDisplayId(online, this.paymentVoucherDisplayId, true);
        }
    }
}
