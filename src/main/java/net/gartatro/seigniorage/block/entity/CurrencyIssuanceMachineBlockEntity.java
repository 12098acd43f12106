/*
 * Runs a machine that turns an issuance order item plus raw material into coin or bill money
 * items, one unit at a time, and records each unit in the economy saved data. Each server tick,
 * serverTick calls processOneUnit, which checks redstone, the order, its currency and first usable
 * entry, the material and output space before it advances processTicks. Coin machines stamp for 30
 * ticks, produce the unit, then recover until tick 80. Bill machines produce at the end of a cycle
 * that gets shorter with each consecutive bill. Progress reaches the menu through dataAccess, and
 * the animation flags reach clients through block update packets that feed the GeckoLib controller
 * and the renderer helpers.
 */
package net.gartatro.seigniorage.block.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.gartatro.seigniorage.block.custom.CurrencyIssuanceMachineBlock;
import net.gartatro.seigniorage.economy.Currency;
import net.gartatro.seigniorage.economy.Denomination;
import net.gartatro.seigniorage.economy.EconomySavedData;
import net.gartatro.seigniorage.item.ModItems;
import net.gartatro.seigniorage.menu.CurrencyIssuanceMachineMenu;
import net.gartatro.seigniorage.money.IssuanceOrderData;
import net.gartatro.seigniorage.money.MoneyItemData;
import net.gartatro.seigniorage.money.MoneyKind;
import net.gartatro.seigniorage.registry.ModBlockEntities;
import net.gartatro.seigniorage.registry.ModDataComponents;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class CurrencyIssuanceMachineBlockEntity extends BlockEntity implements WorldlyContainer, MenuProvider, GeoBlockEntity {
    /**
     * Common nugget tag; any item in it is accepted as coin material when the stack is not a blank
     * coin.
     */
    private static final TagKey<Item> NUGGET_TAG = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", "nuggets"));
    private static final String PROCESS_CONTROLLER = "process_controller";
    private static final RawAnimation COIN_MINTER_STAMP_ANIMATION = RawAnimation.begin().thenPlay("Stamp");
    private static final RawAnimation COIN_MINTER_RECOVER_ANIMATION = RawAnimation.begin().thenPlay("Recover");
    private static final RawAnimation BILL_PRINTER_ROLL_ANIMATION = RawAnimation.begin().thenLoop("roll");
    public static final int COIN_MINTER_STAMP_TICKS = 30;
    public static final int COIN_MINTER_RECOVER_TICKS = 50;
    private static final int COIN_MINTER_STAMP_SOUND_TICK = 10;
    public static final int BILL_PRINTER_BASE_TICKS = 120;
    public static final int BILL_PRINTER_MIN_TICKS = 60;
    public static final int BILL_PRINTER_TICK_STEP = 5;
    private static final int BILL_PRINTER_REFILL_GRACE_TICKS = 20;
    public static final int BILL_PRINTER_ANIMATION_TICKS = 80;
    /**
     * Evaluates to (120 - 60) / 5 = 12, the streak at which billPrinterDurationForCurrentStreak
     * reaches the 60-tick floor.
     */
    private static final int BILL_PRINTER_MAX_STREAK = (BILL_PRINTER_BASE_TICKS - BILL_PRINTER_MIN_TICKS) / BILL_PRINTER_TICK_STEP;
    /**
     * Full coin cycle length, matching stamp 30 + recover 50, so the menu's progress bar spans
     * both phases for coins.
     */
    public static final int PROCESS_TICKS_PER_UNIT = 80;
    /**
     * Indices into dataAccess, which the menu reads to draw progress and pick coin or bill layout.
     */
    public static final int DATA_PROGRESS = 0;
    public static final int DATA_MAX_PROGRESS = 1;
    public static final int DATA_MACHINE_KIND = 2;
    public static final int DATA_COUNT = 3;
    /**
     * Slot layout: order in slot 0, material in slot 1, and a single output slot at index 2.
     */
    public static final int ORDER_SLOT = 0;
    public static final int MATERIAL_SLOT = 1;
    public static final int FIRST_OUTPUT_SLOT = 2;
    public static final int OUTPUT_SLOT_COUNT = 1;
    public static final int SLOT_COUNT = FIRST_OUTPUT_SLOT + OUTPUT_SLOT_COUNT;
    /**
     * Face slot tables used by getSlotsForFace: the top reaches the order, the bottom the output,
     * every other face the material.
     */
    private static final int[] TOP_SLOTS = {ORDER_SLOT};
    private static final int[] SIDE_SLOTS = {MATERIAL_SLOT};
    private static final int[] BOTTOM_SLOTS = {FIRST_OUTPUT_SLOT};

    private NonNullList<ItemStack> items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
    /**
     * Ticks into the current cycle; for coins it runs 0..80 across the stamp and recover phases.
     */
    private int processTicks;
    /**
     * Denomination currently being produced; when the chosen entry changes, progress restarts from
     * zero.
     */
    private UUID activeDenominationId;

    private final AnimatableInstanceCache animatableCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Animation flags are synced to clients through syncClientAnimationState whenever they change.
     */
    private boolean processAnimationRunning;
    private boolean coinMinterRecoverPhase;
    /**
     * Length of the current bill cycle; it shrinks as billPrinterStreak grows and returns to 120
     * on reset.
     */
    private int currentProcessDurationTicks;
    private int billPrinterStreak;
    /**
     * Counts ticks with an empty order slot while a warmed-up bill printer waits for a refill.
     */
    private int billPrinterIdleTicks;

    /**
     * Exposes progress, max progress and machine kind (1 for bill, 0 for coin) to the menu; set
     * only writes progress and ignores the other indexes.
     */
    private final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case DATA_PROGRESS -> processTicks;
                case DATA_MAX_PROGRESS -> currentMaxProcessTicks();
                case DATA_MACHINE_KIND -> acceptedKind() == MoneyKind.BILL ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            if (index == DATA_PROGRESS) {
                processTicks = value;
            }
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    };

    public CurrencyIssuanceMachineBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CURRENCY_ISSUANCE_MACHINE.get(), pos, state);
        // Reads the block state to choose the starting duration: 120 ticks for bills, 80 for
        // coins.
        currentProcessDurationTicks = acceptedKind() == MoneyKind.BILL ? BILL_PRINTER_BASE_TICKS : PROCESS_TICKS_PER_UNIT;
    }

    /**
     * Ticker entry point; it does nothing on the client, so processOneUnit and EconomySavedData
     * are only used server-side.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, CurrencyIssuanceMachineBlockEntity blockEntity) {
        if (level.isClientSide) {
            return;
        }
        blockEntity.processOneUnit();
    }

    /**
     * Spills every slot at the block position through the Container interface this class
     * implements.
     */
    public static void dropContents(Level level, BlockPos pos, CurrencyIssuanceMachineBlockEntity blockEntity) {
        Containers.dropContents(level, pos, blockEntity);
    }

    /**
     * Falls back to COIN when the state's block is not a CurrencyIssuanceMachineBlock.
     */
    public MoneyKind acceptedKind() {
        return getBlockState().getBlock() instanceof CurrencyIssuanceMachineBlock machineBlock
                ? machineBlock.acceptedKind()
                : MoneyKind.COIN;
    }

    public boolean isAnimationRunning() {
        return processAnimationRunning;
    }

    public boolean isCoinMinterRecoverPhase() {
        return coinMinterRecoverPhase;
    }

    /**
     * Fraction of the cycle done, with partialTick smoothing the value between ticks; for example
     * 40 ticks + 0.5 over a max of 80 gives about 0.506.
     */
    public float animationProgress(float partialTick) {
        int max = Math.max(1, currentMaxProcessTicks());
        float progress = (processTicks + partialTick) / (float) max;
        return Math.clamp(progress, 0.0F, 1.0F);
    }

    /**
     * One full turn per bill cycle; for example, at tick 50 of a 100-tick cycle the roller sits at
     * 180 degrees.
     */
    public float billPrinterRotationDegrees(float partialTick) {
        if (acceptedKind() != MoneyKind.BILL || !processAnimationRunning) {
            return 0.0F;
        }

        int max = Math.max(1, currentProcessDurationTicks);
        float progress = (processTicks + partialTick) / (float) max;
        return Math.clamp(progress, 0.0F, 1.0F) * 360.0F;
    }

    /**
     * Moves the press from 0 down to -4 over stamp ticks 0..30, then back up over recover ticks
     * 30..80; for example, raw tick 55 in recover gives progress 0.5 and offset -2.
     */
    public float coinPressOffset(float partialTick) {
        if (acceptedKind() != MoneyKind.COIN || !processAnimationRunning) {
            return 0.0F;
        }

        float rawTicks = processTicks + partialTick;
        if (coinMinterRecoverPhase) {
            float recoverProgress = Math.clamp((rawTicks - COIN_MINTER_STAMP_TICKS) / (float) COIN_MINTER_RECOVER_TICKS, 0.0F, 1.0F);
            return -4.0F * (1.0F - recoverProgress);
        }

        float stampProgress = Math.clamp(rawTicks / (float) COIN_MINTER_STAMP_TICKS, 0.0F, 1.0F);
        return -4.0F * stampProgress;
    }

    private void processOneUnit() {
        // A redstone signal pauses the machine without clearing progress or warmup, so removing it
        // resumes where it stopped.
        if (level != null && level.hasNeighborSignal(worldPosition)) {
            setProcessAnimationRunning(false);
            return;
        }

        // The recover phase runs before any order checks, so a coin that was already produced
        // finishes its cycle even if its order was used up.
        if (acceptedKind() == MoneyKind.COIN && coinMinterRecoverPhase) {
            processCoinMinterRecoverPhase();
            return;
        }

        ItemStack orderStack = items.get(ORDER_SLOT);
        if (orderStack.isEmpty()) {
            // With no order, a warmed-up bill printer may idle through its grace period; otherwise
            // all progress is cleared.
            if (tryPreserveBillPrinterWarmupDuringRefill()) {
                return;
            }
            resetProcessing();
            return;
        }
        // An order is present again, so the refill grace counter restarts.
        billPrinterIdleTicks = 0;

        IssuanceOrderData orderData = orderStack.get(ModDataComponents.ISSUANCE_ORDER_DATA.get());
        if (orderData == null || orderData.kind() != acceptedKind()) {
            resetProcessing();
            return;
        }

        // serverTick only calls this on the server side, which makes the ServerLevel cast hold
        // here.
        EconomySavedData savedData = EconomySavedData.get((ServerLevel) level);
        Currency currency = savedData.getCurrency(orderData.currencyId()).orElse(null);
        if (currency == null) {
            resetProcessing();
            return;
        }

        IssuanceOrderData.Entry nextEntry = null;
        Denomination nextDefinition = null;
        // Picks the first entry with a positive amount whose denomination exists, matches this
        // machine's kind and belongs to the order's currency; entries that fail are skipped, not
        // removed.
        for (IssuanceOrderData.Entry entry : orderData.entries()) {
            if (entry.amount() <= 0) {
                continue;
            }

            Denomination definition = savedData.getDenomination(entry.denominationId()).orElse(null);
            if (definition == null || definition.kind() != acceptedKind() || !Objects.equals(definition.currencyId(), currency.id())) {
                continue;
            }

            nextEntry = entry;
            nextDefinition = definition;
            break;
        }

        if (nextEntry == null || nextDefinition == null) {
            resetProcessing();
            return;
        }

        // A different denomination than last tick restarts the cycle, so partial progress never
        // carries over to another denomination.
        if (!Objects.equals(nextDefinition.id(), activeDenominationId)) {
            activeDenominationId = nextDefinition.id();
            processTicks = 0;
            setCoinMinterRecoverPhase(false);
            setChanged();
        }

        ItemStack materialStack = items.get(MATERIAL_SLOT);
        // Missing material clears a bill printer's warmup, while a coin minter only stops its
        // animation and keeps its tick count.
        if (!isValidMaterial(materialStack)) {
            if (acceptedKind() == MoneyKind.BILL) {
                resetProcessing();
            } else {
                setProcessAnimationRunning(false);
            }
            return;
        }

        ItemStack mintedStack = createMintedStack(currency, nextDefinition);
        // A full output slot is handled like missing material: bills reset, coins pause.
        if (!canInsertIntoOutputs(mintedStack)) {
            if (acceptedKind() == MoneyKind.BILL) {
                resetProcessing();
            } else {
                setProcessAnimationRunning(false);
            }
            return;
        }

        // The cycle length is fixed at the start of each bill cycle from the current streak, so it
        // stays constant until that bill is done.
        if (acceptedKind() == MoneyKind.BILL && processTicks == 0) {
            prepareBillPrinterCycle();
        }
        setProcessAnimationRunning(true);

        if (acceptedKind() == MoneyKind.COIN) {
            processCoinMinterStampPhase(orderStack, orderData, nextEntry, currency, nextDefinition, savedData, materialStack, mintedStack);
            return;
        }

        // Bill path: count up to the cycle length, then produce.
        processTicks++;
        if (processTicks < currentMaxProcessTicks()) {
            return;
        }

        processTicks = 0;
        activeDenominationId = null;

        finishProducedUnit(orderStack, orderData, nextEntry, currency, nextDefinition, savedData, materialStack, mintedStack);

        if (level != null) {
            level.playSound(null, worldPosition, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 0.9F, 1.05F);
        }
        // Each finished bill raises the streak, so after the first bill the warmup state exists
        // and the roll animation keeps running between bills.
        advanceBillPrinterWarmup();
        setProcessAnimationRunning(acceptedKind() == MoneyKind.BILL && hasPrinterWarmupState());
        setChanged();
    }

    /**
     * Counts stamp ticks 1..30 and produces the unit at tick 30, then enters recover without
     * resetting processTicks, so recover continues counting from 30.
     */
    private void processCoinMinterStampPhase(ItemStack orderStack, IssuanceOrderData orderData, IssuanceOrderData.Entry nextEntry,
                                             Currency currency, Denomination nextDefinition, EconomySavedData savedData,
                                             ItemStack materialStack, ItemStack mintedStack) {
        setCoinMinterRecoverPhase(false);
        processTicks++;

        // Plays the anvil sound once, at tick 10 of the stamp.
        if (level != null && processTicks == COIN_MINTER_STAMP_SOUND_TICK) {
            level.playSound(null, worldPosition, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.3F, 1.0F);
        }

        if (processTicks < COIN_MINTER_STAMP_TICKS) {
            return;
        }

        finishProducedUnit(orderStack, orderData, nextEntry, currency, nextDefinition, savedData, materialStack, mintedStack);
        setCoinMinterRecoverPhase(true);
        setChanged();
    }

    /**
     * Runs until tick 80 (30 + 50), then clears progress and the active denomination so the next
     * coin starts a fresh stamp at 0.
     */
    private void processCoinMinterRecoverPhase() {
        processTicks++;
        if (processTicks < COIN_MINTER_STAMP_TICKS + COIN_MINTER_RECOVER_TICKS) {
            return;
        }

        processTicks = 0;
        setCoinMinterRecoverPhase(false);
        setProcessAnimationRunning(false);
        activeDenominationId = null;
        setChanged();
    }

    /**
     * Completes one unit: takes one material, puts the minted item in the output, raises the
     * denomination's issued count, records a value snapshot, then takes one from the order.
     */
    private void finishProducedUnit(ItemStack orderStack, IssuanceOrderData orderData, IssuanceOrderData.Entry nextEntry,
                                    Currency currency, Denomination nextDefinition, EconomySavedData savedData,
                                    ItemStack materialStack, ItemStack mintedStack) {
        // The slot is set to EMPTY explicitly once the stack runs out.
        materialStack.shrink(1);
        if (materialStack.isEmpty()) {
            items.set(MATERIAL_SLOT, ItemStack.EMPTY);
        }

        insertIntoOutputs(mintedStack);

        // Rebuilds the denomination with every field copied except issuedCount, which goes up by
        // one, and stores it in place of the old one.
        Denomination updatedDenomination = new Denomination(
                nextDefinition.id(),
                nextDefinition.currencyId(),
                nextDefinition.name(),
                nextDefinition.scaledValue(),
                nextDefinition.kind(),
                nextDefinition.templateId(),
                nextDefinition.baseHue(),
                nextDefinition.baseSaturation(),
                nextDefinition.baseBrightness(),
                nextDefinition.finish(),
                nextDefinition.issuedCount() + 1L,
                nextDefinition.decommissionedCount(),
                nextDefinition.issuanceOrdered(),
                nextDefinition.discontinued()
        );
        savedData.putDenomination(updatedDenomination);
        // Uses the in-game day index as the snapshot key; for example, day time 50000 gives 50000
        // / 24000 = day 2.
        savedData.recordIssuedValueSnapshot(currency.id(), level.getDayTime() / 24_000L, savedData.totalIssuedValueForCurrency(currency.id()));

        IssuanceOrderData updatedOrder = decrementOrder(orderData, nextEntry.denominationId());
        // When the last unit of the order is made, the order item itself is removed from its slot.
        if (updatedOrder.entries().isEmpty()) {
            items.set(ORDER_SLOT, ItemStack.EMPTY);
        } else {
            orderStack.set(ModDataComponents.ISSUANCE_ORDER_DATA.get(), updatedOrder);
            items.set(ORDER_SLOT, orderStack);
        }

        setChanged();
    }

    /**
     * Builds a single coin or bill, chosen by the denomination's kind, carrying the currency's and
     * denomination's display and value data.
     */
    private ItemStack createMintedStack(Currency currency, Denomination denomination) {
        ItemStack minted = new ItemStack(denomination.kind() == MoneyKind.BILL
                ? ModItems.BILL.get().asItem()
                : ModItems.COIN.get().asItem());
        minted.set(ModDataComponents.MONEY_DATA.get(), new MoneyItemData(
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
        return minted;
    }

    /**
     * Takes one unit off only the first positive entry for the denomination and drops any entry
     * that reaches zero or was already non-positive; for example, [A:2, B:0, C:1] with A gives
     * [A:1, C:1], and [A:1] gives an empty list.
     */
    private IssuanceOrderData decrementOrder(IssuanceOrderData orderData, UUID denominationId) {
        List<IssuanceOrderData.Entry> updatedEntries = new ArrayList<>(orderData.entries().size());
        boolean decremented = false;

        for (IssuanceOrderData.Entry entry : orderData.entries()) {
            if (!decremented && entry.denominationId().equals(denominationId) && entry.amount() > 0) {
                if (entry.amount() > 1) {
                    updatedEntries.add(new IssuanceOrderData.Entry(entry.denominationId(), entry.denominationName(), entry.amount() - 1));
                }
                decremented = true;
                continue;
            }

            if (entry.amount() > 0) {
                updatedEntries.add(entry);
            }
        }

        return new IssuanceOrderData(orderData.currencyId(), orderData.currencyCode(), orderData.kind(), List.copyOf(updatedEntries));
    }

    // Keeps a warmed-up bill printer spinning for a short grace period while the order slot is empty.
    private boolean tryPreserveBillPrinterWarmupDuringRefill() {
        // Returns true for empty-slot ticks 1..19 so the caller keeps the warmup; on tick 20 it
        // returns false and the caller resets, which also zeroes the idle counter.
        if (acceptedKind() != MoneyKind.BILL || !hasPrinterWarmupState()) {
            return false;
        }

        setProcessAnimationRunning(true);
        processTicks = 0;
        activeDenominationId = null;
        billPrinterIdleTicks++;
        setChanged();

        if (billPrinterIdleTicks < BILL_PRINTER_REFILL_GRACE_TICKS) {
            return true;
        }

        return false;
    }

    /**
     * Fixes the duration of the bill cycle that is starting from the current streak.
     */
    private void prepareBillPrinterCycle() {
        currentProcessDurationTicks = billPrinterDurationForCurrentStreak();
        setChanged();
    }

    private void advanceBillPrinterWarmup() {
        if (acceptedKind() != MoneyKind.BILL) {
            return;
        }

        // The streak is capped at 12, where the duration has reached its 60-tick minimum.
        billPrinterStreak = Math.min(BILL_PRINTER_MAX_STREAK, billPrinterStreak + 1);
        currentProcessDurationTicks = billPrinterDurationForCurrentStreak();
    }

    /**
     * Brings a bill printer back to its cold 120-tick cycle; coin machines return to 80.
     */
    private void resetBillPrinterWarmup() {
        billPrinterStreak = 0;
        currentProcessDurationTicks = acceptedKind() == MoneyKind.BILL ? BILL_PRINTER_BASE_TICKS : PROCESS_TICKS_PER_UNIT;
        billPrinterIdleTicks = 0;
    }

    /**
     * True only for bill machines that have a streak or a duration other than the base 120 ticks.
     */
    private boolean hasPrinterWarmupState() {
        return acceptedKind() == MoneyKind.BILL && (billPrinterStreak != 0 || currentProcessDurationTicks != BILL_PRINTER_BASE_TICKS);
    }

    /**
     * Takes 5 ticks off per streak step, never going below 60; for example, streak 3 gives 120 -
     * 15 = 105 ticks.
     */
    private int billPrinterDurationForCurrentStreak() {
        return Math.max(BILL_PRINTER_MIN_TICKS, BILL_PRINTER_BASE_TICKS - billPrinterStreak * BILL_PRINTER_TICK_STEP);
    }

    /**
     * Coins always use the fixed 80-tick cycle; the bill duration is floored at 1 so the progress
     * division never divides by zero.
     */
    private int currentMaxProcessTicks() {
        return acceptedKind() == MoneyKind.BILL ? Math.max(1, currentProcessDurationTicks) : PROCESS_TICKS_PER_UNIT;
    }

    private void resetProcessing() {
        // Returns early when already idle, so an empty or invalid machine does not mark itself
        // changed or send a client update every tick.
        if (processTicks == 0 && activeDenominationId == null && !processAnimationRunning && !hasPrinterWarmupState()) {
            return;
        }

        setProcessAnimationRunning(false);
        setCoinMinterRecoverPhase(false);
        processTicks = 0;
        activeDenominationId = null;
        resetBillPrinterWarmup();
        setChanged();
    }

    /**
     * Scales the 80-tick roll clip to fit one bill cycle; for example, a 60-tick cycle plays it at
     * about 1.33x and a 120-tick cycle at about 0.67x.
     */
    private float currentAnimationSpeed() {
        if (acceptedKind() != MoneyKind.BILL) {
            return 1.0F;
        }
        return BILL_PRINTER_ANIMATION_TICKS / (float) Math.max(1, currentProcessDurationTicks);
    }

    /**
     * Sends a client update only when the flag actually changes, which keeps packets to state
     * transitions.
     */
    private void setProcessAnimationRunning(boolean running) {
        if (processAnimationRunning == running) {
            return;
        }

        processAnimationRunning = running;
        syncClientAnimationState();
    }

    private void setCoinMinterRecoverPhase(boolean recovering) {
        if (coinMinterRecoverPhase == recovering) {
            return;
        }

        coinMinterRecoverPhase = recovering;
        syncClientAnimationState();
    }

    private void syncClientAnimationState() {
        if (level == null || level.isClientSide) {
            return;
        }

        BlockState state = getBlockState();
        // Flag 3 both notifies neighbours and sends the block to clients; the client then gets
        // getUpdatePacket with the full saved tag.
        level.sendBlockUpdated(worldPosition, state, state, 3);
    }

    /**
     * An order is accepted only if it carries issuance order data of this machine's kind.
     */
    public boolean isValidOrder(ItemStack stack) {
        IssuanceOrderData data = stack.get(ModDataComponents.ISSUANCE_ORDER_DATA.get());
        return data != null && data.kind() == acceptedKind();
    }

    /**
     * Accepts a money item of this machine's kind with no monetary value. Otherwise only paper
     * works for bills and the c:nuggets tag for coins.
     */
    public boolean isValidMaterial(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }

        MoneyItemData moneyData = stack.get(ModDataComponents.MONEY_DATA.get());
        // A blank money item of the other kind does not match here and falls through to the paper
        // or nugget checks.
        if (moneyData != null && !moneyData.hasMonetaryValue() && moneyData.kind() == acceptedKind()) {
            return true;
        }

        if (acceptedKind() == MoneyKind.BILL) {
            return stack.is(Items.PAPER);
        }
        return stack.is(NUGGET_TAG);
    }

    /**
     * Uses the same slot test as insertIntoOutputs, so production only happens when the insert
     * will find room.
     */
    private boolean canInsertIntoOutputs(ItemStack stack) {
        for (int slot = FIRST_OUTPUT_SLOT; slot < SLOT_COUNT; slot++) {
            ItemStack existing = items.get(slot);
            if (existing.isEmpty()) {
                return true;
            }
            // Room means the same item with identical components and a count below its stack
            // limit.
            if (ItemStack.isSameItemSameComponents(existing, stack) && existing.getCount() < existing.getMaxStackSize()) {
                return true;
            }
        }
        return false;
    }

    private void insertIntoOutputs(ItemStack stack) {
        for (int slot = FIRST_OUTPUT_SLOT; slot < SLOT_COUNT; slot++) {
            ItemStack existing = items.get(slot);
            if (existing.isEmpty()) {
                // Stores a copy so the output slot never shares an instance with the caller's
                // stack.
                items.set(slot, stack.copy());
                return;
            }
            if (ItemStack.isSameItemSameComponents(existing, stack) && existing.getCount() < existing.getMaxStackSize()) {
                // Adds one, matching the single item that createMintedStack creates.
                existing.grow(1);
                return;
            }
        }
    }

    @Override
    public int getContainerSize() {
        return SLOT_COUNT;
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack item : items) {
            if (!item.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // Marks the entity changed only when something was actually removed.
        ItemStack removed = ContainerHelper.removeItem(items, slot, amount);
        if (!removed.isEmpty()) {
            setChanged();
        }
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // Takes the whole stack without calling setChanged.
        return ContainerHelper.takeItem(items, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // The order slot holds a single order; the stack is copied first so the caller's stack
        // keeps its count.
        if (slot == ORDER_SLOT && !stack.isEmpty() && stack.getCount() > 1) {
            stack = stack.copy();
            stack.setCount(1);
        }

        items.set(slot, stack);
        // The stored reference is clamped after it is inserted, so the slot holds at most the
        // container's stack limit.
        if (stack.getCount() > getMaxStackSize()) {
            stack.setCount(getMaxStackSize());
        }
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        // Usable only while this entity is still at its position and the player is within 8 blocks
        // (64 is 8 squared) of the block centre.
        return level != null && level.getBlockEntity(worldPosition) == this
                && player.distanceToSqr(worldPosition.getX() + 0.5D, worldPosition.getY() + 0.5D, worldPosition.getZ() + 0.5D) <= 64.0D;
    }

    @Override
    public void clearContent() {
        items.clear();
        setChanged();
    }

    @Override
    public int[] getSlotsForFace(Direction direction) {
        if (direction == Direction.UP) {
            return TOP_SLOTS;
        }
        if (direction == Direction.DOWN) {
            return BOTTOM_SLOTS;
        }
        return SIDE_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction direction) {
        if (direction == Direction.UP) {
            // Automation from above can insert an order only into an empty order slot.
            return slot == ORDER_SLOT && items.get(ORDER_SLOT).isEmpty() && isValidOrder(stack);
        }
        if (direction == Direction.DOWN) {
            return false;
        }
        return slot == MATERIAL_SLOT && isValidMaterial(stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction direction) {
        // Only the bottom face can extract, and only from output slots.
        return direction == Direction.DOWN && slot >= FIRST_OUTPUT_SLOT;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Output slots never accept manual placement; only production fills them.
        return switch (slot) {
            case ORDER_SLOT -> items.get(ORDER_SLOT).isEmpty() && isValidOrder(stack);
            case MATERIAL_SLOT -> isValidMaterial(stack);
            default -> false;
        };
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable(getBlockState().getBlock().getDescriptionId());
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new CurrencyIssuanceMachineMenu(containerId, inventory, this, dataAccess);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // When stopped, the controller also resets its animation, so the next start plays from the
        // first frame; bills loop the roll, and coins play stamp or recover depending on the
        // synced phase flag.
        controllers.add(new AnimationController<>(this, PROCESS_CONTROLLER, state -> {
            if (!processAnimationRunning) {
                state.getController().stop();
                state.resetCurrentAnimation();
                return PlayState.STOP;
            }
            state.setControllerSpeed(currentAnimationSpeed());
            if (acceptedKind() == MoneyKind.BILL) {
                return state.setAndContinue(BILL_PRINTER_ROLL_ANIMATION);
            }
            return state.setAndContinue(coinMinterRecoverPhase ? COIN_MINTER_RECOVER_ANIMATION : COIN_MINTER_STAMP_ANIMATION);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return animatableCache;
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A fresh list is built before loading, so slots missing from the tag end up empty instead
        // of keeping old stacks.
        items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);
        processTicks = Math.max(0, tag.getInt("process_ticks"));
        activeDenominationId = tag.hasUUID("active_denomination_id") ? tag.getUUID("active_denomination_id") : null;
        processAnimationRunning = tag.getBoolean("process_animation_running");
        coinMinterRecoverPhase = tag.getBoolean("coin_minter_recover_phase");
        // A missing duration key falls back to the kind's default, and the result is floored at 1.
        currentProcessDurationTicks = Math.max(1, tag.contains("current_process_duration_ticks")
                ? tag.getInt("current_process_duration_ticks")
                : (acceptedKind() == MoneyKind.BILL ? BILL_PRINTER_BASE_TICKS : PROCESS_TICKS_PER_UNIT));
        billPrinterStreak = Math.max(0, tag.getInt("bill_printer_streak"));
        billPrinterIdleTicks = Math.max(0, tag.getInt("bill_printer_idle_ticks"));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Every field read by loadAdditional is written here under the same key, and the UUID is
        // only written when one is set.
        ContainerHelper.saveAllItems(tag, items, registries);
        tag.putInt("process_ticks", processTicks);
        if (activeDenominationId != null) {
            tag.putUUID("active_denomination_id", activeDenominationId);
        }
        tag.putBoolean("process_animation_running", processAnimationRunning);
        tag.putBoolean("coin_minter_recover_phase", coinMinterRecoverPhase);
        tag.putInt("current_process_duration_ticks", currentProcessDurationTicks);
        tag.putInt("bill_printer_streak", billPrinterStreak);
        tag.putInt("bill_printer_idle_ticks", billPrinterIdleTicks);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the full saved tag, so clients receive the animation flags, progress and duration
        // the renderer reads.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
