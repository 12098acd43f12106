/*
 * Drives the currency desk the way a player would: opening it by using the block, clicking drawn
 * images and buttons, and typing into edit boxes. It then checks the resulting chat replies, saved
 * economy data and advancements. Positions come from what each frame drew. at maps a point of the
 * 256 x 256 background layout onto the screen, and clickImage and press click the centre of an
 * image or widget. Every click, typed text and sent payload is followed by one server tick, so the
 * exchange between screen and server is handled before the next check. Server refusals are also
 * tested by sending desk payloads directly as a chosen player, past the screen's own checks.
 */
package net.gartatro.seigniorage.desk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.gartatro.seigniorage.TestGame;
import net.gartatro.seigniorage.block.ModBlocks;
import net.gartatro.seigniorage.client.screen.CurrencyDeskScreen;
import net.gartatro.seigniorage.economy.Currency;
import net.gartatro.seigniorage.economy.Denomination;
import net.gartatro.seigniorage.economy.EconomySavedData;
import net.gartatro.seigniorage.economy.EconomyService;
import net.gartatro.seigniorage.economy.GroupRole;
import net.gartatro.seigniorage.economy.MoneyMath;
import net.gartatro.seigniorage.item.ModItems;
import net.gartatro.seigniorage.money.IssuanceOrderData;
import net.gartatro.seigniorage.money.MoneyKind;
import net.gartatro.seigniorage.network.CreateCurrencyDeskPayload;
import net.gartatro.seigniorage.network.CreateDenominationDeskPayload;
import net.gartatro.seigniorage.network.CreateIssuanceOrdersDeskPayload;
import net.gartatro.seigniorage.network.ManageDenominationDeskPayload;
import net.gartatro.seigniorage.registry.ModDataComponents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** Jobs 10 to 15: the currency desk used as a player does, and what the server answers. */
class CurrencyDeskTest {
    /**
     * The desk block every test opens. Setup places it.
     */
    private static final BlockPos DESK = new BlockPos(2, 64, 0);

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
        server.overworld().setBlock(DESK, ModBlocks.CURRENCY_DESK.get().defaultBlockState(), 3);
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    // ---- the player's hands and eyes ----

    private void open(ServerPlayer player) {
        // The client is switched to this player first, so the screen that opens belongs to that
        // player.
        Minecraft.getInstance().switchTo(player);
        Minecraft.getInstance().mouseHandler.setPosition(0.0, 0.0);
        player.gameMode.useItemOn(player, player.serverLevel(), ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(DESK), Direction.UP, DESK, false));
        // One tick lets the open request be handled. The assertion fails when no desk screen is
        // showing.
        TestGame.tick(server, 1);
        assertInstanceOf(CurrencyDeskScreen.class, Minecraft.getInstance().screen);
    }

    private GuiGraphics frame() {
        // Each call renders a new frame. texts, images and tooltipLines read what that frame drew,
        // so they show the state after the last tick.
        return Minecraft.getInstance().render(0.0F);
    }

    private List<String> texts() {
        return frame().drawnText().stream().map(GuiGraphics.DrawnText::text).toList();
    }

    /** The file names of the images drawn this frame, in order, without ".png". */
    private List<String> images(String prefix) {
        // Strips everything up to the last slash and the ".png" ending, so
        // ".../currency_tab_create.png" becomes "currency_tab_create". Draw order is kept, which
        // the tab assertions depend on.
        return frame().drawnImages().stream().map(image -> image.texture().getPath().replaceAll(".*/|\\.png$", ""))
                .filter(name -> name.startsWith(prefix)).toList();
    }

    private GuiGraphics.DrawnImage image(String name, int index) {
        // Matches the whole file name after a slash, so "button_erase" does not match a longer
        // name. index picks among repeated draws of the same image, and get throws when there are
        // fewer.
        return frame().drawnImages().stream().filter(image -> image.texture().getPath().endsWith("/" + name + ".png")).toList().get(index);
    }

    /** A point of the desk's 256 x 256 layout, on the screen: the background shows where it lies and its scale. */
    private double[] at(double localX, double localY) {
        GuiGraphics.DrawnImage background = image("currency_desk_background", 0);
        // The scale is the drawn width over 256. A background drawn 512 wide gives a scale of 2,
        // so the layout point (181, 64) lands at left + 362, top + 128.
        double scale = background.width() / 256.0;
        return new double[] {background.x() + localX * scale, background.y() + localY * scale};
    }

    private void click(double x, double y) {
        Minecraft.getInstance().mouseHandler.setPosition(x, y);
        // Press and release with button 0, the left button, so widgets that act on release also
        // fire.
        Minecraft.getInstance().screen.mouseClicked(x, y, 0);
        Minecraft.getInstance().screen.mouseReleased(x, y, 0);
        TestGame.tick(server, 1);
    }

    private void click(double[] point) {
        click(point[0], point[1]);
    }

    private void clickImage(String name, int index) {
        GuiGraphics.DrawnImage image = image(name, index);
        click(image.x() + image.width() / 2.0, image.y() + image.height() / 2.0);
    }

    private List<AbstractWidget> widgets() {
        return Minecraft.getInstance().screen.children().stream()
                .filter(child -> child instanceof AbstractWidget widget && widget.visible).map(child -> (AbstractWidget) child).toList();
    }

    private AbstractWidget button(String text) {
        // Edit boxes are left out so typed text equal to a label cannot match. The first match
        // wins, and orElseThrow fails the test when no button has that label.
        return widgets().stream().filter(widget -> !(widget instanceof EditBox) && widget.getMessage().getString().equals(text)).findFirst().orElseThrow();
    }

    private void press(String text) {
        AbstractWidget button = button(text);
        click(button.getX() + button.getWidth() / 2.0, button.getY() + button.getHeight() / 2.0);
    }

    private void type(int field, String text) {
        // field counts visible edit boxes only. Clicking just inside the left edge focuses the
        // box, so the characters sent through charTyped go into it.
        EditBox box = (EditBox) widgets().stream().filter(widget -> widget instanceof EditBox).toList().get(field);
        click(box.getX() + 1.0, box.getY() + box.getHeight() / 2.0);
        for (char character : text.toCharArray()) {
            Minecraft.getInstance().screen.charTyped(character, 0);
        }
        TestGame.tick(server, 1);
    }

    private void send(ServerPlayer player, CustomPacketPayload payload) {
        Minecraft.getInstance().switchTo(player);
        // The payload leaves the client as the switched-to player. The server then judges it by
        // that player's rights, not by what the screen would allow.
        PacketDistributor.sendToServer(payload);
        TestGame.tick(server, 1);
    }

    private static String said(ServerPlayer player) {
        List<Component> received = player.getReceivedMessages();
        // The player's most recent chat message, read after the tick that handled the request.
        return received.get(received.size() - 1).getString();
    }

    private EconomySavedData data() {
        return EconomySavedData.get(server.overworld());
    }

    private boolean advanced(ServerPlayer player, String path) {
        // isDone is true only once every criterion of the mod's advancement at this path is met.
        return player.getAdvancements().getOrStartProgress(server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("seigniorage", path))).isDone();
    }

    private Currency crown() {
        // The symbol bitmap 33 is the same value the symbol-grid clicks produce in the create
        // test, 1 | 1 << 5. That is why a later payload with 33 is refused as a taken symbol.
        return EconomyService.createCurrency(alice, "Crown", "CRW", "crown", 33).currency();
    }

    private Denomination denomination(Currency currency, String name, long cents, MoneyKind kind) {
        // cents is multiplied before dividing by 100, which keeps the result exact. With 1.25
        // stored as 125_000_000, as the penny test shows, 12 cents becomes 12_000_000.
        return EconomyService.createDenomination(alice, currency.id(), name, cents * MoneyMath.SCALE / 100, kind,
                kind == MoneyKind.BILL ? "bill" : "coin", 0.0F, 0.72F, 0.72F, 72).denomination();
    }

    private void joinGroup(ServerPlayer player, Currency currency, GroupRole role) {
        // The owner invites and the player accepts through the service directly. The assertion
        // fails if the accept is refused.
        UUID invite = EconomyService.invitePlayerToCurrencyGroup(alice, currency.code(), player, role).invite().id();
        assertTrue(EconomyService.respondToGroupInvite(player, invite, true).success());
    }

    // ---- job 10 ----

    @Test
    void deskOpensWithATabPerOwnedAndMemberCurrencyAndOneToCreate() {
        // A player with no currency sees only the create tab, with its form labels.
        open(bob);
        assertEquals(List.of("currency_tab_create"), images("currency_tab"));
        assertTrue(texts().containsAll(List.of("Name", "Code", "Unit", "Symbol")));

        Currency crown = crown();
        joinGroup(bob, crown, GroupRole.MEMBER);
        open(bob);
        assertEquals(List.of("currency_tab_member", "currency_tab_member_icon", "currency_tab_create"), images("currency_tab"));
        assertTrue(texts().containsAll(List.of("Crown", "CRW", "crown", "Role: Member")));

        // At the owned-currency limit (one), the owner's desk offers no create tab.
        open(alice);
        assertEquals(List.of("currency_tab_owner", "currency_tab_owner_icon"), images("currency_tab"));
    }

    // ---- job 11 ----

    @Test
    void currencyIsCreatedFromTheFormAndSymbolGrid() {
        open(alice);
        assertFalse(button("Create").active);
        type(0, "Crown");
        // The typed "cr-w" is kept as "CRW", as checked after the grid clicks.
        type(1, "cr-w");
        type(2, "crown");
        // Each grid cell is 11 wide from the origin (181, 64), so +5.5 is the centre of cell (0,
        // 0) and +16.5 the centre of cell (1, 1). With four cells to a row these set bits 0 and 5,
        // giving 1 | 1 << 5 = 33.
        click(at(181 + 5.5, 64 + 5.5));
        click(at(181 + 16.5, 64 + 16.5));
        // The second visible widget is the code box.
        assertEquals("CRW", ((EditBox) widgets().get(1)).getValue());
        press("Create");
        // Create first asks for confirmation; only Yes sends the request.
        assertTrue(texts().contains("Are you sure?"));
        press("Yes");

        assertEquals("Created currency 'Crown'.", said(alice));
        Currency crown = data().findCurrencyByCode("CRW").orElseThrow();
        assertEquals(List.of("Crown", "crown", 1 | 1 << 5), List.of(crown.name(), crown.unitName(), crown.symbolBitmap16()));
        assertTrue(advanced(alice, "currency/early_investors_only"));
        assertTrue(texts().contains("Role: Owner"));
    }

    @Test
    void currencyRefusalsReachTheDeskAndChat() {
        crown();
        open(bob);
        type(0, "Sterling");
        type(1, "CRW");
        type(2, "pound");
        click(at(181 + 5.5, 64 + 5.5));
        press("Create");
        press("Yes");
        assertEquals("That currency code is already taken.", said(bob));
        // The desk draws the start of the refusal as its own text line, so only that part is
        // matched.
        assertTrue(texts().contains("That currency code is already"), "the refusal shows on the create tab");
        assertEquals(0, data().currencies().stream().filter(currency -> currency.name().equals("Sterling")).count());

        // The owner already owns Crown, which is the one allowed currency.
        send(alice, new CreateCurrencyDeskPayload("Florin", "FLO", "florin", 2));
        assertEquals("You already reached the maximum number of owned currencies.", said(alice));
        // 33 is Crown's symbol bitmap, so the symbol is refused even though the code is free.
        send(bob, new CreateCurrencyDeskPayload("Sterling", "STG", "pound", 33));
        assertEquals("That currency symbol is already taken.", said(bob));
    }

    // ---- job 12 ----

    @Test
    void coinAndBillAreDesignedOnTheDenominationsView() {
        Currency crown = crown();
        open(alice);
        clickImage("denominations", 0);
        press("New");
        type(0, "Penny");
        // "1.255" has three decimal places, so Create stays inactive and its tooltip explains why.
        type(1, "1.255");
        press("Create");
        assertFalse(button("Create").active);
        assertEquals(List.of("Enter a valid value."), frame().tooltipLines());
        // Backspace goes to the focused value box and removes the last digit, leaving "1.25".
        Minecraft.getInstance().screen.keyPressed(GLFW.GLFW_KEY_BACKSPACE, 0, 0);
        press("Create");
        assertEquals("Created denomination 'Penny' worth 1.25 CRW.", said(alice));

        clickImage("denominations", 0);
        press("New");
        // The kind button is labelled with the current kind. Pressing it here makes the note a
        // bill, as asserted below.
        press("Coin");
        type(0, "Note");
        type(1, "10");
        // The hue slider starts at x 86 and is 139 wide. A click a quarter along gives hue 0.25,
        // checked within 0.02.
        click(at(86 + 139 * 0.25, 176));
        press("Create");
        assertEquals("Created denomination 'Note' worth 10 CRW.", said(alice));

        Denomination penny = data().findDenominationByName(crown.id(), "Penny").orElseThrow();
        Denomination note = data().findDenominationByName(crown.id(), "Note").orElseThrow();
        // 1.25 is stored as 125_000_000.
        assertEquals(List.of(MoneyKind.COIN, "coin", 125_000_000L), List.of(penny.kind(), penny.templateId(), penny.scaledValue()));
        assertEquals(List.of(MoneyKind.BILL, "bill"), List.of(note.kind(), note.templateId()));
        assertEquals(0.25F, note.baseHue(), 0.02F);
    }

    @Test
    void fiveDenominationsAwardTheAdvancementAndTheServerRefusesBadDesigns() {
        Currency crown = crown();
        joinGroup(bob, crown, GroupRole.ADMINISTRATOR);
        // The advancement is checked as not done before each of the first five creations, so it is
        // granted exactly on the fifth.
        for (int i = 1; i <= 5; i++) {
            assertFalse(advanced(alice, "currency/options_options"));
            send(alice, new CreateDenominationDeskPayload(crown.id(), "D" + i, i * MoneyMath.SCALE, MoneyKind.COIN, "coin", 0.0F, 0.5F, 0.5F, 50));
        }
        assertTrue(advanced(alice, "currency/options_options"));

        // 125_500_000 is 1.255 at the scale above: three decimal places.
        send(alice, new CreateDenominationDeskPayload(crown.id(), "Odd", 125_500_000L, MoneyKind.COIN, "coin", 0.0F, 0.5F, 0.5F, 50));
        assertEquals("Denominations can only use up to 2 decimal places.", said(alice));
        // "d1" clashes with "D1", so names are compared without regard to case, and even across
        // kinds.
        send(alice, new CreateDenominationDeskPayload(crown.id(), "d1", MoneyMath.SCALE, MoneyKind.BILL, "bill", 0.0F, 0.5F, 0.5F, 50));
        assertEquals("That denomination name is already used in this currency.", said(alice));
        send(bob, new CreateDenominationDeskPayload(crown.id(), "Admin's", MoneyMath.SCALE, MoneyKind.COIN, "coin", 0.0F, 0.5F, 0.5F, 50));
        assertEquals("Only the owner can define denominations for this currency.", said(bob));
        // None of the three refusals added a denomination.
        assertEquals(5, data().denominationsForCurrency(crown.id()).size());
    }

    // ---- job 13 ----

    @Test
    void ordersArePrintedForPaperOnceThereIsEnough() {
        Currency crown = crown();
        Denomination penny = denomination(crown, "Penny", 12, MoneyKind.COIN);
        Denomination note = denomination(crown, "Note", 1000, MoneyKind.BILL);
        open(alice);
        clickImage("denominations", 0);
        press("Issue Orders");
        // The window is resized, which builds the screen's widgets again.
        Minecraft.getInstance().screen.init(Minecraft.getInstance(), Minecraft.getInstance().screen.width, Minecraft.getInstance().screen.height);
        // The typed values fit these counts: with 2 in the first field, 100 pennies and 5 notes,
        // the pennies split into orders of 64 and 36 and the notes take one order. Each order is
        // made twice, giving 4 coin orders, 2 bill orders and 6 paper.
        type(0, "2");
        type(1, "100");
        type(2, "5");
        press("Print");
        assertFalse(button("Print").active);
        assertEquals(List.of("You need 6 paper to create those issuance orders."), frame().tooltipLines());

        // The tick lets the screen see the new paper before Print is pressed again.
        alice.getInventory().add(new ItemStack(Items.PAPER, 10));
        TestGame.tick(server, 1);
        press("Print");
        assertEquals("Created 6 issuance order item(s) for CRW.", said(alice));
        // 10 paper minus the 6 used leaves 4.
        assertEquals(4, alice.getInventory().countItem(Items.PAPER));
        assertEquals(4, alice.getInventory().countItem(ModItems.COIN_ISSUANCE_ORDER.get()));
        assertEquals(2, alice.getInventory().countItem(ModItems.BILL_ISSUANCE_ORDER.get()));
        List<IssuanceOrderData.Entry> coinOrders = alice.getInventory().items.stream().filter(stack -> stack.is(ModItems.COIN_ISSUANCE_ORDER.get()))
                .flatMap(stack -> stack.get(ModDataComponents.ISSUANCE_ORDER_DATA.get()).entries().stream()).toList();
        // The two coin-order stacks each hold two identical copies, so only two entries are read.
        assertEquals(List.of(64, 36), coinOrders.stream().map(IssuanceOrderData.Entry::amount).toList());
        // Both denominations are now marked as ordered. Being ordered is what later offers
        // discontinue instead of erase.
        assertTrue(data().getDenomination(penny.id()).orElseThrow().issuanceOrdered());
        assertTrue(data().getDenomination(note.id()).orElseThrow().issuanceOrdered());
    }

    @Test
    void ordersAreRefusedWithoutPaperAndToMembers() {
        Currency crown = crown();
        Denomination penny = denomination(crown, "Penny", 12, MoneyKind.COIN);
        joinGroup(bob, crown, GroupRole.MEMBER);
        send(alice, new CreateIssuanceOrdersDeskPayload(crown.id(), 3, List.of(new CreateIssuanceOrdersDeskPayload.Entry(penny.id(), 10))));
        assertEquals("You need 3 paper to create those issuance orders.", said(alice));
        bob.getInventory().add(new ItemStack(Items.PAPER, 10));
        send(bob, new CreateIssuanceOrdersDeskPayload(crown.id(), 1, List.of(new CreateIssuanceOrdersDeskPayload.Entry(penny.id(), 10))));
        assertEquals("Only the owner or an admin can create issuance orders for this currency.", said(bob));
        // The refused request used none of the second player's paper.
        assertEquals(10, bob.getInventory().countItem(Items.PAPER));
        assertFalse(data().getDenomination(penny.id()).orElseThrow().issuanceOrdered());
    }

    // ---- job 14 ----

    @Test
    void unusedDenominationIsErasedAndAnOrderedOneDiscontinuedForEveryClient() {
        Currency crown = crown();
        Denomination penny = denomination(crown, "Penny", 12, MoneyKind.COIN);
        Denomination spare = denomination(crown, "Spare", 500, MoneyKind.COIN);
        alice.getInventory().add(new ItemStack(Items.PAPER, 1));
        // One order for a single penny costs one paper and marks the penny as ordered; the spare
        // is never ordered.
        EconomyService.createIssuanceOrders(alice, crown.id(), List.of(new EconomyService.IssuanceRequest(penny.id(), 1)));
        EconomyService.giveDenominationToPlayer(bob, penny.id(), 1);

        open(alice);
        clickImage("denominations", 0);
        // The button frame pieces are filtered out, leaving one action per row: discontinue for
        // the ordered penny and erase for the unused spare.
        assertEquals(List.of("button_discontinue", "button_erase"), images("button_").stream().filter(name -> !name.matches("button_(left|middle|right)")).toList());
        clickImage("button_erase", 0);
        press("Yes");
        assertEquals("Deleted denomination 'Spare'.", said(alice));
        assertTrue(data().getDenomination(spare.id()).isEmpty());

        clickImage("denominations", 0);
        clickImage("button_discontinue", 0);
        press("Yes");
        assertEquals("Discontinued denomination 'Penny'.", said(alice));
        clickImage("denominations", 0);
        // A tint below 1 means the discontinued row's button is drawn dimmed.
        assertTrue(image("button_discontinue", 0).tint() < 1.0F, "a discontinued row is drawn dimmed");

        Minecraft.getInstance().switchTo(bob);
        ItemStack coin = bob.getInventory().items.stream().filter(stack -> stack.is(ModItems.COIN.get())).findFirst().orElseThrow();
        // The item's own flag stays false, yet its tooltip shows "Discontinued", so the line comes
        // from the denomination's current state on the client.
        assertFalse(coin.get(ModDataComponents.MONEY_DATA.get()).discontinued(), "the coin was made before");
        assertTrue(coin.getTooltipLines(Item.TooltipContext.of(RegistryAccess.EMPTY), Minecraft.getInstance().player, TooltipFlag.NORMAL)
                .stream().anyMatch(line -> line.getString().equals("Discontinued")));

        // Managing the penny again is refused now that it is discontinued.
        send(alice, new ManageDenominationDeskPayload(penny.id()));
        assertEquals("That denomination is already discontinued.", said(alice));
        // A plain member is refused before any state check.
        send(bob, new ManageDenominationDeskPayload(penny.id()));
        assertEquals("Only the owner can manage denominations for this currency.", said(bob));
    }

    // ---- job 15 ----

    @Test
    void summaryAnalysisAndGroupShowTheCurrency() {
        Currency crown = crown();
        Denomination penny = denomination(crown, "Penny", 12, MoneyKind.COIN);
        joinGroup(bob, crown, GroupRole.MEMBER);
        alice.getInventory().add(new ItemStack(Items.PAPER, 1));
        // 64 pennies at 0.12 each, using one paper; minting them below gives a total of 7.68.
        EconomyService.createIssuanceOrders(alice, crown.id(), List.of(new EconomyService.IssuanceRequest(penny.id(), 64)));
        // indexOf finds the order stack's slot so it can be held in the main hand for minting.
        alice.getInventory().selected = alice.getInventory().items.indexOf(alice.getInventory().items.stream()
                .filter(stack -> stack.is(ModItems.COIN_ISSUANCE_ORDER.get())).findFirst().orElseThrow());
        assertTrue(EconomyService.mintFromHeldIssuanceOrder(alice).success());

        open(alice);
        assertTrue(texts().containsAll(List.of("Crown", "CRW", "crown", "Role: Owner")));
        clickImage("analysis", 0);
        // 64 × 0.12 = 7.68 issued. Nothing has been decommissioned.
        assertTrue(texts().containsAll(List.of("Total issued", "7.68 CRW", "Total decommissioned", "0 CRW")));
        // The graph's one point: day 0 at its left edge (x 36), the issued total at the top of the scale (y 125).
        click(at(37, 125));
        assertEquals(List.of("Day: 0  Value: 7.68 CRW"), frame().tooltipLines());
        clickImage("group", 0);
        // The group tab lists the owner with the role and the member by name.
        assertTrue(texts().containsAll(List.of("Alice", "Owner", "Bob")));
    }
}
