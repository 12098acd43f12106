/*
 * Drives cash registers and safes end to end on a test server with a client attached. Players
 * place blocks, use them, send the payloads the screens send, and click and type into the screen
 * widgets. Results are read back from the drawn text, the hologram armor stand and the reserves in
 * the economy saved data. Each test starts a fresh server in its own temporary world, where Alice
 * creates the GEM currency with denominations worth 1, 2 and 10, and each test stops the server
 * afterwards. `use` and `send` switch the client to the acting player and every action ticks the
 * server once, so the next assertion sees the server's reaction. The screen helpers act on
 * whatever screen the client has open at that moment.
 */
package net.gartatro.seigniorage.register;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.gartatro.seigniorage.TestGame;
import net.gartatro.seigniorage.block.ModBlocks;
import net.gartatro.seigniorage.block.entity.CashRegisterBlockEntity;
import net.gartatro.seigniorage.client.screen.CashRegisterScreen;
import net.gartatro.seigniorage.economy.Currency;
import net.gartatro.seigniorage.economy.Denomination;
import net.gartatro.seigniorage.economy.EconomySavedData;
import net.gartatro.seigniorage.economy.EconomyService;
import net.gartatro.seigniorage.economy.MoneyMath;
import net.gartatro.seigniorage.economy.Reserve;
import net.gartatro.seigniorage.item.ModItems;
import net.gartatro.seigniorage.money.VoucherData;
import net.gartatro.seigniorage.network.AcceptCashRegisterPaymentOfferPayload;
import net.gartatro.seigniorage.network.ClearCashRegisterPaymentPayload;
import net.gartatro.seigniorage.network.ConfirmCashRegisterMovesPayload;
import net.gartatro.seigniorage.network.ExecuteCashRegisterPaymentPayload;
import net.gartatro.seigniorage.network.MoveCashRegisterMoneyPayload;
import net.gartatro.seigniorage.network.SubmitCashRegisterPaymentOfferPayload;
import net.gartatro.seigniorage.network.ToggleCashRegisterLockPayload;
import net.gartatro.seigniorage.registry.ModDataComponents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 24 to 28: registers and safes used, locked and paid through as two players do. */
class CashRegisterTest {
    /**
     * Two fixed block positions two blocks apart on x; one test puts a second register at SAFE, so
     * the name only says where the block goes.
     */
    private static final BlockPos REGISTER = new BlockPos(2, 64, 0);
    private static final BlockPos SAFE = new BlockPos(4, 64, 0);

    /**
     * JUnit creates a new folder for each test; the restart test starts a second server on the
     * same folder to reload what was saved.
     */
    @TempDir
    Path world;
    private MinecraftServer server;
    private ServerPlayer alice;
    private ServerPlayer bob;
    private Denomination one;
    private Denomination two;
    private Denomination ten;

    @BeforeEach
    void start() {
        server = TestGame.start(world);
        alice = TestGame.join(server, "Alice");
        bob = TestGame.join(server, "Bob");
        // Slot 8 is kept as the empty hand that `use` works with; `place` and `useHolding` put
        // items into slots 8 and 7 only for one action.
        alice.getInventory().selected = 8;
        bob.getInventory().selected = 8;
        // Denomination values are in MoneyMath fixed-point units, so `2 * MoneyMath.SCALE` is
        // worth 2 GEM and shows as "2 GEM" in the screens.
        Currency gem = EconomyService.createCurrency(alice, "Gem Crown", "GEM", "gem", 1).currency();
        one = EconomyService.createDenomination(alice, gem.id(), "One Gem", MoneyMath.SCALE).denomination();
        two = EconomyService.createDenomination(alice, gem.id(), "Two Gems", 2 * MoneyMath.SCALE).denomination();
        ten = EconomyService.createDenomination(alice, gem.id(), "Ten Gems", 10 * MoneyMath.SCALE).denomination();
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    // ---- the players' hands and eyes ----

    /** The player places the block item from slot 8, which is empty again afterwards. */
    private void place(ServerPlayer player, ItemStack stack, BlockPos pos) {
        // Clicking the top face of the block below is how a player places a block at `pos`; the
        // tick lets the placement and its block entity reach the client.
        player.getInventory().setItem(8, stack);
        player.gameMode.useItemOn(player, player.serverLevel(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos.below()), Direction.UP, pos.below(), false));
        TestGame.tick(server, 1);
    }

    /** The player uses the block with an empty hand (slot 8); the client plays as them. */
    private void use(ServerPlayer player, BlockPos pos) {
        // Switching first makes the client act as this player, so any screen the use opens is
        // theirs and later `press` and `type` calls act on it.
        Minecraft.getInstance().switchTo(player);
        player.gameMode.useItemOn(player, player.serverLevel(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        TestGame.tick(server, 1);
    }

    /** The player puts the stack in slot 7, uses the block holding it, then selects the empty slot 8 again. */
    private void useHolding(ServerPlayer player, ItemStack stack, BlockPos pos) {
        // Slot 7 holds the item, so the empty slot 8 that `use` and `place` rely on is left alone.
        player.getInventory().setItem(7, stack);
        player.getInventory().selected = 7;
        use(player, pos);
        player.getInventory().selected = 8;
    }

    private void send(ServerPlayer player, CustomPacketPayload payload) {
        Minecraft.getInstance().switchTo(player);
        // The payload leaves from the client that is playing as `player`, so the server handles it
        // as coming from that player; the tick delivers it.
        PacketDistributor.sendToServer(payload);
        TestGame.tick(server, 1);
    }

    private List<AbstractWidget> widgets() {
        // Only visible widgets, in the screen's child order; `type` picks text boxes by their
        // position in this list, so box 0 and box 1 are the first and second visible EditBoxes.
        return Minecraft.getInstance().screen.children().stream()
                .filter(child -> child instanceof AbstractWidget widget && widget.visible).map(child -> (AbstractWidget) child).toList();
    }

    private void click(AbstractWidget widget) {
        // The point is one pixel inside the left edge at mid-height, so it falls on the widget
        // whatever its width; both the down and the up event are sent, as a real click sends them.
        double x = widget.getX() + 1.0;
        double y = widget.getY() + widget.getHeight() / 2.0;
        Screen screen = Minecraft.getInstance().screen;
        screen.mouseClicked(x, y, 0);
        screen.mouseReleased(x, y, 0);
        TestGame.tick(server, 1);
    }

    private void press(String label) {
        // Text boxes are left out so that typed text equal to a label cannot be clicked by
        // mistake; `orElseThrow` fails the test when no button shows that label.
        click(widgets().stream().filter(widget -> !(widget instanceof EditBox) && widget.getMessage().getString().equals(label)).findFirst().orElseThrow());
    }

    /** Clicks into a text box and types as on a keyboard: each key goes down, then its character is typed. */
    private void type(int box, String text) {
        click(widgets().stream().filter(widget -> widget instanceof EditBox).toList().get(box));
        for (char character : text.toCharArray()) {
            // The key code is the upper-case character, because GLFW codes for letters and digits
            // equal their upper-case ASCII values ('9' is 57, 'g' becomes 71).
            Minecraft.getInstance().screen.keyPressed(Character.toUpperCase(character), 0, 0);
            // A key press can close a screen before its character is typed; this assertion names
            // the key that did it instead of failing later on a null screen.
            assertNotNull(Minecraft.getInstance().screen, "the screen closed on the key of '" + character + "'");
            Minecraft.getInstance().screen.charTyped(character, 0);
        }
        TestGame.tick(server, 1);
    }

    private String shown() {
        // All text drawn in one rendered frame, joined by newlines, so `contains` can check
        // neighbouring lines, as in "> 7 GEM\n10 GEM".
        return Minecraft.getInstance().render(0.0F).drawnText().stream().map(GuiGraphics.DrawnText::text).collect(Collectors.joining("\n"));
    }

    private String hologram() {
        // The hologram is the first armor stand with a visible custom name within two blocks of
        // REGISTER; null means no hologram, and several tests assert exactly that.
        return server.overworld().getEntitiesOfClass(ArmorStand.class, new AABB(REGISTER).inflate(2.0)).stream()
                .filter(ArmorStand::isCustomNameVisible).map(stand -> stand.getCustomName().getString()).findFirst().orElse(null);
    }

    private List<ItemEntity> dropsAt(BlockPos pos) {
        // Item entities within half a block around the block's cell, which is where broken blocks
        // drop their items.
        return server.overworld().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(0.5));
    }

    // ---- the world ----

    private CashRegisterBlockEntity at(BlockPos pos) {
        // Registers and safes are both cast to CashRegisterBlockEntity; a safe test calls this
        // with SAFE.
        return (CashRegisterBlockEntity) server.overworld().getBlockEntity(pos);
    }

    private EconomySavedData data() {
        return EconomySavedData.get(server.overworld());
    }

    private Map<UUID, Long> reserve(BlockPos pos) {
        // Piece counts by denomination id, read from the reserve that the saved data keeps under
        // the block entity's reserve id.
        return at(pos).reserve(data()).denominationCounts();
    }

    private void give(ServerPlayer player, Denomination denomination, int count) {
        EconomyService.giveDenominationToPlayer(player, denomination.id(), count);
    }

    private long held(ServerPlayer player, Denomination denomination) {
        // Counts what the player carries through the economy's view of their inventory; a
        // denomination they lack counts as 0.
        return EconomyService.runtimeReserveFromPlayer(player).denominationCounts().getOrDefault(denomination.id(), 0L);
    }

    private boolean done(ServerPlayer player, String advancement) {
        // Looks up the advancement `seigniorage:currency/<name>` and reports whether this player
        // has completed it.
        return player.getAdvancements().getOrStartProgress(
                server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("seigniorage", "currency/" + advancement))).isDone();
    }

    private static ItemStack voucher(long displayId, String code, long amount) {
        ItemStack stack = new ItemStack(ModItems.VOUCHER.get());
        // The amount is given in whole GEM and scaled here, so `voucher(7L, "GEM", 5L)` asks for 5
        // GEM; the code string selects the currency.
        stack.set(ModDataComponents.VOUCHER_DATA.get(), new VoucherData(displayId, amount * MoneyMath.SCALE, code, "Bob", "Alice", "", "dawn", 1L, false));
        return stack;
    }

    /** A register at REGISTER that Alice placed and locked; the menu stays open for her. */
    private void lockedRegister() {
        place(alice, new ItemStack(ModBlocks.CASH_REGISTER.get()), REGISTER);
        use(alice, REGISTER);
        // The toggle is sent after `use` so that the register menu is open for Alice when the lock
        // changes.
        send(alice, new ToggleCashRegisterLockPayload(REGISTER));
    }

    // ---- job 24 ----

    @Test
    void aLockedRegisterIsManagedOnlyByItsLockerAndOthersSeeWhoLockedIt() {
        lockedRegister();
        assertInstanceOf(CashRegisterScreen.class, Minecraft.getInstance().screen);
        assertTrue(at(REGISTER).isLocked());

        use(bob, REGISTER);
        // An exact match: Bob gets only the lock notice naming Alice, not the register menu.
        assertEquals("Locked by Alice", shown());
        // The server ignores Bob's toggle, so the register stays locked.
        send(bob, new ToggleCashRegisterLockPayload(REGISTER));
        assertTrue(at(REGISTER).isLocked());
        assertFalse(at(REGISTER).canManage(bob));

        send(alice, new ToggleCashRegisterLockPayload(REGISTER));
        assertFalse(at(REGISTER).isLocked());
        assertTrue(at(REGISTER).canManage(bob));
    }

    @Test
    void aPlacedRegisterKeepsItsLockAndRequestOverARestartWithOneHologram() {
        // A voucher used on the locked register sets a 5 GEM request; this state and its hologram
        // must survive the restart.
        lockedRegister();
        useHolding(alice, voucher(7L, "GEM", 5L), REGISTER);
        server.stopServer();

        // Same temporary folder, so the new server loads the register saved by the old one.
        server = TestGame.start(world);
        alice = TestGame.join(server, "Alice");
        TestGame.tick(server, 1);
        assertTrue(at(REGISTER).isLocked());
        assertTrue(at(REGISTER).canManage(alice));
        assertEquals(5 * MoneyMath.SCALE, at(REGISTER).paymentAmountValue());
        // Exactly one armor stand near the register, so loading the hologram's stand and the
        // register's own request state does not leave a second one.
        assertEquals(1, server.overworld().getEntitiesOfClass(ArmorStand.class, new AABB(REGISTER).inflate(2.0)).size());
        assertEquals("To Pay: 5 GEM", hologram());
    }

    @Test
    void theClientsCopyFollowsTheUpdatesTheServerSends() {
        place(alice, new ItemStack(ModBlocks.CASH_REGISTER.get()), REGISTER);
        // The client level holds its own block entity; `assertNotSame` makes sure the later checks
        // read the client's copy and not the server's.
        CashRegisterBlockEntity copy = (CashRegisterBlockEntity) Minecraft.getInstance().level.getBlockEntity(REGISTER);
        assertNotSame(at(REGISTER), copy);
        assertFalse(copy.isLocked());

        use(alice, REGISTER);
        send(alice, new ToggleCashRegisterLockPayload(REGISTER));
        // The lock and the locker's name appear on the client copy only through the updates the
        // server sends.
        assertTrue(copy.isLocked());
        assertEquals("Alice", copy.lockedByName());
        // After the block is broken on the server, the client's block entity is removed as well.
        alice.gameMode.destroyBlock(REGISTER);
        TestGame.tick(server, 1);
        assertNull(Minecraft.getInstance().level.getBlockEntity(REGISTER));
    }

    // ---- job 25 ----

    @Test
    void movesGoBothWaysAndOnlyASafeAwardsSafeMover() {
        give(alice, one, 3);
        lockedRegister();
        // A positive entry count moves pieces from the player into the register and a negative one
        // moves them back: 3 in, then 1 out, leaves 2 in the register and 1 in Alice's hand.
        send(alice, new ConfirmCashRegisterMovesPayload(REGISTER, List.of(new ConfirmCashRegisterMovesPayload.Entry(one.id(), 3))));
        send(alice, new ConfirmCashRegisterMovesPayload(REGISTER, List.of(new ConfirmCashRegisterMovesPayload.Entry(one.id(), -1))));
        assertEquals(2L, reserve(REGISTER).get(one.id()));
        assertEquals(1L, held(alice, one));
        // Moves into a register do not award the safe_mover advancement; only the move into the
        // safe below does.
        assertFalse(done(alice, "safe_mover"));

        place(alice, new ItemStack(ModBlocks.SAFE.get()), SAFE);
        use(alice, SAFE);
        send(alice, new MoveCashRegisterMoneyPayload(SAFE, one.id(), 1, MoveCashRegisterMoneyPayload.Direction.PLAYER_TO_REGISTER));
        assertEquals(1L, reserve(SAFE).get(one.id()));
        // A safe's reserve is created with the safe's own capacity, not the register's.
        assertEquals(CashRegisterBlockEntity.SAFE_MAX_DENOMINATIONS, at(SAFE).reserve(data()).maxTotalDenominations());
        assertTrue(done(alice, "safe_mover"));
    }

    @Test
    void movesAreRefusedToOthersThanTheLockerAndBeyondCapacity() {
        give(alice, one, 3);
        give(bob, one, 3);
        lockedRegister();
        use(bob, REGISTER);
        // Bob sends both kinds of move to a register Alice locked; both are ignored, so the
        // register stays empty and he keeps his 3 pieces.
        send(bob, new ConfirmCashRegisterMovesPayload(REGISTER, List.of(new ConfirmCashRegisterMovesPayload.Entry(one.id(), 1))));
        send(bob, new MoveCashRegisterMoneyPayload(REGISTER, one.id(), 1, MoveCashRegisterMoneyPayload.Direction.PLAYER_TO_REGISTER));
        assertTrue(reserve(REGISTER).isEmpty());
        assertEquals(3L, held(bob, one));

        // The reserve is overwritten with 2_499 two-gem pieces; a batch of two is then refused as
        // a whole while a single piece is still accepted, which places the limit between the two.
        data().putReserve(new Reserve(at(REGISTER).reserveId(), CashRegisterBlockEntity.CASH_REGISTER_MAX_DENOMINATIONS, Map.of(two.id(), 2_499L)));
        send(alice, new ConfirmCashRegisterMovesPayload(REGISTER, List.of(new ConfirmCashRegisterMovesPayload.Entry(one.id(), 2))));
        assertEquals(3L, held(alice, one));
        send(alice, new MoveCashRegisterMoneyPayload(REGISTER, one.id(), 1, MoveCashRegisterMoneyPayload.Direction.PLAYER_TO_REGISTER));
        assertEquals(1L, reserve(REGISTER).get(one.id()));
        assertEquals(2L, held(alice, one));
    }

    @Test
    void aBatchKeepsTheMovesMadeBeforeOneFails() {
        give(alice, one, 1);
        lockedRegister();
        UUID unknown = UUID.randomUUID();
        data().putReserve(new Reserve(at(REGISTER).reserveId(), CashRegisterBlockEntity.CASH_REGISTER_MAX_DENOMINATIONS, Map.of(unknown, 1L)));
        // The first entry puts Alice's only One Gem in; the second tries to take out a
        // denomination the economy does not know.
        send(alice, new ConfirmCashRegisterMovesPayload(REGISTER, List.of(
                new ConfirmCashRegisterMovesPayload.Entry(one.id(), 1), new ConfirmCashRegisterMovesPayload.Entry(unknown, -1))));
        assertEquals(0L, held(alice, one));
        // The batch stops at the failing entry but keeps the move made before it.
        assertEquals(Map.of(unknown, 1L, one.id(), 1L), reserve(REGISTER));
    }

    // ---- job 26 ----

    @Test
    void aTypedDepositOffersTheClosestAmountsAndMovesTheChosenOne() {
        // Alice holds 1 + 3×2 + 3×10 = 37 GEM in pieces worth 1, 2 and 10.
        give(alice, one, 1);
        give(alice, two, 3);
        give(alice, ten, 3);
        lockedRegister();
        press("Deposit");
        type(0, "9");
        // The code is typed in lower case and still matches GEM.
        type(1, "gem");
        press("Validate");
        // Nine cannot be made from her pieces: the best below is 1+2+2+2 = 7 and the best above is
        // a single ten, so 7 (marked as chosen) and 10 are offered.
        assertTrue(shown().contains("> 7 GEM\n10 GEM"), shown());

        // Choosing "10 GEM" and pressing Deposit moves exactly one Ten Gems piece.
        press("10 GEM");
        press("Deposit");
        assertEquals(1L, reserve(REGISTER).get(ten.id()));
        assertEquals(2L, held(alice, ten));
    }

    @Test
    void aBadAmountOrCodeIsTold() {
        lockedRegister();
        press("Withdraw");
        // Box 0 takes the amount and box 1 the currency code; "abc" is not a number.
        type(0, "abc");
        type(1, "GEM");
        press("Validate");
        assertTrue(shown().contains("Enter a valid amount."));

        // Using the register again opens the menu afresh for the second attempt.
        use(alice, REGISTER);
        press("Withdraw");
        type(0, "5");
        type(1, "XYZ");
        press("Validate");
        assertTrue(shown().contains("Unknown currency code."));
    }

    // ---- job 27 ----

    @Test
    void onlyTheLockersVoucherSetsThePaymentRequest() {
        lockedRegister();
        // Bob's voucher is ignored on a register Alice locked: no request, no hologram, and only
        // the lock notice is shown.
        useHolding(bob, voucher(7L, "GEM", 5L), REGISTER);
        assertFalse(at(REGISTER).hasPaymentRequest());
        assertEquals("Locked by Alice", shown());
        assertNull(hologram());

        useHolding(alice, voucher(7L, "GEM", 5L), REGISTER);
        assertEquals(5 * MoneyMath.SCALE, at(REGISTER).paymentAmountValue());
        assertEquals("To Pay: 5 GEM", hologram());
    }

    @Test
    void quittingOneRequestLeavesTheNeighbouringRegistersHologram() {
        lockedRegister();
        useHolding(alice, voucher(7L, "GEM", 5L), REGISTER);
        // A second register is placed at the SAFE position, two blocks away, and gets its own
        // request of 3 GEM.
        place(alice, new ItemStack(ModBlocks.CASH_REGISTER.get()), SAFE);
        use(alice, SAFE);
        send(alice, new ToggleCashRegisterLockPayload(SAFE));
        useHolding(alice, voucher(8L, "GEM", 3L), SAFE);

        use(alice, REGISTER);
        send(alice, new ClearCashRegisterPaymentPayload(REGISTER));
        assertFalse(at(REGISTER).hasPaymentRequest());
        // The search reaches four blocks so both registers' holograms would be found; only the
        // neighbour's is left after the first request is cleared.
        assertEquals(List.of("To Pay: 3 GEM"), server.overworld().getEntitiesOfClass(ArmorStand.class, new AABB(REGISTER).inflate(4.0)).stream()
                .map(stand -> stand.getCustomName().getString()).toList());
    }

    @Test
    void aPaymentGoesFromTheUpperOfferThroughAcceptToPaid() {
        // Bob carries 1 + 2 + 10 = 13 GEM; the register holds two One Gem and one Ten Gems to give
        // change from.
        give(bob, one, 1);
        give(bob, two, 1);
        give(bob, ten, 1);
        lockedRegister();
        data().putReserve(new Reserve(at(REGISTER).reserveId(), CashRegisterBlockEntity.CASH_REGISTER_MAX_DENOMINATIONS, Map.of(one.id(), 2L, ten.id(), 1L)));
        useHolding(alice, voucher(7L, "GEM", 5L), REGISTER);

        use(bob, REGISTER);
        press("Validate");
        // For a 5 GEM request the offers come from Bob's pieces plus change from the register: 1+2
        // = 3 below, and 10 minus two ones of change = 8 above.
        assertTrue(shown().contains("> 3 GEM\n8 GEM"), shown());
        press("8 GEM");
        press("Ask");
        // 8 of a 5 GEM request is 160%.
        assertEquals("Bob is offering 8 GEM (160.00%)", hologram());
        // Bob tries to execute before the offer is accepted; his Ten Gems stays with him.
        send(bob, new ExecuteCashRegisterPaymentPayload(REGISTER, false));
        assertEquals(1L, held(bob, ten));

        use(alice, REGISTER);
        press("Payment");
        press("Accept");
        assertEquals("Offer accepted. Ready to Pay!", hologram());
        Minecraft.getInstance().switchTo(bob);
        TestGame.tick(server, 1);
        // Bob's screen is still open from before, so Pay is pressed on it once the client plays as
        // him again.
        press("Pay");
        TestGame.tick(server, 1);

        // Bob paid his ten and got the register's two ones as change: ones 1→3, twos unchanged at
        // 1, tens 1→0; the register goes from {one: 2, ten: 1} to {ten: 2}.
        assertEquals(List.of(3L, 1L, 0L), List.of(held(bob, one), held(bob, two), held(bob, ten)));
        assertEquals(Map.of(ten.id(), 2L), reserve(REGISTER));
        assertTrue(alice.getInventory().getItem(7).get(ModDataComponents.VOUCHER_DATA.get()).paid());
        assertEquals("Paid!", hologram());
        assertTrue(done(bob, "customer_checkout"));
        // Sixty ticks later the "Paid!" hologram has gone.
        TestGame.tick(server, 60);
        assertNull(hologram());
    }

    @Test
    void paymentIsRefusedWithoutARequestForAnUnknownCurrencyAndToTheWrongSide() {
        give(alice, ten, 1);
        give(bob, ten, 1);
        lockedRegister();
        use(bob, REGISTER);
        // With no request set, neither the offer nor the execute changes anything.
        send(bob, new SubmitCashRegisterPaymentOfferPayload(REGISTER, SubmitCashRegisterPaymentOfferPayload.Choice.UPPER));
        send(bob, new ExecuteCashRegisterPaymentPayload(REGISTER, true));
        assertFalse(at(REGISTER).hasPaymentOffer());
        assertEquals(1L, held(bob, ten));

        // A voucher in a currency code nobody created; the screen reports it and the server
        // refuses the offer.
        useHolding(alice, voucher(8L, "ZZZ", 10L), REGISTER);
        use(bob, REGISTER);
        press("Validate");
        assertTrue(shown().contains("Unknown currency."));
        send(bob, new SubmitCashRegisterPaymentOfferPayload(REGISTER, SubmitCashRegisterPaymentOfferPayload.Choice.UPPER));
        assertFalse(at(REGISTER).hasPaymentOffer());

        useHolding(alice, voucher(9L, "GEM", 10L), REGISTER);
        // Alice, who holds the request, tries to execute a payment herself; her Ten Gems stays
        // with her.
        send(alice, new ExecuteCashRegisterPaymentPayload(REGISTER, true));
        assertEquals(1L, held(alice, ten));
        send(bob, new SubmitCashRegisterPaymentOfferPayload(REGISTER, SubmitCashRegisterPaymentOfferPayload.Choice.UPPER));
        // The offer stands, but Bob cannot accept his own offer.
        send(bob, new AcceptCashRegisterPaymentOfferPayload(REGISTER));
        assertTrue(at(REGISTER).hasPaymentOffer());
        assertFalse(at(REGISTER).isPaymentOfferAccepted());
    }

    // ---- job 28 ----

    @Test
    void aBrokenSafeKeepsItsReserveInItsItemAndARegisterDropsItsMoney() {
        give(alice, one, 2);
        give(alice, ten, 1);
        place(alice, new ItemStack(ModBlocks.NETHERITE_SAFE.get()), SAFE);
        use(alice, SAFE);
        // Two One Gem and one Ten Gems go into the safe, 12 GEM in all, which the dropped item's
        // tooltip later lists.
        send(alice, new MoveCashRegisterMoneyPayload(SAFE, one.id(), 2, MoveCashRegisterMoneyPayload.Direction.PLAYER_TO_REGISTER));
        send(alice, new MoveCashRegisterMoneyPayload(SAFE, ten.id(), 1, MoveCashRegisterMoneyPayload.Direction.PLAYER_TO_REGISTER));
        // The reserve id is kept so the test can check, after the break, that the saved data no
        // longer holds this reserve.
        UUID brokenReserve = at(SAFE).reserveId();
        alice.gameMode.destroyBlock(SAFE);
        TestGame.tick(server, 1);

        // Breaking the safe drops only the safe item; the money stays inside it and is not
        // dropped.
        assertEquals(1, dropsAt(SAFE).size());
        ItemStack safeItem = dropsAt(SAFE).getFirst().getItem();
        dropsAt(SAFE).getFirst().discard();
        assertTrue(safeItem.is(ModBlocks.NETHERITE_SAFE.asItem()));
        // The tooltip is built with an empty registry access and lists the total value held by the
        // dropped safe.
        assertEquals(List.of("Netherite Safe", "This safe contains:", "- 12 GEM"),
                safeItem.getTooltipLines(Item.TooltipContext.of(RegistryAccess.EMPTY), alice, TooltipFlag.NORMAL).stream().map(Component::getString).toList());
        assertTrue(data().getReserve(brokenReserve).isEmpty());
        assertTrue(done(alice, "break_netherite_safe"));

        BlockPos elsewhere = new BlockPos(4, 64, -3);
        // Placing the same dropped stack elsewhere gives the new block the same pieces again.
        place(alice, safeItem, elsewhere);
        assertEquals(Map.of(one.id(), 2L, ten.id(), 1L), reserve(elsewhere));

        place(alice, new ItemStack(ModBlocks.CASH_REGISTER.get()), REGISTER);
        // Seventy One Gem pieces are put into the register so that breaking it must drop more than
        // one stack.
        data().putReserve(new Reserve(at(REGISTER).reserveId(), CashRegisterBlockEntity.CASH_REGISTER_MAX_DENOMINATIONS, Map.of(one.id(), 70L)));
        alice.gameMode.destroyBlock(REGISTER);
        TestGame.tick(server, 1);
        List<ItemStack> drops = dropsAt(REGISTER).stream().map(ItemEntity::getItem).toList();
        // The money comes out as a stack of 64 and a stack of 6, followed by the register item
        // itself.
        assertEquals(List.of("64 One Gem", "6 One Gem", "1 Cash Register"), drops.stream()
                .map(stack -> stack.getCount() + " " + stack.getHoverName().getString()).toList());
        // The dropped stacks carry the denomination in their money data component.
        assertEquals(one.id(), drops.getFirst().get(ModDataComponents.MONEY_DATA.get()).denominationId());
    }
}
