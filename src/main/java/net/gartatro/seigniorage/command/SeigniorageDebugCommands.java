/*
 * Registers operator debug commands under "/seigniorage debug". They create throwaway currencies
 * and denominations, hand out money items, and exercise the closest-withdraw and closest-payment
 * searches of EconomySavedData against one shared debug reserve. Each handler reads its arguments
 * from the Brigadier context, looks up state in the level's EconomySavedData and reports back
 * through the command source; most handlers reject a non-player source first. Reserves are never
 * edited in place: each change builds a new Reserve with a copied count map and stores it with
 * putReserve. Money moves between that reserve and the player in two ways: new stacks carrying
 * MONEY_DATA are created, or existing stacks in the inventory and inside wallet contents are
 * shrunk.
 */
package net.gartatro.seigniorage.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.gartatro.seigniorage.economy.Currency;
import net.gartatro.seigniorage.economy.Denomination;
import net.gartatro.seigniorage.economy.EconomySavedData;
import net.gartatro.seigniorage.economy.EconomyService;
import net.gartatro.seigniorage.economy.Group;
import net.gartatro.seigniorage.economy.GroupMember;
import net.gartatro.seigniorage.economy.GroupRole;
import net.gartatro.seigniorage.economy.MoneyMath;
import net.gartatro.seigniorage.economy.PlayerRef;
import net.gartatro.seigniorage.economy.Reserve;
import net.gartatro.seigniorage.item.ModItems;
import net.gartatro.seigniorage.money.MoneyItemData;
import net.gartatro.seigniorage.money.MoneyKind;
import net.gartatro.seigniorage.money.WalletContents;
import net.gartatro.seigniorage.registry.ModDataComponents;

/**
 * The GAME bus subscription lets NeoForge call the static register handler whenever the server
 * builds its commands.
 */
@EventBusSubscriber(modid = "seigniorage", bus = EventBusSubscriber.Bus.GAME)
public final class SeigniorageDebugCommands {
    /**
     * Shared unseeded generator for codes, symbols, denomination names, values and float draws, so
     * nothing produced here repeats between runs.
     */
    private static final Random RANDOM = new Random();
    /**
     * Fixed id, so every reserve subcommand reads and writes the same Reserve record in
     * EconomySavedData. currentDebugReserve creates it on demand, and seed_from_runtime overwrites
     * it.
     */
    private static final UUID DEBUG_RESERVE_ID = UUID.fromString("44444444-4444-4444-4444-444444444444");

    private SeigniorageDebugCommands() {
    }

    /**
     * Event entry point. It delegates to the overload below, so the same tree can also be built on
     * any dispatcher passed in directly.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * Builds the whole tree under "seigniorage debug". Permission level 2 is required on each
     * currency and issuance leaf, and once on the reserve branch, which also covers the
     * closest_withdraw and closest_payment subtrees nested inside it. The debug literal itself has
     * no requirement.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // With only code and value, the command previews the lower and upper options. Adding a
        // choice runs the confirm handler, which recomputes the options rather than reusing the
        // preview, so it acts on the reserve as it stands at confirm time.
        LiteralArgumentBuilder<CommandSourceStack> closestWithdraw = Commands.literal("closest_withdraw")
                .then(Commands.argument("code", StringArgumentType.word())
                        .then(Commands.argument("value", StringArgumentType.word())
                                .executes(SeigniorageDebugCommands::debugClosestWithdraw)
                                .then(Commands.argument("choice", StringArgumentType.word())
                                        .suggests((context, builder) -> {
                                            // These are only suggestions. The parser accepts any
                                            // word, and PaymentChoice.parse rejects anything other
                                            // than these two when the command runs.
                                            builder.suggest("lower");
                                            builder.suggest("upper");
                                            return builder.buildFuture();
                                        })
                                        .executes(SeigniorageDebugCommands::confirmClosestWithdraw))));

        // Same shape as closest_withdraw, but here the player's own money pays and the debug
        // reserve supplies the change.
        LiteralArgumentBuilder<CommandSourceStack> closestPayment = Commands.literal("closest_payment")
                .then(Commands.argument("code", StringArgumentType.word())
                        .then(Commands.argument("value", StringArgumentType.word())
                                .executes(SeigniorageDebugCommands::debugClosestPayment)
                                .then(Commands.argument("choice", StringArgumentType.word())
                                        .suggests((context, builder) -> {
                                            builder.suggest("lower");
                                            builder.suggest("upper");
                                            return builder.buildFuture();
                                        })
                                        .executes(SeigniorageDebugCommands::confirmClosestPayment))));

        LiteralArgumentBuilder<CommandSourceStack> reserve = Commands.literal("reserve")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("player_runtime")
                        .executes(SeigniorageDebugCommands::debugPlayerRuntimeReserve))
                .then(Commands.literal("status")
                        .executes(SeigniorageDebugCommands::debugReserveStatus))
                .then(Commands.literal("seed_from_runtime")
                        .executes(SeigniorageDebugCommands::debugReserveSeedFromRuntime))
                .then(closestWithdraw)
                .then(closestPayment);

        dispatcher.register(Commands.literal("seigniorage")
                .then(Commands.literal("debug")
                        .then(Commands.literal("currency")
                                .then(Commands.literal("owner")
                                        .requires(source -> source.hasPermission(2))
                                        .executes(SeigniorageDebugCommands::createOwnedCurrency))
                                .then(Commands.literal("member")
                                        .requires(source -> source.hasPermission(2))
                                        .executes(SeigniorageDebugCommands::createMemberCurrency))
                                .then(Commands.literal("denominations")
                                        .requires(source -> source.hasPermission(2))
                                        .then(Commands.argument("code", StringArgumentType.word())
                                                .then(Commands.argument("count", IntegerArgumentType.integer(1, 256))
                                                        .executes(SeigniorageDebugCommands::addRandomDenominations)))))
                        .then(Commands.literal("issuance")
                                .then(Commands.literal("print_held")
                                        .requires(source -> source.hasPermission(2))
                                        .executes(SeigniorageDebugCommands::printHeldIssuanceOrder))
                                .then(Commands.literal("give_currency_set")
                                        .requires(source -> source.hasPermission(2))
                                        .then(Commands.argument("code", StringArgumentType.word())
                                                .executes(SeigniorageDebugCommands::giveCurrencySet))))
                        .then(reserve)));
    }

    /**
     * Handlers return Brigadier's result: 0 on failure and a positive number on success. Passing
     * true to sendSuccess lets the message be broadcast to other operators and logged; the listing
     * commands pass false.
     */
    private static int createOwnedCurrency(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.literal("This command can only be run by a player."));
            return 0;
        }

        // The currency's owning group is the player's personal group (see
        // createRandomOwnedCurrency).
        EconomySavedData data = EconomySavedData.get(player.serverLevel());
        Currency currency = createRandomOwnedCurrency(data, player);
        context.getSource().sendSuccess(
                () -> Component.literal("Created owned debug currency " + currency.code() + " for " + player.getName().getString() + "."),
                true
        );
        return 1;
    }

    private static int createMemberCurrency(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.literal("This command can only be run by a player."));
            return 0;
        }

        EconomySavedData data = EconomySavedData.get(player.serverLevel());
        // Unlike the owner variant, this leaves the player only a member of the group that owns
        // the currency.
        Currency currency = createRandomMemberCurrency(data, player);
        context.getSource().sendSuccess(
                () -> Component.literal("Created member debug currency " + currency.code() + " for " + player.getName().getString() + "."),
                true
        );
        return 1;
    }

    /**
     * ensurePersonalGroup supplies the owning group, creating it if it is absent. Name, code and
     * unit name all derive from one fresh three-letter code; for example, code QZX gives "Debug
     * QZX Currency" and the unit "debug qzx unit".
     */
    private static Currency createRandomOwnedCurrency(EconomySavedData data, ServerPlayer player) {
        String code = nextUnusedCode(data);
        String base = "Debug " + code;
        Group personalGroup = data.ensurePersonalGroup(player.getUUID(), player.getGameProfile().getName());
        // The last argument divides the level's day time by 24000, the number of ticks in a
        // Minecraft day, giving a day count; for example, day time 50000 gives day 2.
        Currency currency = new Currency(
                UUID.randomUUID(),
                personalGroup.id(),
                base + " Currency",
                code,
                base.toLowerCase(Locale.ROOT) + " unit",
                nextUnusedSymbol(data),
                player.serverLevel().getDayTime() / 24000L
        );
        data.putCurrency(currency);
        return currency;
    }

    /**
     * Builds a new group whose OWNER is an invented PlayerRef with a random UUID named
     * "DebugOwner" plus the code, then adds the calling player as MEMBER.
     */
    private static Currency createRandomMemberCurrency(EconomySavedData data, ServerPlayer player) {
        String code = nextUnusedCode(data);
        String base = "Debug " + code;
        Group ownerGroup = new Group(UUID.randomUUID());
        // The group is stored before its members are added and before the currency refers to its
        // id.
        data.putGroup(ownerGroup);

        PlayerRef fakeOwner = new PlayerRef(UUID.randomUUID(), "DebugOwner" + code);
        data.addGroupMember(new GroupMember(ownerGroup.id(), fakeOwner, GroupRole.OWNER));
        data.addGroupMember(new GroupMember(ownerGroup.id(), new PlayerRef(player.getUUID(), player.getGameProfile().getName()), GroupRole.MEMBER));

        Currency currency = new Currency(
                UUID.randomUUID(),
                ownerGroup.id(),
                base + " Currency",
                code,
                base.toLowerCase(Locale.ROOT) + " unit",
                nextUnusedSymbol(data),
                player.serverLevel().getDayTime() / 24000L
        );
        data.putCurrency(currency);
        return currency;
    }

    /**
     * A missing currency is reported with the typed code upper-cased. On success the command
     * result is the number of denominations created.
     */
    private static int addRandomDenominations(CommandContext<CommandSourceStack> context) {
        EconomySavedData data = EconomySavedData.get(context.getSource().getLevel());
        String code = StringArgumentType.getString(context, "code");
        int count = IntegerArgumentType.getInteger(context, "count");
        Currency currency = data.findCurrencyByCode(code).orElse(null);
        if (currency == null) {
            context.getSource().sendFailure(Component.literal("No currency exists with code " + code.toUpperCase(Locale.ROOT) + "."));
            return 0;
        }

        int created = addRandomDenominations(data, currency, count);
        // Zero means no denomination was stored, so the command reports failure rather than
        // success.
        if (created <= 0) {
            context.getSource().sendFailure(Component.literal("Could not create any more denominations for " + currency.code() + "."));
            return 0;
        }

        context.getSource().sendSuccess(
                () -> Component.literal("Created " + created + " random denomination" + (created == 1 ? "" : "s") + " for " + currency.code() + "."),
                true
        );
        return created;
    }

    /**
     * All minting logic lives in EconomyService. This handler only relays the Result message, as a
     * failure or a success.
     */
    private static int printHeldIssuanceOrder(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.literal("This command can only be run by a player."));
            return 0;
        }

        EconomyService.Result result = EconomyService.mintFromHeldIssuanceOrder(player);
        if (!result.success()) {
            context.getSource().sendFailure(result.message());
            return 0;
        }

        context.getSource().sendSuccess(result::message, true);
        return 1;
    }

    /**
     * Gives one item of each of the currency's denominations and counts how many
     * giveDenominationToPlayer calls reported success. That count becomes the command result.
     */
    private static int giveCurrencySet(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.literal("This command can only be run by a player."));
            return 0;
        }

        EconomySavedData data = EconomySavedData.get(player.serverLevel());
        String code = StringArgumentType.getString(context, "code");
        Currency currency = data.findCurrencyByCode(code).orElse(null);
        if (currency == null) {
            context.getSource().sendFailure(Component.literal("Unknown currency code."));
            return 0;
        }

        List<Denomination> denominations = data.denominationsForCurrency(currency.id());
        if (denominations.isEmpty()) {
            context.getSource().sendFailure(Component.literal("That currency has no denominations."));
            return 0;
        }

        int given = 0;
        for (Denomination denomination : denominations) {
            if (EconomyService.giveDenominationToPlayer(player, denomination.id(), 1L)) {
                given++;
            }
        }

        if (given <= 0) {
            context.getSource().sendFailure(Component.literal("No denomination copies were given."));
            return 0;
        }

        // Copied into an effectively final local, because the lambda below cannot capture the
        // counter that the loop mutated.
        int totalGiven = given;
        context.getSource().sendSuccess(
                () -> Component.literal("Gave 1 copy of " + totalGiven + " denomination" + (totalGiven == 1 ? "" : "s") + " from " + currency.code() + "."),
                true
        );
        return given;
    }

    /**
     * Shows, without storing it, the reserve that EconomyService.runtimeReserveFromPlayer reports
     * for the player. The output is a total item count, the number of distinct denomination
     * entries, then the per-currency breakdown from describeReserve.
     */
    private static int debugPlayerRuntimeReserve(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.literal("This command can only be run by a player."));
            return 0;
        }

        EconomySavedData data = EconomySavedData.get(player.serverLevel());
        Reserve runtimeReserve = EconomyService.runtimeReserveFromPlayer(player);
        context.getSource().sendSuccess(
                () -> Component.literal(
                        "Runtime reserve: "
                                + data.totalDenominationCount(runtimeReserve)
                                + " denomination items across "
                                + runtimeReserve.denominationCounts().size()
                                + " denomination entries."
                ),
                false
        );

        for (String line : describeReserve(runtimeReserve, data)) {
            context.getSource().sendSuccess(() -> Component.literal(line), false);
        }
        return 1;
    }

    /**
     * Same listing for the stored debug reserve. currentDebugReserve creates and stores an empty
     * reserve the first time this runs.
     */
    private static int debugReserveStatus(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.literal("This command can only be run by a player."));
            return 0;
        }

        EconomySavedData data = EconomySavedData.get(player.serverLevel());
        Reserve debugReserve = currentDebugReserve(data);
        context.getSource().sendSuccess(
                () -> Component.literal(
                        "Debug reserve: "
                                + data.totalDenominationCount(debugReserve)
                                + " denomination items across "
                                + debugReserve.denominationCounts().size()
                                + " denomination entries."
                ),
                false
        );

        for (String line : describeReserve(debugReserve, data)) {
            context.getSource().sendSuccess(() -> Component.literal(line), false);
        }
        return 1;
    }

    /**
     * Replaces the debug reserve wholesale with the counts of the player's runtime reserve.
     * Earlier debug contents are discarded, not merged.
     */
    private static int debugReserveSeedFromRuntime(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.literal("This command can only be run by a player."));
            return 0;
        }

        EconomySavedData data = EconomySavedData.get(player.serverLevel());
        Reserve runtimeReserve = EconomyService.runtimeReserveFromPlayer(player);
        // Copying into a new map means the seeded reserve does not share the runtime reserve's map
        // instance.
        LinkedHashMap<UUID, Long> copiedCounts = new LinkedHashMap<>(runtimeReserve.denominationCounts());
        // Integer.MAX_VALUE becomes the value maxTotalDenominations() returns, the largest cap an
        // int allows.
        Reserve seeded = new Reserve(DEBUG_RESERVE_ID, Integer.MAX_VALUE, copiedCounts);
        data.putReserve(seeded);

        int entries = copiedCounts.size();
        long totalItems = data.totalDenominationCount(seeded);
        context.getSource().sendSuccess(
                () -> Component.literal(
                        "Seeded debug reserve from runtime: "
                                + totalItems
                                + " items across "
                                + entries
                                + " denomination entries."
                ),
                true
        );
        return 1;
    }

    /**
     * Preview only. It computes lower and upper withdraw options for the target value from the
     * debug reserve and prints them; nothing is moved.
     */
    private static int debugClosestWithdraw(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.literal("This command can only be run by a player."));
            return 0;
        }

        EconomySavedData data = EconomySavedData.get(player.serverLevel());
        Currency currency = data.findCurrencyByCode(StringArgumentType.getString(context, "code")).orElse(null);
        if (currency == null) {
            context.getSource().sendFailure(Component.literal("Unknown currency code."));
            return 0;
        }

        Reserve debugReserve = currentDebugReserve(data);
        // parseDebugValue maps unparsable text to -1, so this check rejects both bad text and
        // negative amounts.
        long targetValue = parseDebugValue(context, "value");
        if (targetValue < 0L) {
            context.getSource().sendFailure(Component.literal("Enter a valid value."));
            return 0;
        }

        EconomySavedData.ReserveClosestWithdrawalOptions options = data.findClosestWithdrawOptions(debugReserve, currency.id(), targetValue);
        sendWithdrawOptions(context.getSource(), currency, targetValue, options);
        return 1;
    }

    /**
     * Confirms a withdraw. It re-runs the search, picks the lower or upper option, takes those
     * counts out of the debug reserve and creates matching items for the player.
     */
    private static int confirmClosestWithdraw(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.literal("This command can only be run by a player."));
            return 0;
        }

        EconomySavedData data = EconomySavedData.get(player.serverLevel());
        Currency currency = data.findCurrencyByCode(StringArgumentType.getString(context, "code")).orElse(null);
        if (currency == null) {
            context.getSource().sendFailure(Component.literal("Unknown currency code."));
            return 0;
        }

        long targetValue = parseDebugValue(context, "value");
        if (targetValue < 0L) {
            context.getSource().sendFailure(Component.literal("Enter a valid value."));
            return 0;
        }

        PaymentChoice choice = PaymentChoice.parse(StringArgumentType.getString(context, "choice"));
        if (choice == null) {
            context.getSource().sendFailure(Component.literal("Choice must be lower or upper."));
            return 0;
        }

        Reserve debugReserve = currentDebugReserve(data);
        EconomySavedData.ReserveClosestWithdrawalOptions options = data.findClosestWithdrawOptions(debugReserve, currency.id(), targetValue);
        EconomySavedData.ReserveWithdrawalOption selected = switch (choice) {
            case LOWER -> options.lower().orElse(null);
            case UPPER -> options.upper().orElse(null);
        };
        if (selected == null) {
            context.getSource().sendFailure(Component.literal("No " + choice.serializedName + " withdraw option is available."));
            return 0;
        }

        // Entries are folded into one count per denomination id, dropping non-positive ones. The
        // same map drives both the reserve removal and the items given.
        Map<UUID, Long> withdrawnCounts = countsFromEntries(selected.entries());
        Reserve updatedReserve = reserveWithRemovedCounts(debugReserve, withdrawnCounts);
        // The reserve is saved before the items are created. giveMoneyToPlayer has no failure
        // path, because it drops whatever does not fit.
        data.putReserve(updatedReserve);
        giveMoneyToPlayer(player, data, withdrawnCounts);
        // Marks the inventory dirty and pushes slot changes to the client, so new items appear
        // without reopening the screen.
        player.getInventory().setChanged();
        player.inventoryMenu.broadcastChanges();

        context.getSource().sendSuccess(
                () -> Component.literal("Confirmed " + choice.serializedName + " withdraw: " + describeWithdrawOption(selected)),
                true
        );
        context.getSource().sendSuccess(
                () -> Component.literal("Debug reserve now holds " + data.totalDenominationCount(updatedReserve) + " denomination items."),
                false
        );
        return 1;
    }

    /**
     * Preview for a payment: the player's runtime reserve is the payer and the debug reserve
     * supplies change. It prints item counts for both sources, notes when the reserve holds none
     * of the currency, then prints the lower and upper payment options.
     */
    private static int debugClosestPayment(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.literal("This command can only be run by a player."));
            return 0;
        }

        EconomySavedData data = EconomySavedData.get(player.serverLevel());
        Currency currency = data.findCurrencyByCode(StringArgumentType.getString(context, "code")).orElse(null);
        if (currency == null) {
            context.getSource().sendFailure(Component.literal("Unknown currency code."));
            return 0;
        }

        Reserve runtimeReserve = EconomyService.runtimeReserveFromPlayer(player);
        long targetValue = parseDebugValue(context, "value");
        if (targetValue < 0L) {
            context.getSource().sendFailure(Component.literal("Enter a valid value."));
            return 0;
        }

        Reserve debugReserve = currentDebugReserve(data);
        long runtimeItemCount = data.totalDenominationCount(runtimeReserve);
        // Counts only this currency's items, whereas totalDenominationCount covers every currency.
        long runtimeCurrencyCount = currencyItemCount(data, runtimeReserve, currency.id());
        long debugItemCount = data.totalDenominationCount(debugReserve);
        long debugCurrencyCount = currencyItemCount(data, debugReserve, currency.id());

        context.getSource().sendSuccess(
                () -> Component.literal(
                        "Payer source (runtime): " + runtimeItemCount + " items, "
                                + runtimeCurrencyCount + " in " + currency.code() + "."
                ),
                false
        );
        context.getSource().sendSuccess(
                () -> Component.literal(
                        "Change source (debug reserve): " + debugItemCount + " items, "
                                + debugCurrencyCount + " in " + currency.code() + "."
                ),
                false
        );
        if (debugCurrencyCount <= 0L) {
            context.getSource().sendSuccess(
                    () -> Component.literal("Note: debug reserve has no " + currency.code() + " change denominations right now."),
                    false
            );
        }

        EconomySavedData.ReserveClosestPaymentOptions options = data.findClosestPaymentOptions(runtimeReserve, debugReserve, currency.id(), targetValue);
        sendPaymentOptions(context.getSource(), currency, targetValue, options);
        return 1;
    }

    /**
     * Confirms a payment in a fixed order. It re-runs the search and takes the tender out of the
     * player's inventory and wallets. Only if that succeeds does it update the reserve and hand
     * over change.
     */
    private static int confirmClosestPayment(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.literal("This command can only be run by a player."));
            return 0;
        }

        EconomySavedData data = EconomySavedData.get(player.serverLevel());
        Currency currency = data.findCurrencyByCode(StringArgumentType.getString(context, "code")).orElse(null);
        if (currency == null) {
            context.getSource().sendFailure(Component.literal("Unknown currency code."));
            return 0;
        }

        long targetValue = parseDebugValue(context, "value");
        if (targetValue < 0L) {
            context.getSource().sendFailure(Component.literal("Enter a valid value."));
            return 0;
        }

        PaymentChoice choice = PaymentChoice.parse(StringArgumentType.getString(context, "choice"));
        if (choice == null) {
            context.getSource().sendFailure(Component.literal("Choice must be lower or upper."));
            return 0;
        }

        Reserve payerReserve = EconomyService.runtimeReserveFromPlayer(player);
        Reserve debugReserve = currentDebugReserve(data);
        EconomySavedData.ReserveClosestPaymentOptions options = data.findClosestPaymentOptions(payerReserve, debugReserve, currency.id(), targetValue);
        EconomySavedData.ReservePaymentOption selected = choice.select(options);
        if (selected == null) {
            context.getSource().sendFailure(Component.literal("No " + choice.serializedName + " payment option is available."));
            return 0;
        }

        Map<UUID, Long> tenderCounts = countsFromEntries(selected.tender().entries());
        // If the tender cannot be fully found, the handler stops here, before the reserve is
        // touched or any change is given.
        if (!removeMoneyFromPlayer(player, tenderCounts)) {
            context.getSource().sendFailure(Component.literal("Could not remove the tender from the player's inventory or wallets."));
            return 0;
        }

        // Tender is added before change is removed, so a denomination used in both nets out.
        // Example: the reserve holds 0 of X, the tender is 2 X and the change is 1 X. Adding gives
        // 2, then removing leaves 1. Removing first would drop the absent entry, and adding
        // afterwards would leave 2.
        Reserve updatedReserve = reserveWithAddedCounts(debugReserve, tenderCounts);
        Map<UUID, Long> changeCounts = countsFromEntries(selected.change().entries());
        updatedReserve = reserveWithRemovedCounts(updatedReserve, changeCounts);
        data.putReserve(updatedReserve);
        giveMoneyToPlayer(player, data, changeCounts);
        player.getInventory().setChanged();
        player.inventoryMenu.broadcastChanges();

        // Effectively final copy for the lambda, since updatedReserve was reassigned.
        Reserve confirmedReserve = updatedReserve;
        context.getSource().sendSuccess(
                () -> Component.literal("Confirmed " + choice.serializedName + " payment: " + describePaymentOption(selected)),
                true
        );
        context.getSource().sendSuccess(
                () -> Component.literal("Debug reserve now holds " + data.totalDenominationCount(confirmedReserve) + " denomination items."),
                false
        );
        return 1;
    }

    /**
     * Makes up to 2000 random draws from the 17,576 possible three-letter codes and throws
     * IllegalStateException if every draw is already taken.
     */
    private static String nextUnusedCode(EconomySavedData data) {
        for (int attempt = 0; attempt < 2000; attempt++) {
            String code = randomCode();
            if (data.findCurrencyByCode(code).isEmpty()) {
                return code;
            }
        }
        throw new IllegalStateException("Failed to generate a unique debug currency code.");
    }

    private static String randomCode() {
        // Each character is uniform over A to Z.
        char[] chars = new char[3];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) ('A' + RANDOM.nextInt(26));
        }
        return new String(chars);
    }

    /**
     * Draws a 16-bit symbol bitmap in 0..65535, retrying up to 2000 times until no currency uses
     * it.
     */
    private static int nextUnusedSymbol(EconomySavedData data) {
        for (int attempt = 0; attempt < 2000; attempt++) {
            int bitmap = RANDOM.nextInt(1 << 16);
            if (data.findCurrencyBySymbolBitmap16(bitmap).isEmpty()) {
                return bitmap;
            }
        }
        throw new IllegalStateException("Failed to generate a unique debug currency symbol.");
    }

    /**
     * First collects the normalised names of the currency's existing denominations so new names
     * cannot collide. Each pass then creates and stores one denomination until requestedCount
     * exist. Kind, matching template id and value are random. The three float draws lie in [0,1),
     * [0.35,0.95) and [0.45,0.95), the int draw in 0..100, and the remaining fields are fixed at 0
     * and false.
     */
    private static int addRandomDenominations(EconomySavedData data, Currency currency, int requestedCount) {
        Set<String> usedNames = new HashSet<>();
        for (Denomination denomination : data.denominationsForCurrency(currency.id())) {
            usedNames.add(EconomySavedData.normalizeName(denomination.name()));
        }

        int created = 0;
        for (int attempt = 0; attempt < requestedCount * 32 && created < requestedCount; attempt++) {
            String name = nextUnusedDenominationName(currency.code(), usedNames);
            MoneyKind kind = randomMoneyKind();
            Denomination denomination = new Denomination(
                    UUID.randomUUID(),
                    currency.id(),
                    name,
                    randomDenominationValue(),
                    kind,
                    randomTemplateId(kind),
                    RANDOM.nextFloat(),
                    0.35F + RANDOM.nextFloat() * 0.60F,
                    0.45F + RANDOM.nextFloat() * 0.50F,
                    RANDOM.nextInt(101),
                    0L,
                    0L,
                    false,
                    false
            );
            // Each denomination is stored as soon as it is made, so if the name generator throws,
            // the earlier ones stay in place.
            data.putDenomination(denomination);
            created++;
        }
        return created;
    }

    /**
     * Candidates take the form "Debug <code> <n>" with n in 1000..9999. Set.add returns false for
     * a name already present. A successful add reserves the name for the rest of this batch. After
     * 2048 collisions the method throws.
     */
    private static String nextUnusedDenominationName(String code, Set<String> usedNames) {
        for (int attempt = 0; attempt < 2048; attempt++) {
            String candidate = "Debug " + code + " " + (1000 + RANDOM.nextInt(9000));
            if (usedNames.add(EconomySavedData.normalizeName(candidate))) {
                return candidate;
            }
        }
        throw new IllegalStateException("Failed to generate a unique denomination name.");
    }

    /**
     * whole lies in 1..10000 and cents in 0..99. They are combined through MoneyMath.SCALE and
     * DENOMINATION_STEP, and Math.min keeps the result at or below the literal cap.
     */
    private static long randomDenominationValue() {
        long whole = 1L + RANDOM.nextInt(10_000);
        long cents = RANDOM.nextInt(100);
        // Scaled value: 100,000,000 per whole unit, capped
        return Math.min(whole * MoneyMath.SCALE + cents * MoneyMath.DENOMINATION_STEP, 100_000_000_000_000L);
    }

    /**
     * Even odds of coin or bill.
     */
    private static MoneyKind randomMoneyKind() {
        return RANDOM.nextBoolean() ? MoneyKind.COIN : MoneyKind.BILL;
    }

    /**
     * Picks uniformly from seven template ids per kind, so a coin never gets a bill template and a
     * bill never gets a coin template.
     */
    private static String randomTemplateId(MoneyKind kind) {
        return switch (kind) {
            case COIN -> switch (RANDOM.nextInt(7)) {
                case 0 -> "coin";
                case 1 -> "tiny_coin";
                case 2 -> "cap_coin";
                case 3 -> "cog_coin";
                case 4 -> "tiny_cog_coin";
                case 5 -> "nut_coin";
                default -> "seal_coin";
            };
            case BILL -> switch (RANDOM.nextInt(7)) {
                case 0 -> "bill";
                case 1 -> "tiny_bill";
                case 2 -> "tiny_ticket_bill";
                case 3 -> "sticker_bill";
                case 4 -> "ticket_bill";
                case 5 -> "vertical_bill";
                default -> "voucher_bill";
            };
        };
    }

    /**
     * Returns -1 when MoneyMath.parse yields no value. Callers treat any negative result as
     * invalid.
     */
    private static long parseDebugValue(CommandContext<CommandSourceStack> context, String argumentName) {
        return MoneyMath.parse(StringArgumentType.getString(context, argumentName)).orElse(-1L);
    }

    /**
     * For each currency with at least one denomination in the reserve, adds a header with that
     * currency's total value in the reserve, then one line per denomination with its count and
     * formatted value. Returns the single line "(empty)" when no currency matches.
     */
    private static List<String> describeReserve(Reserve reserve, EconomySavedData data) {
        List<String> lines = new ArrayList<>();
        for (Currency currency : data.currencies()) {
            List<Denomination> denominations = data.reserveDenominationsForCurrencyDescending(reserve, currency.id());
            if (denominations.isEmpty()) {
                continue;
            }

            lines.add(currency.code() + " total " + MoneyMath.format(data.reserveCurrencyTotalValue(reserve, currency.id())));
            for (Denomination denomination : denominations) {
                long count = data.reserveDenominationCount(reserve, denomination.id());
                lines.add(" - " + count + "x " + denomination.name() + " (" + MoneyMath.format(denomination.scaledValue()) + ")");
            }
        }

        if (lines.isEmpty()) {
            lines.add("(empty)");
        }
        return lines;
    }

    /**
     * Prints a header, then one line each for the lower and upper options, showing "none" where an
     * option is absent.
     */
    private static void sendWithdrawOptions(CommandSourceStack source, Currency currency, long targetValue, EconomySavedData.ReserveClosestWithdrawalOptions options) {
        source.sendSuccess(
                () -> Component.literal("Closest withdraw options for " + MoneyMath.format(targetValue) + " " + currency.code() + ":"),
                false
        );
        source.sendSuccess(
                () -> Component.literal(" Lower: " + describeWithdrawOption(options.lower().orElse(null))),
                false
        );
        source.sendSuccess(
                () -> Component.literal(" Upper: " + describeWithdrawOption(options.upper().orElse(null))),
                false
        );
    }

    private static void sendPaymentOptions(CommandSourceStack source, Currency currency, long targetValue, EconomySavedData.ReserveClosestPaymentOptions options) {
        source.sendSuccess(
                () -> Component.literal("Closest payment options for " + MoneyMath.format(targetValue) + " " + currency.code() + ":"),
                false
        );
        // Mode reads "exact-search" unless the search reports approximation; a blank reason is
        // shown as budget_limit.
        String mode = options.approximated()
                ? "approximate (" + (options.approximationReason().isBlank() ? "budget_limit" : options.approximationReason()) + ")"
                : "exact-search";
        // Yes only when both options exist and both net values equal the target exactly.
        boolean hasExactMatch = options.lower().isPresent()
                && options.upper().isPresent()
                && options.lower().get().netValue() == targetValue
                && options.upper().get().netValue() == targetValue;
        source.sendSuccess(
                () -> Component.literal(" Mode: " + mode + ", exact match: " + (hasExactMatch ? "yes" : "no")),
                false
        );
        source.sendSuccess(
                () -> Component.literal(" Lower: " + describePaymentOption(options.lower().orElse(null))),
                false
        );
        source.sendSuccess(
                () -> Component.literal(" Upper: " + describePaymentOption(options.upper().orElse(null))),
                false
        );
    }

    /**
     * Shows the total value, its percentage of the target to two decimals, and the entries. For
     * example, a percentage of 104.1666 prints as "104.17%".
     */
    private static String describeWithdrawOption(EconomySavedData.ReserveWithdrawalOption option) {
        if (option == null) {
            return "none";
        }
        return MoneyMath.format(option.totalValue())
                + " ("
                + String.format(Locale.ROOT, "%.2f%%", option.percentageOfTarget())
                + ") -> "
                + describeWithdrawEntries(option.entries());
    }

    /**
     * Same layout for payments, listing the net value, the tender the player hands over and the
     * change returned.
     */
    private static String describePaymentOption(EconomySavedData.ReservePaymentOption option) {
        if (option == null) {
            return "none";
        }
        return "net "
                + MoneyMath.format(option.netValue())
                + " ("
                + String.format(Locale.ROOT, "%.2f%%", option.percentageOfTarget())
                + "), tender "
                + describeWithdrawEntries(option.tender().entries())
                + ", change "
                + describeWithdrawEntries(option.change().entries());
    }

    /**
     * Joins entries as count and name pairs; for example, two entries give "[2x A, 1x B]".
     */
    private static String describeWithdrawEntries(List<EconomySavedData.ReserveWithdrawalEntry> entries) {
        if (entries.isEmpty()) {
            return "[]";
        }
        return entries.stream()
                .map(entry -> entry.count() + "x " + entry.denomination().name())
                .reduce((left, right) -> left + ", " + right)
                .map(value -> "[" + value + "]")
                .orElse("[]");
    }

    /**
     * Sums the reserve's counts over this currency's denominations present in the reserve.
     */
    private static long currencyItemCount(EconomySavedData data, Reserve reserve, UUID currencyId) {
        long total = 0L;
        for (Denomination denomination : data.reserveDenominationsForCurrencyDescending(reserve, currencyId)) {
            total += data.reserveDenominationCount(reserve, denomination.id());
        }
        return total;
    }

    /**
     * Returns the stored debug reserve. On first use it creates and stores an empty one, so even
     * the listing commands can write to the saved data.
     */
    private static Reserve currentDebugReserve(EconomySavedData data) {
        return data.getReserve(DEBUG_RESERVE_ID)
                .orElseGet(() -> {
                    Reserve reserve = new Reserve(DEBUG_RESERVE_ID, Integer.MAX_VALUE, Map.of());
                    data.putReserve(reserve);
                    return reserve;
                });
    }

    /**
     * Sums duplicate denomination ids and skips null or non-positive entries. The LinkedHashMap
     * keeps entry order, which later decides the order in which items are created.
     */
    private static Map<UUID, Long> countsFromEntries(List<EconomySavedData.ReserveWithdrawalEntry> entries) {
        LinkedHashMap<UUID, Long> counts = new LinkedHashMap<>();
        for (EconomySavedData.ReserveWithdrawalEntry entry : entries) {
            if (entry == null || entry.count() <= 0L) {
                continue;
            }
            counts.merge(entry.denomination().id(), entry.count(), Long::sum);
        }
        return counts;
    }

    /**
     * Returns a new Reserve with the same id and cap, holding the old counts plus the given ones.
     * Null or non-positive counts are skipped.
     */
    private static Reserve reserveWithAddedCounts(Reserve reserve, Map<UUID, Long> counts) {
        LinkedHashMap<UUID, Long> merged = new LinkedHashMap<>(reserve.denominationCounts());
        counts.forEach((denominationId, count) -> {
            if (denominationId == null || count == null || count <= 0L) {
                return;
            }
            merged.merge(denominationId, count, Long::sum);
        });
        return new Reserve(reserve.id(), reserve.maxTotalDenominations(), merged);
    }

    /**
     * Subtracts counts, removing an entry once it reaches zero or below, so negative counts are
     * never stored. For example, holding 5 and removing 7 deletes the entry.
     */
    private static Reserve reserveWithRemovedCounts(Reserve reserve, Map<UUID, Long> counts) {
        LinkedHashMap<UUID, Long> remaining = new LinkedHashMap<>(reserve.denominationCounts());
        counts.forEach((denominationId, count) -> {
            if (denominationId == null || count == null || count <= 0L) {
                return;
            }
            long updated = remaining.getOrDefault(denominationId, 0L) - count;
            if (updated > 0L) {
                remaining.put(denominationId, updated);
            } else {
                remaining.remove(denominationId);
            }
        });
        return new Reserve(reserve.id(), reserve.maxTotalDenominations(), remaining);
    }

    /**
     * Copies the valid needed counts into a working map and walks the inventory slots in order. In
     * each slot it consumes a matching money stack first, then matching money inside that stack's
     * wallet contents, and it stops once nothing remains. Returns true only when every needed
     * count was found; an empty request succeeds at once.
     */
    private static boolean removeMoneyFromPlayer(ServerPlayer player, Map<UUID, Long> neededCounts) {
        LinkedHashMap<UUID, Long> remaining = new LinkedHashMap<>();
        neededCounts.forEach((denominationId, count) -> {
            if (denominationId != null && count != null && count > 0L) {
                remaining.put(denominationId, count);
            }
        });
        if (remaining.isEmpty()) {
            return true;
        }

        for (int slot = 0; slot < player.getInventory().getContainerSize() && !remaining.isEmpty(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }

            // Stacks are shrunk in place, so the inventory slot itself loses the items.
            consumeMoneyStack(stack, remaining);
            WalletContents walletContents = stack.get(ModDataComponents.WALLET_CONTENTS.get());
            if (walletContents == null) {
                continue;
            }

            // The wallet's stacks go into a mutable list and are shrunk there. They are then
            // written back as a new WalletContents component, so the wallet item carries the
            // change.
            List<ItemStack> walletStacks = new ArrayList<>(walletContents.stacks());
            boolean changed = false;
            for (int walletSlot = 0; walletSlot < walletStacks.size() && !remaining.isEmpty(); walletSlot++) {
                ItemStack walletStack = walletStacks.get(walletSlot);
                if (walletStack.isEmpty()) {
                    continue;
                }
                int removed = consumeMoneyStack(walletStack, remaining);
                if (removed > 0) {
                    changed = true;
                    // Stacks shrunk to nothing are stored as ItemStack.EMPTY.
                    walletStacks.set(walletSlot, walletStack.isEmpty() ? ItemStack.EMPTY : walletStack);
                }
            }
            if (changed) {
                stack.set(ModDataComponents.WALLET_CONTENTS.get(), new WalletContents(walletStacks));
            }
        }

        return remaining.isEmpty();
    }

    /**
     * Takes as many items as both the stack and the remaining need allow, from a stack whose
     * MONEY_DATA has monetary value. It updates or removes that id's entry in remaining and
     * returns how many items it took. Examples: a need of 10 against a stack of 4 leaves a need of
     * 6; a need of 3 against a stack of 4 leaves 1 item and removes the entry.
     */
    private static int consumeMoneyStack(ItemStack stack, Map<UUID, Long> remaining) {
        MoneyItemData moneyData = stack.get(ModDataComponents.MONEY_DATA.get());
        if (moneyData == null || !moneyData.hasMonetaryValue()) {
            return 0;
        }

        long needed = remaining.getOrDefault(moneyData.denominationId(), 0L);
        if (needed <= 0L) {
            return 0;
        }

        // The need is clamped to int range before the cast, so a long count cannot wrap.
        int removed = (int) Math.min(Math.min(Integer.MAX_VALUE, needed), stack.getCount());
        if (removed <= 0) {
            return 0;
        }

        stack.shrink(removed);
        long left = needed - removed;
        if (left > 0L) {
            remaining.put(moneyData.denominationId(), left);
        } else {
            remaining.remove(moneyData.denominationId());
        }
        return removed;
    }

    /**
     * Creates items for each denomination and count, skipping ids whose denomination or currency
     * is not in the saved data.
     */
    private static void giveMoneyToPlayer(ServerPlayer player, EconomySavedData data, Map<UUID, Long> counts) {
        for (Map.Entry<UUID, Long> entry : counts.entrySet()) {
            Denomination denomination = data.getDenomination(entry.getKey()).orElse(null);
            if (denomination == null || entry.getValue() == null || entry.getValue() <= 0L) {
                continue;
            }
            Currency currency = data.getCurrency(denomination.currencyId()).orElse(null);
            if (currency == null) {
                continue;
            }

            long remaining = entry.getValue();
            // Splits a count into stacks of at most 64; for example, 150 becomes 64, 64 and 22.
            while (remaining > 0L) {
                int stackSize = (int) Math.min(64L, remaining);
                // Bills use the bill item; every other kind uses the coin item.
                ItemStack stack = new ItemStack(
                        denomination.kind() == MoneyKind.BILL ? ModItems.BILL.get() : ModItems.COIN.get(),
                        stackSize
                );
                // The item data is filled from the currency's and denomination's own fields.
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
                // A stack that does not fit in the inventory is dropped at the player's position.
                if (!player.getInventory().add(stack)) {
                    player.drop(stack, false);
                }
                remaining -= stackSize;
            }
        }
    }

    /**
     * Maps the lower/upper word to a choice and picks the matching option. serializedName is the
     * word shown in messages.
     */
    private enum PaymentChoice {
        LOWER("lower"),
        UPPER("upper");

        private final String serializedName;

        PaymentChoice(String serializedName) {
            this.serializedName = serializedName;
        }

        /**
         * Case-insensitive. Returns null for null or any other word, which the handlers report as
         * a failure.
         */
        private static PaymentChoice parse(String raw) {
            if (raw == null) {
                return null;
            }
            return switch (raw.toLowerCase(Locale.ROOT)) {
                case "lower" -> LOWER;
                case "upper" -> UPPER;
                default -> null;
            };
        }

        /**
         * Used by the payment confirm. The withdraw confirm does the same switch inline because
         * its option types differ.
         */
        private EconomySavedData.ReservePaymentOption select(EconomySavedData.ReserveClosestPaymentOptions options) {
            return switch (this) {
                case LOWER -> options.lower().orElse(null);
                case UPPER -> options.upper().orElse(null);
            };
        }
    }
}
