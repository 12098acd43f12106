/*
 * Exercises thrown money on a test server with a client attached: charging and releasing coins,
 * catching them in the air or picking them up from the ground, throwing bills one per left click
 * while charged, and what each client draws. Setup creates a currency with one coin and one bill
 * denomination, moves Bob six blocks along z, and sets the client to play as Alice. Input is
 * driven the way the game receives it: the use key is held for a number of ticks, and raw button
 * events go through the mouse handler. Results are read back from server entities, advancements
 * and the test client's per-owner list of what the last frame drew. Animation checks run on
 * wall-clock time, so some tests sleep or poll frames instead of ticking.
 */
package net.gartatro.seigniorage.thrown;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.blaze3d.vertex.PoseStack;

import net.gartatro.seigniorage.TestGame;
import net.gartatro.seigniorage.client.ClientBillRainEvents;
import net.gartatro.seigniorage.client.render.TossedBillEntityRenderer;
import net.gartatro.seigniorage.economy.Currency;
import net.gartatro.seigniorage.economy.EconomyService;
import net.gartatro.seigniorage.economy.MoneyMath;
import net.gartatro.seigniorage.entity.TossedBillEntity;
import net.gartatro.seigniorage.entity.TossedCoinEntity;
import net.gartatro.seigniorage.item.BillItem;
import net.gartatro.seigniorage.item.CoinItem;
import net.gartatro.seigniorage.money.MoneyKind;
import net.gartatro.seigniorage.registry.ModDataComponents;
import net.gartatro.seigniorage.registry.ModEntityTypes;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** Jobs 29, 30 and 33 (player layers, hands, tossed bill): tossing and catching coins, making it rain, the animations each client draws. */
class ThrownMoneyTest {
    /**
     * JUnit creates a new world folder for each test.
     */
    @TempDir
    Path world;
    private MinecraftServer server;
    private ServerPlayer alice;
    private ServerPlayer bob;
    /**
     * Ids of the coin denomination (5 THR) and the bill denomination (20 THR) created in setup.
     */
    private UUID coin;
    private UUID bill;

    @BeforeEach
    void start() {
        server = TestGame.start(world);
        alice = TestGame.join(server, "Alice");
        bob = TestGame.join(server, "Bob");
        // Bob stands further along z, so a coin aimed at him has room to fly before it hits.
        bob.setPos(0.5, 64.0, 6.5);
        Minecraft.getInstance().switchTo(alice);
        Currency currency = EconomyService.createCurrency(alice, "Money THR", "THR", "thr unit", 0x1234).currency();
        // Values are in MoneyMath fixed-point units, so the coin is worth 5 THR and the bill 20
        // THR.
        coin = EconomyService.createDenomination(alice, currency.id(), "Crown", 5 * MoneyMath.SCALE, MoneyKind.COIN, "coin", 0.0F, 0.5F, 0.5F, 0).denomination().id();
        bill = EconomyService.createDenomination(alice, currency.id(), "Note", 20 * MoneyMath.SCALE, MoneyKind.BILL, "bill", 0.0F, 0.5F, 0.5F, 0).denomination().id();
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    // ---- helpers: the player's hands and eyes ----

    private ItemStack hold(UUID denomination, int count) {
        // The test relies on the given pieces landing in Alice's main hand; the returned stack is
        // that live stack, so later count checks see what was thrown.
        EconomyService.giveDenominationToPlayer(alice, denomination, count);
        return alice.getMainHandItem();
    }

    private void charge(int ticks, boolean release) {
        charge(alice, ticks, release);
    }

    /** Holds the use key for the ticks given, then lets go unless kept. */
    private void charge(ServerPlayer player, int ticks, boolean release) {
        // Starts using the held item and keeps using it through the ticks given; the tick count is
        // the charge time.
        player.gameMode.useItem(player, player.serverLevel(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
        TestGame.tick(server, ticks);
        if (release) {
            // Releasing fires the throw for coins; bills are left held and charged, and the left
            // clicks then throw them.
            player.releaseUsingItem();
        }
    }

    private void face(double x, double y, double z) {
        face(alice, x, y, z);
    }

    private void face(ServerPlayer player, double x, double y, double z) {
        double dx = x - player.getX();
        double dy = y - player.getEyeY();
        double dz = z - player.getZ();
        // Yaw from atan2(-dx, dz) follows the game's rule that yaw 0 faces +z; a target straight
        // ahead on +z gives 0°.
        player.setYRot((float) Math.toDegrees(Math.atan2(-dx, dz)));
        // Negative pitch looks up: a target straight overhead gives atan2(dy, 0) = 90°, so pitch
        // is -90.
        player.setXRot((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
        // The tick sends the new rotation to the client, whose aim and hit result depend on it.
        TestGame.tick(server, 1);
    }

    /** Watches frames for up to 400 ms (a swipe lasts 320) until the player's right arm is drawn otherwise than given. */
    private boolean rightArmMovesFrom(String pose, String player) {
        long start = System.currentTimeMillis();
        // Frames are polled on the wall clock because the swipe runs on real time rather than
        // ticks; false means the arm's pose stayed the same for the whole 400 ms.
        while (System.currentTimeMillis() - start < 400) {
            if (!pose.equals(arm(frame(player), "right_arm"))) {
                return true;
            }
        }
        return false;
    }

    /** A left click as the mouse handler gets it: true if the game got it, false if a mod took it. */
    private boolean leftClick() {
        // The test mouse handler reports whether the press reached the game; the release follows,
        // so the button is not left held.
        boolean gameGotIt = Minecraft.getInstance().mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
        Minecraft.getInstance().mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
        TestGame.tick(server, 1);
        return gameGotIt;
    }

    private <T extends Entity> List<T> entities(Class<T> type) {
        // Entities of the type in a 32-block box around Alice, the area every throw in these tests
        // stays within.
        return server.overworld().getEntitiesOfClass(type, alice.getBoundingBox().inflate(32.0), entity -> true);
    }

    private boolean advanced(ServerPlayer player, String path) {
        return player.getAdvancements().getOrStartProgress(server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("seigniorage", path))).isDone();
    }

    /** What the current client draws this frame for one owner ("first person" or a player's name). */
    private List<String> frame(String owner) {
        Minecraft.getInstance().render(0.0F);
        // Renders one frame, then keeps only the entries drawn for this owner, in drawing order.
        return Minecraft.getInstance().getLastWorldFrame().stream().filter(drawn -> drawn.owner().equals(owner)).map(Minecraft.Drawn::what).toList();
    }

    private static String arm(List<String> drawn, String name) {
        // When the part is drawn more than once in the frame, the last entry wins; a part not
        // drawn gives "not drawn", which never equals a real pose.
        return drawn.stream().filter(what -> what.startsWith(name + " ")).reduce((first, last) -> last).orElse("not drawn");
    }

    // ---- job 29: coins ----

    @Test
    void chargedCoinFliesLandsFlatAndLaterDropsAsItsItem() {
        ItemStack coins = hold(coin, 3);
        face(0.5, 64.0, 4.5);
        charge(20, true);
        TossedCoinEntity tossed = entities(TossedCoinEntity.class).getFirst();
        // The throw took one of the three coins from the live hand stack.
        assertEquals(2, coins.getCount());
        assertEquals(coin, tossed.getItem().get(ModDataComponents.MONEY_DATA.get()).denominationId());

        TestGame.tick(server, 10);
        assertTrue(tossed.isGroundDisplayActive());
        // The landed coin rests at exactly 64.01, within 1e-6.
        assertEquals(64.01, tossed.getY(), 1.0E-6);
        assertTrue(frame("Tossed Coin").getFirst().endsWith("(ground, flat)"), "drawn lying flat");

        // After the ground display time the tossed coin is removed and replaced by an item entity
        // holding one coin of the same denomination.
        TestGame.tick(server, TossedCoinEntity.GROUND_DISPLAY_TICKS);
        assertTrue(tossed.isRemoved());
        ItemEntity dropped = entities(ItemEntity.class).getFirst();
        assertEquals(1, dropped.getItem().getCount());
        assertEquals(coin, dropped.getItem().get(ModDataComponents.MONEY_DATA.get()).denominationId());
    }

    @Test
    void aCoinLetGoBeforeItIsChargedStaysInTheHand() {
        ItemStack coins = hold(coin, 3);
        // Releasing after exactly THROW_ACTIVATION_TICKS ticks throws nothing and keeps all three
        // coins.
        charge(CoinItem.THROW_ACTIVATION_TICKS, true);
        assertEquals(3, coins.getCount());
        assertTrue(entities(TossedCoinEntity.class).isEmpty());
    }

    @Test
    void aCoinThatHitsAnotherPlayerRewardsTheThrowerAndDrops() {
        hold(coin, 1);
        // Aimed half a block below Bob's eyes, at his body.
        face(bob.getX(), bob.getEyeY() - 0.5, bob.getZ());
        charge(20, true);
        TestGame.tick(server, 10);
        // Only the thrower earns the advancement; the player hit does not.
        assertTrue(advanced(alice, "currency/get_yourself_something_nice"));
        assertFalse(advanced(bob, "currency/get_yourself_something_nice"));
        assertTrue(entities(TossedCoinEntity.class).isEmpty());
        assertEquals(1, entities(ItemEntity.class).size());
    }

    @Test
    void aCoinCaughtInTheAirIsRevealedOnEveryClientAndOneOnTheGroundIsJustPickedUp() {
        hold(coin, 1);
        // Thrown straight up, so it is still overhead and in Alice's line of sight three ticks
        // later, as the client's hit result confirms.
        face(alice.getX(), alice.getEyeY() + 10.0, alice.getZ());
        charge(12, true);
        TestGame.tick(server, 3);
        TossedCoinEntity inTheAir = entities(TossedCoinEntity.class).getFirst();
        assertSame(inTheAir, ((net.minecraft.world.phys.EntityHitResult) Minecraft.getInstance().hitResult).getEntity());

        // Catching the coin in the air removes the entity, returns the coin to her hand and awards
        // heads_or_tails.
        assertEquals(InteractionResult.CONSUME, alice.interactOn(inTheAir, InteractionHand.MAIN_HAND));
        assertTrue(inTheAir.isRemoved());
        assertEquals(1, alice.getMainHandItem().getCount());
        assertTrue(advanced(alice, "currency/heads_or_tails"));
        List<String> aliceSees = frame("first person");
        // In first person the reveal draws a single item in place of both hands.
        assertEquals(1, aliceSees.size(), "the reveal replaces both hands: " + aliceSees);
        assertTrue(aliceSees.getFirst().contains("Crown (fixed"));
        Minecraft.getInstance().switchTo(bob);
        List<String> bobSees = frame("Alice");
        // Bob's client draws Alice's right arm in a pose other than all zeros, and no held item in
        // third person.
        assertNotEquals("right_arm 0/0/0", arm(bobSees, "right_arm"), "Bob sees Alice's arms in the reveal: " + bobSees);
        assertTrue(bobSees.stream().noneMatch(what -> what.contains("third_person")), "her hands are drawn empty: " + bobSees);

        Minecraft.getInstance().switchTo(alice);
        // The second throw goes three blocks along z at ground level, and twenty ticks let it
        // land.
        face(alice.getX(), 64.0, alice.getZ() + 3.0);
        charge(12, true);
        TestGame.tick(server, 20);
        TossedCoinEntity onTheGround = entities(TossedCoinEntity.class).getFirst();
        assertTrue(onTheGround.isGroundDisplayActive());
        ServerPlayer carol = TestGame.join(server, "Carol");
        assertEquals(InteractionResult.CONSUME, carol.interactOn(onTheGround, InteractionHand.MAIN_HAND));
        assertEquals(1, carol.getInventory().countItem(onTheGround.getItem().getItem()));
        // Carol, who joins late, gets the coin by using it on the ground, but without the catch
        // advancement.
        assertFalse(advanced(carol, "currency/heads_or_tails"));
    }

    // ---- job 30: bills ----

    @Test
    void aChargedFullStackOfBillsIsThrownOneBillPerLeftClickAndMakesItRain() {
        ItemStack bills = hold(bill, 64);
        // Twenty ticks of charge without release leave the whole stack ready to throw.
        charge(20, false);
        java.util.Set<Integer> flying = new java.util.HashSet<>();
        for (int click = 1; click <= 64; click++) {
            assertFalse(leftClick(), "the mod takes click " + click);
            assertEquals(64 - click, bills.getCount());
            // Each click must add exactly one entity id not seen before: `Set.add` is true only
            // for a new id, so counting those ids catches both a missing bill and a doubled one.
            assertEquals(1, entities(TossedBillEntity.class).stream().filter(thrown -> flying.add(thrown.getId())).count(), "one bill per click");
        }
        assertTrue(advanced(alice, "currency/make_it_rain"));
        // Once the last bill is thrown the item is no longer in use, and the next click goes back
        // to the game.
        assertFalse(alice.isUsingItem());
        assertTrue(leftClick(), "an empty hand leaves the click to the game");
    }

    @Test
    void anUnchargedBillLeavesTheClickToTheGameAndAPartStackEarnsNothing() {
        ItemStack bills = hold(bill, 2);
        // One tick short of full charge: the click goes to the game and nothing is thrown.
        charge(BillItem.FULL_CHARGE_TICKS - 1, false);
        assertTrue(leftClick());
        assertEquals(2, bills.getCount());
        assertTrue(entities(TossedBillEntity.class).isEmpty());

        // One more tick reaches full charge, and the two clicks throw both bills.
        TestGame.tick(server, 1);
        assertFalse(leftClick());
        assertFalse(leftClick());
        assertTrue(bills.isEmpty());
        // Throwing a two-bill stack does not earn make_it_rain, which the full 64-bill stack above
        // does.
        assertFalse(advanced(alice, "currency/make_it_rain"));
    }

    @Test
    void everyClientSeesTheSwipeOfAThrownBill() {
        hold(bill, 8);
        charge(20, false);
        assertTrue(frame("first person").contains("8 x Note (fixed, flat)"), "the charged bill replaces the hand");
        // Third person back makes the client draw Alice's own body, so her arm pose can be watched
        // on her own client.
        Minecraft.getInstance().options.setCameraType(CameraType.THIRD_PERSON_BACK);
        try {
            String charging = arm(frame("Alice"), "right_arm");
            leftClick();
            assertTrue(rightArmMovesFrom(charging, "Alice"), "the swipe on her own client");
        } finally {
            // Restored in `finally` so a failed assertion does not leave the camera in third
            // person.
            Minecraft.getInstance().options.setCameraType(CameraType.FIRST_PERSON);
        }
        Minecraft.getInstance().switchTo(bob);
        // Bob's client must show the same swipe from the payload it receives.
        assertTrue(rightArmMovesFrom(arm(frame("Alice"), "right_arm"), "Alice"), "the swipe on Bob's client");
    }

    /** A swipe that goes on after the use key is let go (the hook the swipe payload calls starts it). */
    @Test
    void aSwipeGoesOnInFirstPersonWithNoItemInUse() throws InterruptedException {
        hold(bill, 8);
        TestGame.tick(server, 1);
        // The swipe is started directly through the client hook, with no item in use, and the
        // short sleep lets its real-time clock move on.
        ClientBillRainEvents.startSwipeAnimation(alice.getId());
        Thread.sleep(10);
        assertTrue(frame("first person").contains("8 x Note (fixed, flat)"), "the swipe replaces the hand");
    }

    // ---- job 33: renderers, layers and hands ----

    @Test
    void theHandsComeBackWhenASwipeEndsBetweenPreAndTheLayer() throws InterruptedException {
        hold(bill, 8);
        Minecraft.getInstance().switchTo(bob);
        TestGame.tick(server, 1);
        AbstractClientPlayer seenAlice = Minecraft.getInstance().getClientPlayer(alice);
        PlayerRenderer renderer = (PlayerRenderer) Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(seenAlice);
        // Bob's client starts the swipe for its copy of Alice.
        ClientBillRainEvents.startSwipeAnimation(seenAlice.getId());
        Thread.sleep(10);
        // The pre-render hook empties Alice's hands for this render pass.
        ClientBillRainEvents.onRenderPlayerPre(new RenderPlayerEvent.Pre(seenAlice, renderer, 0.0F, new PoseStack(), null, 0));
        assertTrue(seenAlice.getMainHandItem().isEmpty(), "the swipe empties the hands for the pass");
        // 400 ms is longer than the 320 ms swipe, so it ends between the pre hook and the layer.
        Thread.sleep(400);
        // The layer and the post hook still run after the swipe has ended, and the post hook must
        // put the eight bills back.
        ClientBillRainEvents.renderWorldBillLayer(null, new PoseStack(), null, 0, seenAlice, renderer.getModel());
        ClientBillRainEvents.onRenderPlayerPost(new RenderPlayerEvent.Post(seenAlice, renderer, 0.0F, new PoseStack(), null, 0));
        assertEquals(8, seenAlice.getMainHandItem().getCount());
    }

    @Test
    void theTossedBillHasItsRendererAndTheHandsAreRestoredAfterEachFrame() {
        // A fresh tossed bill is enough to look up which renderer the dispatcher uses for that
        // entity type.
        assertInstanceOf(TossedBillEntityRenderer.class,
                Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(new TossedBillEntity(ModEntityTypes.TOSSED_BILL.get(), server.overworld())));
        hold(bill, 8);
        // Paper in the off hand, so that restoring the off hand is checked as well as the main
        // hand.
        alice.getInventory().offhand.set(0, new ItemStack(Items.PAPER));
        charge(20, false);
        leftClick();
        assertTrue(frame("Tossed Bill").contains("1 x Note (ground, flat)"));
        ServerPlayer carol = TestGame.join(server, "Carol");
        carol.setPos(4.5, 64.0, 0.5);
        EconomyService.giveDenominationToPlayer(carol, coin, 2);
        // Carol throws a coin straight up and catches it, so her coin reveal layer is active when
        // Bob's client renders her.
        face(carol, carol.getX(), carol.getEyeY() + 10.0, carol.getZ());
        charge(carol, 12, true);
        TestGame.tick(server, 3);
        carol.interactOn(entities(TossedCoinEntity.class).getFirst(), InteractionHand.MAIN_HAND);

        Minecraft.getInstance().switchTo(bob);
        AbstractClientPlayer seenAlice = Minecraft.getInstance().getClientPlayer(alice);
        AbstractClientPlayer seenCarol = Minecraft.getInstance().getClientPlayer(carol);
        PlayerModel<AbstractClientPlayer> model = ((PlayerRenderer) Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(seenAlice)).getModel();
        // One frame is rendered before the snapshot, so it records the state left after a finished
        // frame.
        frame("Alice");
        List<String> before = hands(List.of(seenAlice, seenCarol), model);
        // Alice's charged stack is down to seven after one throw, and the bill rain layer draws it
        // tilted.
        assertTrue(frame("Alice").contains("7 x Note (fixed, tilted)"), "the bill rain layer draws the bill");
        // After each frame the hands of both players and the model's parts must match the snapshot
        // taken before.
        assertEquals(before, hands(List.of(seenAlice, seenCarol), model));
        assertTrue(arm(frame("Carol"), "left_arm").startsWith("left_arm"), "the coin reveal layer draws the arms");
        assertEquals(before, hands(List.of(seenAlice, seenCarol), model));
    }

    /** The client's view of the player's hands and the arm parts of the model that draws them: items, poses and visibility. */
    private static List<String> hands(List<AbstractClientPlayer> players, PlayerModel<AbstractClientPlayer> model) {
        // One string per player for both hands, then one per model part with visibility, position
        // and rotation; comparing two of these lists shows any change a layer left behind.
        List<String> state = new ArrayList<>();
        for (AbstractClientPlayer player : players) {
            state.add(player.getMainHandItem() + " / " + player.getOffhandItem());
        }
        // The same model instance is read for both players, so a pose one layer leaves on it would
        // show in the comparison.
        for (ModelPart part : new ModelPart[] {model.rightArm, model.leftArm, model.rightSleeve, model.leftSleeve, model.body, model.head}) {
            state.add(part.visible + " " + part.x + " " + part.y + " " + part.z + " " + part.xRot + " " + part.yRot + " " + part.zRot);
        }
        return state;
    }
}
