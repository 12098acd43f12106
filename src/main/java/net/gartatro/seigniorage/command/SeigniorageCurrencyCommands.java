/*
 * Registers the /seigniorage commands for currency groups: leaving a currency, inviting a player
 * to one with a role, and accepting or ignoring an invite by its id. Each executor takes the
 * calling player, passes the parsed arguments to EconomyService and turns its result into chat
 * output. It returns 1 on success and 0 after sending the failure message. A successful invite
 * also messages the invitee with clickable [ACCEPT] and [IGNORE] text, whose click runs the accept
 * or ignore command with the invite id and so leads back to respondToInvite. Only the invite
 * branch is gated by a permission check.
 */
package net.gartatro.seigniorage.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.UuidArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.server.permission.PermissionAPI;
import net.gartatro.seigniorage.economy.Currency;
import net.gartatro.seigniorage.economy.EconomySavedData;
import net.gartatro.seigniorage.economy.EconomyService;
import net.gartatro.seigniorage.economy.GroupInvite;
import net.gartatro.seigniorage.economy.GroupRole;

/**
 * Listens on the game bus, so the tree is added each time commands are registered.
 */
@EventBusSubscriber(modid = "seigniorage", bus = EventBusSubscriber.Bus.GAME)
public final class SeigniorageCurrencyCommands {
    private SeigniorageCurrencyCommands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The currency branch takes the code as a single word and passes any word on as is;
        // suggestions only help. The invite branch takes a UUID, and the role is a free word
        // parsed later.
        dispatcher.register(Commands.literal("seigniorage")
            .then(Commands.literal("currency")
                .then(Commands.argument("code", StringArgumentType.word())
                    .suggests(SeigniorageCurrencyCommands::suggestKnownCurrencies)
                    .then(Commands.literal("leave")
                        .executes(SeigniorageCurrencyCommands::leaveCurrency))
                    .then(Commands.literal("invite")
                        .requires(SeigniorageCurrencyCommands::canInvite)
                        .then(Commands.argument("playername", EntityArgument.player())
                            .then(Commands.argument("role", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                                    List.of("ADMIN", "MEMBER"),
                                    builder
                                ))
                                .executes(SeigniorageCurrencyCommands::invitePlayer))))))
            .then(Commands.literal("invite")
                .then(Commands.literal("accept")
                    .then(Commands.argument("inviteId", UuidArgument.uuid())
                        .executes(context -> respondToInvite(context, true))))
                .then(Commands.literal("ignore")
                    .then(Commands.argument("inviteId", UuidArgument.uuid())
                        .executes(context -> respondToInvite(context, false))))));
    }

    /**
     * Decides whether the invite subcommand is shown and runnable. Sources without a player, such
     * as the console, need permission level 2. Players are checked against the CURRENCY_INVITE
     * node, so a permission handler can override its default.
     */
    private static boolean canInvite(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            return source.hasPermission(2);
        }

        return PermissionAPI.getPermission(player, SeignioragePermissions.CURRENCY_INVITE);
    }

    private static CompletableFuture<Suggestions> suggestKnownCurrencies(
        CommandContext<CommandSourceStack> context,
        SuggestionsBuilder builder
    ) throws CommandSyntaxException {
        // Throws for a non-player source, which then gets no code suggestions.
        ServerPlayer player = context.getSource().getPlayerOrException();
        EconomySavedData data = EconomySavedData.get(player.serverLevel());

        // Offers only the codes of currencies whose owner group lists this player as a member.
        return SharedSuggestionProvider.suggest(
            data.currencies().stream()
                .filter(currency -> data.isGroupMember(currency.ownerGroupId(), player.getUUID()))
                .map(Currency::code),
            builder
        );
    }

    /**
     * The role is parsed before the service is called, so a bad role fails without touching
     * economy data. On success, the inviter gets the service message and the invitee gets the
     * clickable invite.
     */
    private static int invitePlayer(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer inviter = context.getSource().getPlayerOrException();
        String currencyCode = StringArgumentType.getString(context, "code");
        ServerPlayer invitee = EntityArgument.getPlayer(context, "playername");

        GroupRole role;
        try {
            // Accepts ADMIN, ADMINISTRATOR or MEMBER in any case; anything else is reported and
            // the command returns 0.
            role = parseInviteRole(StringArgumentType.getString(context, "role"));
        } catch (IllegalArgumentException exception) {
            context.getSource().sendFailure(Component.literal("Role must be ADMIN or MEMBER."));
            return 0;
        }

        EconomyService.InviteResult result = EconomyService.invitePlayerToCurrencyGroup(
            inviter,
            currencyCode,
            invitee,
            role
        );

        if (!result.success()) {
            context.getSource().sendFailure(result.message());
            return 0;
        }

        GroupInvite invite = result.invite();
        // The click runs the accept route with the invite id in UUID form, which matches the
        // inviteId argument.
        Component accept = Component.literal("[ACCEPT]").withStyle(style -> style
            .withBold(true)
            .withColor(ChatFormatting.GREEN)
            .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/seigniorage invite accept " + invite.id()))
            .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Accept this invite"))));
        Component ignore = Component.literal("[IGNORE]").withStyle(style -> style
            .withBold(true)
            .withColor(ChatFormatting.RED)
            .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/seigniorage invite ignore " + invite.id()))
            .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Ignore this invite"))));

        // Built as one message: inviter name, currency code, role, then the two buttons separated
        // by a space.
        invitee.sendSystemMessage(Component.empty()
            .append(Component.literal(inviter.getGameProfile().getName()).withStyle(ChatFormatting.GOLD))
            .append(Component.literal(" invited you to join currency "))
            .append(Component.literal(result.currency().code()).withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD))
            .append(Component.literal(" as "))
            .append(Component.literal(displayRole(role)).withStyle(ChatFormatting.YELLOW))
            .append(Component.literal(". "))
            .append(accept)
            .append(Component.literal(" "))
            .append(ignore));

        // Passing false keeps the confirmation from being broadcast to operators.
        context.getSource().sendSuccess(result::message, false);
        return 1;
    }

    private static int leaveCurrency(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        String currencyCode = StringArgumentType.getString(context, "code");
        // The service decides whether leaving is allowed; this method only relays its message.
        EconomyService.Result result = EconomyService.leaveCurrencyGroup(player, currencyCode);

        if (!result.success()) {
            context.getSource().sendFailure(result.message());
            return 0;
        }

        context.getSource().sendSuccess(result::message, false);
        return 1;
    }

    /**
     * Shared by accept and ignore, which are told apart by the flag. On success, the responder
     * sees the result message.
     */
    private static int respondToInvite(CommandContext<CommandSourceStack> context, boolean accept)
        throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        UUID inviteId = UuidArgument.getUuid(context, "inviteId");
        EconomyService.InviteResponseResult result = EconomyService.respondToGroupInvite(player, inviteId, accept);

        if (!result.success()) {
            context.getSource().sendFailure(result.message());
            return 0;
        }

        player.sendSystemMessage(result.message());
        // Someone else is told only when the service supplies both a player to notify and a
        // message.
        if (result.notifyPlayer() != null && result.notifyMessage() != null) {
            result.notifyPlayer().sendSystemMessage(result.notifyMessage());
        }
        return 1;
    }

    private static GroupRole parseInviteRole(String rawRole) {
        // Trims and upper-cases with the root locale, so input such as "admin" maps the same way
        // under any system locale. ADMIN and ADMINISTRATOR both give ADMINISTRATOR.
        return switch (rawRole.trim().toUpperCase(Locale.ROOT)) {
            case "ADMIN", "ADMINISTRATOR" -> GroupRole.ADMINISTRATOR;
            case "MEMBER" -> GroupRole.MEMBER;
            default -> throw new IllegalArgumentException("Unsupported invite role: " + rawRole);
        };
    }

    private static String displayRole(GroupRole role) {
        // Shows ADMINISTRATOR as ADMIN, the spelling the role suggestions offer; other roles use
        // their enum name.
        return role == GroupRole.ADMINISTRATOR ? "ADMIN" : role.name();
    }
}
