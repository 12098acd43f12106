/*
 * Checks the tooltip drawn over the game when the player looks at an item frame holding money.
 * Each test creates a GEM currency and a Crown coin denomination through EconomyService, and hangs
 * frames east of the player. It turns the player toward one frame, using yaw and pitch computed
 * from the eye position, and reads the tooltip lines of the next frame. The cases are a coin, the
 * same coin once discontinued, a neutralized coin, a non-money item, a deleted denomination, a
 * hidden GUI and an open screen.
 */
package net.gartatro.seigniorage.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.gartatro.seigniorage.TestGame;
import net.gartatro.seigniorage.economy.Currency;
import net.gartatro.seigniorage.economy.Denomination;
import net.gartatro.seigniorage.economy.EconomyService;
import net.gartatro.seigniorage.item.ModItems;
import net.gartatro.seigniorage.money.MoneyItemData;
import net.gartatro.seigniorage.money.MoneyKind;
import net.gartatro.seigniorage.registry.ModDataComponents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 32: framed money under the crosshair shows its name, value and "Discontinued" over the game. */
class MoneyFrameOverlayTest {
    @TempDir
    Path world;
    private MinecraftServer server;
    private ServerPlayer alice;
    private Currency gem;
    private Denomination crown;

    @BeforeEach
    void start() {
        server = TestGame.start(world);
        alice = TestGame.join(server, "Alice");
        gem = EconomyService.createCurrency(alice, "Gem Crown", "GEM", "gem", 1).currency();
        // The value 250_000_000 is expected to show as "2.5 GEM", so 100_000_000 units make one
        // GEM.
        crown = EconomyService.createDenomination(alice, gem.id(), "Crown", 250_000_000L, MoneyKind.COIN, "coin", 0.1F, 0.7F, 0.8F, 60).denomination();
    }

    @AfterEach
    void stop() {
        // The client is one shared instance, so hideGui and any open screen are reset here to keep
        // them out of the next test.
        Minecraft.getInstance().options.hideGui = false;
        Minecraft.getInstance().setScreen(null);
        server.stopServer();
    }

    private ItemStack crown() {
        EconomyService.giveDenominationToPlayer(alice, crown.id(), 1L);
        // Takes the given coin from slot 0, so the inventory must not already hold something
        // there. split(1) removes the coin from the inventory stack and returns it.
        return alice.getInventory().getItem(0).split(1);
    }

    /** Hangs a frame with the stack on the block two east and z blocks south of the player's feet. */
    private void frame(int z, ItemStack stack) {
        ItemFrame frame = new ItemFrame(EntityType.ITEM_FRAME, alice.serverLevel());
        // The frame stands at the centre of its block, at x 2.5 and z + 0.5.
        frame.setPos(2.5, 64.0, z + 0.5);
        frame.setItem(stack);
        alice.serverLevel().addFreshEntity(frame);
    }

    /** Turns Alice to the frame z blocks south, draws a frame and returns the tooltip drawn over the game. */
    private List<String> lookAt(int z) {
        // The aim point is a quarter block above the frame's y, and the vector runs from the eyes
        // to it.
        Vec3 to = new Vec3(2.5, 64.25, z + 0.5).subtract(alice.getEyePosition());
        // Yaw 0 faces +z, and positive yaw turns toward -x. For a target straight east (to.x > 0,
        // to.z = 0), atan2(-to.x, 0) gives -90°.
        alice.setYRot((float) Math.toDegrees(Math.atan2(-to.x, to.z)));
        // Pitch is negated because positive pitch looks down. A target below the eyes gives a
        // negative to.y and so a positive pitch.
        alice.setXRot((float) -Math.toDegrees(Math.atan2(to.y, Math.sqrt(to.x * to.x + to.z * to.z))));
        TestGame.tick(server, 1);
        return Minecraft.getInstance().getLastFrame().tooltipLines();
    }

    @Test
    void framedCoinShowsItsNameAndValueThenDiscontinued() {
        frame(0, crown());
        assertEquals(List.of("Crown", "Value: 2.5 GEM"), lookAt(0));

        alice.getInventory().add(new ItemStack(Items.PAPER));
        // An issuance order for one Crown is created before the removal, so
        // removeOrDiscontinueDenomination discontinues the Crown. In the other test, with no
        // order, the same call deletes it.
        assertTrue(EconomyService.createIssuanceOrders(alice, gem.id(), List.of(new EconomyService.IssuanceRequest(crown.id(), 1))).success());
        assertTrue(EconomyService.removeOrDiscontinueDenomination(alice, crown.id()).success());
        assertEquals(List.of("Crown", "Value: 2.5 GEM", "Discontinued"), lookAt(0));
    }

    @Test
    void onlyFramedMoneyUnderTheCrosshairOverTheOpenGameIsShown() {
        ItemStack neutral = new ItemStack(ModItems.NEUTRALIZED_COIN.get());
        // Neutralized data is made from a real crown's data, but the tooltip then shows "Classic
        // Coin" and no value.
        neutral.set(ModDataComponents.MONEY_DATA.get(), MoneyItemData.neutralized(crown().get(ModDataComponents.MONEY_DATA.get())));
        frame(-2, neutral);
        frame(0, crown());
        frame(2, new ItemStack(Items.PAPER));

        assertEquals(List.of("Classic Coin", "Value: none"), lookAt(-2));
        // Paper is not money, so it gets no tooltip.
        assertEquals(List.of(), lookAt(2));
        // A deleted denomination is not discontinued: its coins still show their value alone.
        assertTrue(EconomyService.removeOrDiscontinueDenomination(alice, crown.id()).success());
        assertEquals(List.of("Crown", "Value: 2.5 GEM"), lookAt(0));

        Minecraft.getInstance().options.hideGui = true;
        // With the GUI hidden, nothing is drawn, even though the crown is under the crosshair.
        assertEquals(List.of(), lookAt(0));
        Minecraft.getInstance().options.hideGui = false;
        // Any open screen, here an empty anonymous one, stops the overlay; stop() clears it
        // afterwards.
        Minecraft.getInstance().setScreen(new Screen(Component.literal("Menu")) {
        });
        assertEquals(List.of(), lookAt(0));
    }
}
