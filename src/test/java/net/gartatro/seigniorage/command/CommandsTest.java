/*
 * Runs the mod's commands as chat lines typed by players on a fresh server, then compares the
 * messages each player receives. The first player is made an operator in setup, which separates
 * what operators and plain players can run. The run helper notes how many messages a player had
 * before the command and returns only the new ones. Invitations are answered the way a chat click
 * would answer them: the RUN_COMMAND behind the [ACCEPT] or [IGNORE] part is pulled out and run as
 * the invitee. The currency code is read from the debug owner command's reply rather than written
 * into the tests.
 */
package net.gartatro.seigniorage.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.gartatro.seigniorage.TestGame;
import net.gartatro.seigniorage.economy.Denomination;
import net.gartatro.seigniorage.economy.EconomySavedData;
import net.gartatro.seigniorage.item.ModItems;
import net.gartatro.seigniorage.money.IssuanceOrderData;
import net.gartatro.seigniorage.money.MoneyKind;
import net.gartatro.seigniorage.registry.ModDataComponents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandsTest {
    @TempDir
    Path world;
    private MinecraftServer server;
    private ServerPlayer alice;
    private ServerPlayer bob;

    @BeforeEach
    void start() {
        server = TestGame.start(world);
        alice = TestGame.join(server, "Alice");
        bob = TestGame.join(server, "Bob");
        // Operator status lets this player use the debug subcommands. The other player gets
        // "Incorrect argument for command" for the same line.
        server.getPlayerList().op(alice.getGameProfile());
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    /** Runs a typed line as the player and returns what they were told. */
    private List<String> run(ServerPlayer player, String line) {
        // Messages received before the command are counted, so only its replies are returned.
        int before = player.getReceivedMessages().size();
        // performPrefixedCommand accepts the line with its leading slash, as typed in chat.
        server.getCommands().performPrefixedCommand(new CommandSourceStack(server, player), line);
        List<Component> received = player.getReceivedMessages();
        // Only this player's new messages are returned. Replies sent to other players, such as an
        // invite, must be read from their own lists.
        return received.subList(before, received.size()).stream().map(Component::getString).toList();
    }

    private String ownedCurrency() {
        // The regex takes the word between "currency " and " for" in the first reply line.
        // assertTrue fails the test clearly when the text is absent, before group(1) is reached.
        Matcher code = Pattern.compile("currency (\\w+) for").matcher(run(alice, "/seigniorage debug currency owner").get(0));
        assertTrue(code.find());
        return code.group(1);
    }

    private String clickCommand(Component message, String label) {
        // Looks only at the message's direct siblings whose text equals the label exactly. It
        // keeps those whose click event runs a command and returns the first command string.
        // orElseThrow fails the test when no such button exists.
        return message.getSiblings().stream().filter(part -> part.getString().equals(label))
                .map(part -> part.getStyle().getClickEvent()).filter(click -> click.getAction() == ClickEvent.Action.RUN_COMMAND)
                .map(ClickEvent::getValue).findFirst().orElseThrow();
    }

    @Test
    void inviteIsAcceptedThenTheMemberLeaves() {
        String code = ownedCurrency();
        run(alice, "/seigniorage currency " + code + " invite Bob MEMBER");
        // The invite is taken as the invitee's most recent message.
        Component invite = bob.getReceivedMessages().get(bob.getReceivedMessages().size() - 1);
        assertTrue(invite.getString().startsWith("Alice invited you to join currency " + code + " as MEMBER."));

        assertEquals(List.of("Joined " + code + " as MEMBER."), run(bob, clickCommand(invite, "[ACCEPT]")));
        assertTrue(alice.getReceivedMessages().get(alice.getReceivedMessages().size() - 1).getString().contains("Bob accepted"));
        assertEquals(List.of("You left " + code + "."), run(bob, "/seigniorage currency " + code + " leave"));
        // The second leave is refused because the first has already removed the membership.
        assertEquals(List.of("You are not part of that currency group."), run(bob, "/seigniorage currency " + code + " leave"));
        // The owner is refused even though the owner is part of the group.
        assertEquals(List.of("The owner cannot leave the currency group."), run(alice, "/seigniorage currency " + code + " leave"));
    }

    @Test
    void ignoredInviteIsDroppedAndInvitingNeedsThePermission() {
        String code = ownedCurrency();
        run(alice, "/seigniorage currency " + code + " invite Bob ADMIN");
        Component invite = bob.getReceivedMessages().get(bob.getReceivedMessages().size() - 1);
        // Ignoring removes the pending invite from saved data. Running the same [ACCEPT] command
        // afterwards therefore reports that the invite is no longer available.
        run(bob, clickCommand(invite, "[IGNORE]"));
        assertTrue(EconomySavedData.get(server.overworld()).groupInvites().isEmpty());
        assertTrue(run(bob, clickCommand(invite, "[ACCEPT]")).get(0).contains("no longer available"));

        // An unknown role reaches the mod's own check and gets a specific message.
        assertEquals(List.of("Role must be ADMIN or MEMBER."), run(alice, "/seigniorage currency " + code + " invite Bob BOSS"));
        // A plain member trying to invite and a non-operator trying a debug command both get the
        // command parser's generic error, not a message from the mod.
        assertEquals("Incorrect argument for command", run(bob, "/seigniorage currency " + code + " invite Alice MEMBER").get(0));
        assertEquals("Incorrect argument for command", run(bob, "/seigniorage debug currency owner").get(0));
    }

    @Test
    void debugCommandsCreateGiveAndMoveMoney() {
        String code = ownedCurrency();
        assertEquals(List.of("Created 3 random denominations for " + code + "."), run(alice, "/seigniorage debug currency denominations " + code + " 3"));
        // 0 is below the argument's minimum of 1, so the integer argument rejects it before the
        // command runs.
        assertEquals("Integer must not be less than 1, found 0", run(alice, "/seigniorage debug currency denominations " + code + " 0").get(0));

        run(alice, "/seigniorage debug issuance give_currency_set " + code);
        // Counts every main-inventory item carrying money data. The set holds one item per
        // denomination, so 3 denominations give 3.
        long money = alice.getInventory().items.stream().filter(stack -> stack.get(ModDataComponents.MONEY_DATA.get()) != null).mapToInt(ItemStack::getCount).sum();
        assertEquals(3, money);
        // Selects hotbar slot 8, which the next assertion shows holds no issuance order, so
        // print_held refuses.
        alice.getInventory().selected = 8;
        assertEquals(List.of("Hold a coin or bill issuance order in your main hand."), run(alice, "/seigniorage debug issuance print_held"));
        // Takes whichever denomination the collection yields first, then builds an order of the
        // matching kind for it.
        Denomination denomination = EconomySavedData.get(server.overworld()).denominations().iterator().next();
        // The order item must match the denomination's kind.
        ItemStack order = new ItemStack(denomination.kind() == MoneyKind.COIN ? ModItems.COIN_ISSUANCE_ORDER.get() : ModItems.BILL_ISSUANCE_ORDER.get());
        order.set(ModDataComponents.ISSUANCE_ORDER_DATA.get(), new IssuanceOrderData(denomination.currencyId(), code, denomination.kind(),
                List.of(new IssuanceOrderData.Entry(denomination.id(), denomination.name(), 5))));
        // The order goes into the selected slot, which makes it the main-hand item that print_held
        // reads.
        alice.getInventory().setItem(alice.getInventory().selected, order);
        assertEquals(List.of("Printed 5 denomination item(s) from one issuance order."), run(alice, "/seigniorage debug issuance print_held"));

        // The 8 items here equal the 3 set items plus the 5 printed ones.
        assertTrue(run(alice, "/seigniorage debug reserve seed_from_runtime").get(0).startsWith("Seeded debug reserve from runtime: 8 items"));
        // A far larger amount than the reserve holds, so the reply offers choices; its second line
        // is the lower option.
        List<String> options = run(alice, "/seigniorage debug reserve closest_withdraw " + code + " 1000000");
        assertTrue(options.get(1).startsWith(" Lower: "), options.toString());
        assertTrue(run(alice, "/seigniorage debug reserve closest_withdraw " + code + " 1000000 lower").get(0).startsWith("Confirmed lower withdraw"));
        // After confirming the lower option the reserve reports no items left.
        assertTrue(run(alice, "/seigniorage debug reserve status").get(0).startsWith("Debug reserve: 0 denomination items"));
    }
}
