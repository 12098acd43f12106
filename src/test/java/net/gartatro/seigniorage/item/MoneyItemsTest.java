/*
 * Runs a whole test server and its client screen through TestGame to check the money items end to
 * end. The areas covered are names and tooltips, the wallet menu, writing and copying vouchers,
 * neutralizing money on a grindstone, counting lost money as decommissioned, and the advancements
 * for holding money. Each test starts a server in a temporary world with one joined player and
 * builds currencies and denominations through EconomyService. It then acts as that player through
 * game-mode use calls, menu clicks and screen input, ticking the server after each step so the
 * effects are visible to the asserts. The helpers that join extra players switch the client back
 * to the test player, because the screen checks read Minecraft.getInstance().
 */
package net.gartatro.seigniorage.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.gartatro.seigniorage.TestGame;
import net.gartatro.seigniorage.client.screen.VoucherBookScreen;
import net.gartatro.seigniorage.client.screen.VoucherViewScreen;
import net.gartatro.seigniorage.client.screen.WalletScreen;
import net.gartatro.seigniorage.economy.Currency;
import net.gartatro.seigniorage.economy.EconomySavedData;
import net.gartatro.seigniorage.economy.EconomyService;
import net.gartatro.seigniorage.economy.MoneyMath;
import net.gartatro.seigniorage.money.MoneyKind;
import net.gartatro.seigniorage.money.VoucherData;
import net.gartatro.seigniorage.money.WalletContents;
import net.gartatro.seigniorage.network.CreateVoucherPayload;
import net.gartatro.seigniorage.registry.ModDataComponents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.GrindstoneEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 18 to 23: money items, the wallet, vouchers, the grindstone, decommissioning and the held-money advancements. */
class MoneyItemsTest {
    /**
     * JUnit gives each test a new empty folder, so every test starts from a fresh world.
     */
    @TempDir
    Path world;
    private MinecraftServer server;
    private ServerPlayer alice;

    @BeforeEach
    void start() {
        server = TestGame.start(world);
        // The player every test acts as; the helpers use this player's inventory and menus.
        alice = TestGame.join(server, "Alice");
    }

    @AfterEach
    void stop() {
        // Stops the server so nothing carries over into the next test's world.
        server.stopServer();
    }

    // ---- helpers ----

    private EconomySavedData data() {
        // The running server's economy state, read through the overworld.
        return EconomySavedData.get(server.overworld());
    }

    private Currency currency(ServerPlayer owner, String code) {
        // The last argument is (hash & 0xFFFF) | 1, since & binds tighter than |: an odd value
        // from 1 to 65535, never zero.
        return EconomyService.createCurrency(owner, "Money " + code, code, code.toLowerCase() + " unit", code.hashCode() & 0xFFFF | 1).currency();
    }

    private UUID denomination(ServerPlayer owner, Currency currency, String name, long cents, MoneyKind kind) {
        // Cents are scaled before the division by 100 so none are lost: 500 cents gives 500 *
        // SCALE / 100, exactly 5 units, whereas dividing first would cut 150 cents down to 1 unit.
        return EconomyService.createDenomination(owner, currency.id(), name, cents * MoneyMath.SCALE / 100, kind,
                kind == MoneyKind.BILL ? "bill" : "coin", 0.0F, 0.5F, 0.5F, 0).denomination().id();
    }

    /** A crown currency of Alice's with a 5.00 coin; gives her the coins. */
    private UUID crowns(int count) {
        // Creates a new CRW currency on every call, so a test calls this once; a count of 0 only
        // sets up the denomination.
        UUID coin = denomination(alice, currency(alice, "CRW"), "Crown", 500, MoneyKind.COIN);
        EconomyService.giveDenominationToPlayer(alice, coin, count);
        return coin;
    }

    private ItemStack money(UUID denomination, int count) {
        // A newly joined holder with a random name, so the given money is expected in slot 0 of
        // that holder's inventory.
        ServerPlayer holder = TestGame.join(server, "Holder" + UUID.randomUUID().toString().substring(0, 6));
        EconomyService.giveDenominationToPlayer(holder, denomination, count);
        // Puts the client back on the test player after the holder's join.
        Minecraft.getInstance().switchTo(alice);
        // A copy, so whatever the test does with the stack leaves the holder's inventory alone.
        return holder.getInventory().getItem(0).copy();
    }

    private long decommissioned(UUID denomination) {
        // orElseThrow makes the test fail if the denomination is no longer in the data.
        return data().getDenomination(denomination).orElseThrow().decommissionedCount();
    }

    private List<String> tooltip(ItemStack stack) {
        // Every tooltip line as plain text, name first, as the test player sees it with normal
        // rather than advanced detail.
        return stack.getTooltipLines(Item.TooltipContext.of(RegistryAccess.EMPTY), alice, TooltipFlag.NORMAL).stream().map(Component::getString).toList();
    }

    private boolean advanced(ServerPlayer player, String path) {
        // Whether the test player has completed the seigniorage advancement at this path.
        return player.getAdvancements().getOrStartProgress(server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("seigniorage", path))).isDone();
    }

    private String said(ServerPlayer player) {
        List<Component> received = player.getReceivedMessages();
        // The newest chat message; get(-1) throws if the player has received none.
        return received.get(received.size() - 1).getString();
    }

    private void useHeld(int hotbarSlot) {
        // Selecting the hotbar slot first makes its item the main-hand item that gets used.
        alice.getInventory().selected = hotbarSlot;
        alice.gameMode.useItem(alice, alice.serverLevel(), alice.getMainHandItem(), InteractionHand.MAIN_HAND);
        // One tick lets the use take effect, for example opening a screen, before the caller
        // checks.
        TestGame.tick(server, 1);
    }

    private void useBlock(Block block, BlockPos pos) {
        // Flag 3 updates neighbours and clients, so the block is in place before it is clicked.
        server.overworld().setBlock(pos, block.defaultBlockState(), 3);
        // Clicks the top face at the block's centre with the main-hand item, as a right click on
        // the block would.
        alice.gameMode.useItemOn(alice, alice.serverLevel(), alice.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        TestGame.tick(server, 1);
    }

    private void click(int slot, ClickType type) {
        // Button 0 with the given click type on a menu slot index; broadcasting then sends the
        // changed slots to the client.
        alice.containerMenu.clicked(slot, 0, type, alice);
        alice.containerMenu.broadcastChanges();
        TestGame.tick(server, 1);
    }

    private List<AbstractWidget> widgets() {
        // The visible widgets of the current client screen in the order the screen lists them;
        // type and confirm pick from this order.
        return Minecraft.getInstance().screen.children().stream()
                .filter(child -> child instanceof AbstractWidget widget && widget.visible).map(child -> (AbstractWidget) child).toList();
    }

    private AbstractWidget confirm() {
        // Found by its label, not its position; throws if the screen shows no Confirm button.
        return widgets().stream().filter(widget -> widget.getMessage().getString().equals("Confirm")).findFirst().orElseThrow();
    }

    private void type(int field, String text) {
        // The field index counts only the visible text boxes, from 0.
        EditBox box = (EditBox) widgets().stream().filter(widget -> widget instanceof EditBox).toList().get(field);
        // A click one pixel inside the box focuses it, so the characters typed next go into it.
        Minecraft.getInstance().screen.mouseClicked(box.getX() + 1.0, box.getY() + 1.0, 0);
        for (char character : text.toCharArray()) {
            Minecraft.getInstance().screen.charTyped(character, 0);
        }
        // One tick after typing lets the screen update, for example enabling Confirm.
        TestGame.tick(server, 1);
    }

    // ---- job 18 ----

    @Test
    void moneyAndOrdersTakeTheirNamesAndTooltipsFromTheirData() {
        Currency crown = currency(alice, "CRW");
        UUID coin = denomination(alice, crown, "Crown", 500, MoneyKind.COIN);
        EconomyService.giveDenominationToPlayer(alice, coin, 2);
        // The coins land in the first slot of the empty inventory.
        ItemStack coins = alice.getInventory().getItem(0);
        assertEquals("Crown", coins.getHoverName().getString());
        // The 500-cent value shows as 5 CRW, with trailing zeros dropped.
        assertEquals(List.of("Crown", "Value: 5 CRW"), tooltip(coins));

        alice.getInventory().add(new ItemStack(Items.PAPER, 8));
        // Orders three Crown coins; the request must succeed with the paper given above.
        assertTrue(EconomyService.createIssuanceOrders(alice, crown.id(), List.of(new EconomyService.IssuanceRequest(coin, 3))).success());
        ItemStack order = alice.getInventory().items.stream().filter(stack -> stack.is(ModItems.COIN_ISSUANCE_ORDER.get())).findFirst().orElseThrow();
        // The order's tooltip names its kind and currency code, then gives one line per requested
        // denomination with its count.
        assertEquals(List.of("Coin Issuance Order (CRW)", "This order approves the issuance of the following denominations", "- 3 x Crown"), tooltip(order));

        // Items without data show their default name and an unused or blank line.
        assertEquals(List.of("Coin", "Unused coin base"), tooltip(new ItemStack(ModItems.COIN.get())));
        assertEquals(List.of("Bill Issuance Order", "Unused issuance order"), tooltip(new ItemStack(ModItems.BILL_ISSUANCE_ORDER.get())));
        assertEquals(List.of("Voucher", "Blank voucher"), tooltip(new ItemStack(ModItems.VOUCHER.get())));
    }

    // ---- job 19 ----

    @Test
    void walletTakesOnlyMoneyKeepsItsOwnSlotAndWritesItsContentsBackOnClose() {
        alice.getInventory().setItem(0, new ItemStack(ModItems.WALLET.get()));
        // The coins go to hotbar slot 1, next to the wallet in slot 0.
        crowns(3);
        alice.getInventory().setItem(2, new ItemStack(Items.PAPER, 4));
        useHeld(0);
        assertInstanceOf(WalletScreen.class, Minecraft.getInstance().screen);

        // Menu slots: 0-26 wallet, 27-53 inventory, 54-62 hotbar (the wallet at 54, the coins at 55, paper at 56).
        click(55, ClickType.QUICK_MOVE);
        // Shift-clicking the coins moves all three into the first wallet slot.
        assertEquals(3, alice.containerMenu.getSlot(0).getItem().getCount());
        // Shift-clicking the paper leaves it in place. It is then picked up and dropped on wallet
        // slot 1, which refuses it, and finally put back.
        click(56, ClickType.QUICK_MOVE);
        click(56, ClickType.PICKUP);
        click(1, ClickType.PICKUP);
        assertTrue(alice.containerMenu.getCarried().is(Items.PAPER), "the wallet refuses paper");
        click(56, ClickType.PICKUP);
        assertFalse(alice.containerMenu.getSlot(1).hasItem());

        // The open wallet can't be picked up, so the menu stays open and keeps its contents.
        click(54, ClickType.PICKUP);
        // Clicking the open wallet's own slot leaves nothing on the cursor.
        assertTrue(alice.containerMenu.getCarried().isEmpty());
        assertInstanceOf(WalletScreen.class, Minecraft.getInstance().screen);

        // Shift-clicking wallet slot 0 sends the coins back to the player.
        click(0, ClickType.QUICK_MOVE);
        assertEquals(3, alice.getInventory().getItem(8).getCount(), "wallet to player fills from the hotbar's end");
        // Hotbar slot 8 is menu slot 62; shift-clicking it puts the three coins back into the
        // wallet before it closes.
        click(62, ClickType.QUICK_MOVE);
        alice.closeContainer();
        // Closing writes the menu's contents into the wallet's data component, which is read
        // below.
        TestGame.tick(server, 1);

        ItemStack wallet = alice.getInventory().getItem(0);
        List<ItemStack> stored = wallet.get(ModDataComponents.WALLET_CONTENTS.get()).stacks();
        // Exactly one non-empty stack of three is stored, and the tooltip totals it as 3 x 5 = 15
        // CRW.
        assertEquals(List.of(3), stored.stream().filter(stack -> !stack.isEmpty()).map(ItemStack::getCount).toList());
        assertEquals(List.of("Wallet", "This wallet contains:", "- 15 CRW"), tooltip(wallet));
    }

    // ---- job 20 ----

    @Test
    void voucherBookWritesAVoucherWearsAndAwardsAndTheVoucherOpens() {
        alice.getInventory().setItem(0, new ItemStack(ModItems.VOUCHER_BOOK.get()));
        // Using the book opens its writing screen.
        useHeld(0);
        assertInstanceOf(VoucherBookScreen.class, Minecraft.getInstance().screen);

        // Field 1 is the currency code, typed in lower case (the voucher stores it as CRW); field
        // 2 is the recipient and field 0 the amount.
        type(1, "crw");
        type(2, "Bob");
        // Confirm stays inactive until an amount is typed, even with code and recipient filled in.
        assertFalse(confirm().active, "an empty amount can't be confirmed");
        type(0, "12.50");
        assertTrue(confirm().active);
        // The details are no text field: a click on the area under the fields focuses it, then keys type into it.
        AbstractWidget recipient = widgets().get(2);
        // The third visible widget serves as an anchor: a point 30 pixels below its top lands in
        // the details area.
        Minecraft.getInstance().screen.mouseClicked(recipient.getX() + 1.0, recipient.getY() + 30.0, 0);
        "For wheat".chars().forEach(character -> Minecraft.getInstance().screen.charTyped((char) character, 0));
        AbstractWidget button = confirm();
        // Clicks just inside the button's corner so the press reaches it.
        Minecraft.getInstance().screen.mouseClicked(button.getX() + 2.0, button.getY() + 2.0, 0);
        TestGame.tick(server, 1);

        assertEquals("Voucher created.", said(alice));
        assertTrue(advanced(alice, "currency/voucher_writer"));
        // Writing one voucher wears the book by one point of damage.
        assertEquals(1, alice.getInventory().getItem(0).getDamageValue());
        VoucherData voucher = alice.getInventory().getItem(1).get(ModDataComponents.VOUCHER_DATA.get());
        // Display id 1 is the first the economy hands out, and 12.50 is stored scaled as
        // 1_250_000_000.
        assertEquals(List.of(1L, 1250000000L, "CRW", "Bob", "Alice", "For wheat"),
                List.of(voucher.displayId(), voucher.amountValue(), voucher.currencyCode(), voucher.recipient(), voucher.issuer(), voucher.details()));

        // The written voucher sits in hotbar slot 1, and using it opens the view screen.
        useHeld(1);
        assertInstanceOf(VoucherViewScreen.class, Minecraft.getInstance().screen);
    }

    @Test
    void serverRefusesABadAmountOrCodeAndAnythingWithoutAnOpenBook() {
        // Sent while no book is open, so the server must create nothing.
        PacketDistributor.sendToServer(new CreateVoucherPayload("5", "CRW", "", "", false));
        TestGame.tick(server, 1);
        // Checked through chat: no success message may have arrived.
        assertTrue(alice.getReceivedMessages().stream().noneMatch(message -> message.getString().equals("Voucher created.")));

        alice.getInventory().setItem(0, new ItemStack(ModItems.VOUCHER_BOOK.get()));
        useHeld(0);
        // Each row holds an amount, a code and the expected reply: an empty amount, a zero amount,
        // then a code that is not three letters.
        for (String[] refused : new String[][] {{"", "CRW", "Invalid voucher amount."}, {"0", "CRW", "Invalid voucher amount."},
                {"1.5", "C1", "Currency code must be 3 letters."}}) {
            PacketDistributor.sendToServer(new CreateVoucherPayload(refused[0], refused[1], "", "", false));
            TestGame.tick(server, 1);
            assertEquals(refused[2], said(alice));
        }
        // None of the refused requests may yield a voucher or wear the book.
        assertTrue(alice.getInventory().items.stream().noneMatch(stack -> stack.is(ModItems.VOUCHER.get())));
        assertEquals(0, alice.getInventory().getItem(0).getDamageValue());
    }

    // ---- job 21 ----

    @Test
    void writtenVoucherIsCopiedOntoBlankOnesAndStaysInTheGrid() {
        ItemStack written = new ItemStack(ModItems.VOUCHER.get());
        // A written voucher with display id 7 and an amount of 5 units.
        written.set(ModDataComponents.VOUCHER_DATA.get(), new VoucherData(7L, 500000000L, "CRW", "Bob", "Alice", "", "dawn", 1L, false));
        // Opening the table puts its menu on the player: slot 0 is the result and slots 1 to 9 are
        // the grid.
        useBlock(Blocks.CRAFTING_TABLE, new BlockPos(2, 64, 0));
        CraftingMenu menu = assertInstanceOf(CraftingMenu.class, alice.containerMenu);

        menu.getSlot(1).set(written.copy());
        menu.getSlot(5).set(new ItemStack(ModItems.VOUCHER.get()));
        menu.getSlot(9).set(new ItemStack(ModItems.VOUCHER.get()));
        // One written voucher and two blanks yield two copies, one per blank.
        assertEquals(2, menu.getSlot(0).getItem().getCount());
        // Taking the result by shift-click moves the copies into the inventory and uses up the
        // blanks.
        click(0, ClickType.QUICK_MOVE);
        ItemStack copies = alice.getInventory().items.stream().filter(stack -> !stack.isEmpty()).findFirst().orElseThrow();
        assertEquals(2, copies.getCount());
        assertEquals(7L, copies.get(ModDataComponents.VOUCHER_DATA.get()).displayId());
        // The original stays in its grid slot, with the same data and still a single item.
        assertTrue(ItemStack.isSameItemSameComponents(written, menu.getSlot(1).getItem()) && menu.getSlot(1).getItem().getCount() == 1);
        assertFalse(menu.getSlot(5).hasItem() || menu.getSlot(9).hasItem());

        // Nothing without a blank, with two written vouchers, or with another item.
        assertFalse(menu.getSlot(0).hasItem());
        // Two written vouchers with one blank give no result.
        menu.getSlot(2).set(written.copy());
        menu.getSlot(3).set(new ItemStack(ModItems.VOUCHER.get()));
        assertFalse(menu.getSlot(0).hasItem());
        // A written voucher, paper and a blank give no result either.
        menu.getSlot(2).set(new ItemStack(Items.PAPER));
        assertFalse(menu.getSlot(0).hasItem());
    }

    // ---- job 22 ----

    @Test
    void grindstoneNeutralizesValuedMoneyAndCountsItDecommissioned() throws InterruptedException {
        UUID coin = crowns(3);
        useBlock(Blocks.GRINDSTONE, new BlockPos(2, 64, 0));
        GrindstoneMenu menu = assertInstanceOf(GrindstoneMenu.class, alice.containerMenu);

        // Menu slot 30 is the first hotbar slot, where the coins sit, because it comes after the
        // grindstone's three slots and the 27 main inventory slots.
        click(30, ClickType.QUICK_MOVE);
        ItemStack result = menu.getSlot(GrindstoneMenu.RESULT_SLOT).getItem();
        assertTrue(result.is(ModItems.NEUTRALIZED_COIN.get()));
        // All three coins become one neutralized stack of three that carries no value.
        assertEquals(3, result.getCount());
        assertFalse(result.get(ModDataComponents.MONEY_DATA.get()).hasMonetaryValue());
        // So far this is only a preview; nothing is counted until the result is taken.
        assertEquals(0L, decommissioned(coin));

        // Taking the result counts all three coins as decommissioned.
        click(GrindstoneMenu.RESULT_SLOT, ClickType.QUICK_MOVE);
        assertEquals(3L, decommissioned(coin));
        // In single player the client's copy of the menu posts the same take on its own thread.
        Thread client = new Thread(() -> NeoForge.EVENT_BUS.post(new GrindstoneEvent.OnTakeItem(money(coin, 3), ItemStack.EMPTY, 0)));
        client.start();
        client.join();
        // The second post of the same take must not count again, so the count stays at 3.
        assertEquals(3L, decommissioned(coin));
        assertTrue(advanced(alice, "currency/notgeld"));
        assertFalse(menu.getSlot(0).hasItem());

        // Neutralized money is refused; two stacks of money give nothing.
        assertFalse(menu.getSlot(0).mayPlace(alice.getInventory().items.stream().filter(stack -> !stack.isEmpty()).findFirst().orElseThrow()));
        // The neutralized coins now in the inventory are refused by the input slot, and one money
        // stack in each input gives no result.
        menu.getSlot(0).set(money(coin, 1));
        menu.getSlot(1).set(money(coin, 1));
        assertFalse(menu.getSlot(GrindstoneMenu.RESULT_SLOT).hasItem());
    }

    @Test
    void moneyLostInLavaFireCactusTheVoidOrByDespawningIsCountedOnce() {
        // A count of 0 sets up the denomination without giving any coins.
        UUID coin = crowns(0);
        var level = server.overworld();
        // Lava, fire and cactus blocks, one for each of the first three items below.
        level.setBlock(new BlockPos(3, 64, 3), Blocks.LAVA.defaultBlockState(), 3);
        level.setBlock(new BlockPos(-3, 64, 3), Blocks.FIRE.defaultBlockState(), 3);
        level.setBlock(new BlockPos(3, 64, -3), Blocks.CACTUS.defaultBlockState(), 3);
        // One coin lands in the lava, two in the fire and three against the cactus at x 2.9, just
        // beside its block; four start below the world at y -70. That makes 1 + 2 + 3 + 4 = 10.
        List<ItemEntity> items = List.of(
                new ItemEntity(level, 3.5, 64.2, 3.5, money(coin, 1), 0, 0, 0),
                new ItemEntity(level, -2.5, 64.0, 3.5, money(coin, 2), 0, 0, 0),
                new ItemEntity(level, 2.9, 64.0, -2.5, money(coin, 3), 0, 0, 0),
                new ItemEntity(level, 0.5, -70.0, 5.5, money(coin, 4), 0, 0, 0));
        // All four are added together, so the same two ticks handle them.
        items.forEach(level::addFreshEntity);
        TestGame.tick(server, 2);
        // Each lost stack counts once for its full size, 10 in all.
        assertEquals(10L, decommissioned(coin));
        assertTrue(items.stream().noneMatch(ItemEntity::isAlive));
        assertTrue(advanced(alice, "currency/inflation_control"));

        ItemEntity expiring = new ItemEntity(level, -4.5, 64.0, -4.5, money(coin, 5), 0, 0, 0);
        // A lifespan of 3 ticks makes the five-coin item despawn within the 5 ticks below.
        expiring.lifespan = 3;
        // A neutralized coin dropped into the same lava has no value, so the total grows only by
        // the 5 despawned coins, to 15.
        ItemEntity neutralized = new ItemEntity(level, 3.5, 64.2, 3.5, new ItemStack(ModItems.NEUTRALIZED_COIN.get()), 0, 0, 0);
        level.addFreshEntity(expiring);
        level.addFreshEntity(neutralized);
        TestGame.tick(server, 5);
        assertEquals(15L, decommissioned(coin));
    }

    // ---- job 23 ----

    @Test
    void holdingMoneyAwardsTheHeldMoneyAdvancements() {
        assertTrue(advanced(alice, "currency/root"), "the root comes with the login");
        // After one tick, holding one of the player's own coins awards the first step.
        crowns(1);
        TestGame.tick(server, 1);
        assertTrue(advanced(alice, "currency/the_issue_began"));

        // Three other owners; their money counts in the inventory and inside a wallet.
        ItemStack wallet = new ItemStack(ModItems.WALLET.get());
        // A mutable copy of an empty wallet's stacks, so one slot can be filled.
        List<ItemStack> inWallet = new java.util.ArrayList<>(WalletContents.EMPTY.stacks());
        // Three more owners, each with a one-unit bill of their own currency: two bills go
        // straight into the inventory and the third into the wallet.
        for (String code : List.of("AAA", "BBB", "CCC")) {
            ServerPlayer owner = TestGame.join(server, "Owner" + code);
            ItemStack bill = money(denomination(owner, currency(owner, code), code + " bill", 100, MoneyKind.BILL), 1);
            if (code.equals("CCC")) {
                inWallet.set(0, bill);
            } else {
                alice.getInventory().add(bill);
            }
        }
        // The player now holds CRW, AAA and BBB, which is three currencies.
        TestGame.tick(server, 1);
        assertFalse(advanced(alice, "currency/amateur_numismatist"), "three currencies are not four");
        wallet.set(ModDataComponents.WALLET_CONTENTS.get(), new WalletContents(inWallet));
        // Adding the wallet brings in CCC, a fourth currency counted from inside the wallet.
        alice.getInventory().add(wallet);
        TestGame.tick(server, 1);
        assertTrue(advanced(alice, "currency/amateur_numismatist"));

        // Four discontinued denominations of another's currency.
        ServerPlayer bob = TestGame.join(server, "Bob");
        Currency bobs = currency(bob, "BOB");
        // Paper for the other owner's issuance orders.
        bob.getInventory().add(new ItemStack(Items.PAPER, 64));
        // Each of four denominations is created, ordered once, then removed or discontinued, and
        // one coin of it goes to the test player.
        for (int i = 1; i <= 4; i++) {
            UUID old = denomination(bob, bobs, "Old " + i, i * 100L, MoneyKind.COIN);
            EconomyService.createIssuanceOrders(bob, bobs.id(), List.of(new EconomyService.IssuanceRequest(old, 1)));
            assertTrue(EconomyService.removeOrDiscontinueDenomination(bob, old).success());
            alice.getInventory().add(money(old, 1));
        }
        // Makes sure the client is on the test player again before the final tick and check.
        Minecraft.getInstance().switchTo(alice);
        TestGame.tick(server, 1);
        assertTrue(advanced(alice, "currency/professional_numismatist"));
    }
}
