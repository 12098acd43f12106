/*
 * Starts a test server with one joined player for each test, places blocks in the overworld and
 * checks which block entity renderer the client picks for each one and what it draws. The register
 * and both safes share CashRegisterBlockEntity, so the first test tells them apart by the texture
 * path their renderer's geo model returns. It then sends the safe items through the item renderer
 * in every display context, with no level. The coin minter test writes a currency, a denomination
 * and an issuance order straight into the saved data, runs the machine by ticking the server, and
 * counts the client's textures to see when the stamped coin's look is made.
 */
package net.gartatro.seigniorage.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.gartatro.seigniorage.TestGame;
import net.gartatro.seigniorage.block.ModBlocks;
import net.gartatro.seigniorage.block.entity.CashRegisterBlockEntity;
import net.gartatro.seigniorage.block.entity.CurrencyIssuanceMachineBlockEntity;
import net.gartatro.seigniorage.client.render.CashRegisterRenderer;
import net.gartatro.seigniorage.client.render.CurrencyIssuanceMachineRenderer;
import net.gartatro.seigniorage.economy.Currency;
import net.gartatro.seigniorage.economy.Denomination;
import net.gartatro.seigniorage.economy.EconomySavedData;
import net.gartatro.seigniorage.item.ModItems;
import net.gartatro.seigniorage.money.IssuanceOrderData;
import net.gartatro.seigniorage.money.MoneyKind;
import net.gartatro.seigniorage.registry.ModDataComponents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 33, the block and item renderers: register, safes and machines drawn each frame, the safe item without a level. */
class BlockRenderersTest {
    /**
     * JUnit gives each test a fresh directory, and the server uses it as its world folder, so no
     * save carries over from one test to the next.
     */
    @TempDir
    Path world;
    private MinecraftServer server;
    private ServerLevel level;

    @BeforeEach
    void start() {
        server = TestGame.start(world);
        TestGame.join(server, "Alice");
        level = server.overworld();
    }

    @AfterEach
    void stop() {
        // Each test starts its own server in start(), so the one started here has to be stopped
        // before the next test runs.
        server.stopServer();
    }

    /**
     * Flags 3 combine a neighbour update (1) with sending the change to clients (2). The block
     * entity is read back from the same position, and callers cast it to the type they expect the
     * block to create. All blocks sit at y 64, z 3 and differ only in x.
     */
    private BlockEntity place(int x, Block block) {
        level.setBlock(new BlockPos(x, 64, 3), block.defaultBlockState(), 3);
        return level.getBlockEntity(new BlockPos(x, 64, 3));
    }

    /**
     * Fails the test if the dispatcher's renderer is not a CashRegisterRenderer; otherwise returns
     * only the path of the texture location, without its namespace.
     */
    private static String texture(CashRegisterBlockEntity blockEntity) {
        CashRegisterRenderer renderer = assertInstanceOf(CashRegisterRenderer.class,
                Minecraft.getInstance().getBlockEntityRenderDispatcher().getRenderer(blockEntity));
        return renderer.getGeoModel().getTextureResource(blockEntity).getPath();
    }

    @Test
    void registerAndSafesHaveTheirRendererAndTheSafeItemIsDrawnWithoutALevel() {
        // The register and both safes are one entity class, so these three paths show that the
        // texture is chosen by the block that was placed.
        assertEquals("textures/block/cash_register.png", texture((CashRegisterBlockEntity) place(0, ModBlocks.CASH_REGISTER.get())));
        assertEquals("textures/block/safe/iron_safe.png", texture((CashRegisterBlockEntity) place(2, ModBlocks.SAFE.get())));
        assertEquals("textures/block/safe/netherite_safe.png", texture((CashRegisterBlockEntity) place(4, ModBlocks.NETHERITE_SAFE.get())));
        assertInstanceOf(CurrencyIssuanceMachineRenderer.class,
                Minecraft.getInstance().getBlockEntityRenderDispatcher().getRenderer(place(6, ModBlocks.BILL_PRINTER.get())));
        TestGame.tick(server, 1);

        // The safe items go through their own item renderer to the register renderer, with a safe that is in no level.
        for (ItemStack safe : List.of(new ItemStack(ModBlocks.SAFE.get()), new ItemStack(ModBlocks.NETHERITE_SAFE.get()))) {
            // Every display context is drawn, so each transform the item models define is used.
            // Nothing is asserted, so this part fails only if a render throws.
            for (ItemDisplayContext context : ItemDisplayContext.values()) {
                Minecraft.getInstance().getItemRenderer().renderStatic(safe, context, 0xF000F0, OverlayTexture.NO_OVERLAY, new PoseStack(),
                        new MultiBufferSource.BufferSource(), null, 0);
            }
        }
    }

    @Test
    void theCoinMinterShowsTheStampedCoinOnItsPressWhileItRecovers() {
        // Both ids are random, so the order, the denomination and the saved data are linked only
        // through currencyId.
        UUID currencyId = UUID.randomUUID();
        EconomySavedData data = EconomySavedData.get(level);
        // Written straight into the level's saved data rather than created through EconomyService.
        data.putCurrency(new Currency(currencyId, UUID.randomUUID(), "Crown", "CRW", "crown", 1, 0L));
        Denomination five = new Denomination(UUID.randomUUID(), currencyId, "Five", 500L, MoneyKind.COIN, "nut_coin", 0.37F, 0.45F, 0.66F, 41,
                0L, 0L, true, false);
        data.putDenomination(five);
        ItemStack order = new ItemStack(ModItems.COIN_ISSUANCE_ORDER.get());
        // The order's single entry asks for one coin of the Five denomination, named by its id and
        // name.
        order.set(ModDataComponents.ISSUANCE_ORDER_DATA.get(), new IssuanceOrderData(currencyId, "CRW", MoneyKind.COIN,
                List.of(new IssuanceOrderData.Entry(five.id(), "Five", 1))));
        CurrencyIssuanceMachineBlockEntity minter = (CurrencyIssuanceMachineBlockEntity) place(0, ModBlocks.COIN_MINTER.get());
        minter.setItem(CurrencyIssuanceMachineBlockEntity.ORDER_SLOT, order);
        minter.setItem(CurrencyIssuanceMachineBlockEntity.MATERIAL_SLOT, new ItemStack(Items.IRON_NUGGET, 2));
        // Baseline taken after all setup, so only textures made while the machine runs are
        // counted.
        int textures = Minecraft.getInstance().getTextureManager().size();

        // The press shows the nugget while it stamps: nothing new is drawn.
        TestGame.tick(server, 29);
        assertTrue(minter.isAnimationRunning());
        // While the machine stamps, the texture count is unchanged.
        assertEquals(textures, Minecraft.getInstance().getTextureManager().size());
        // Stamped: only the renderer draws the coin lying in the output slot, which makes the coin's look.
        TestGame.tick(server, 2);
        assertTrue(minter.isCoinMinterRecoverPhase());
        // Three new textures once the coin is stamped, the same count a new coin look adds in
        // MoneyTextureTest.
        assertEquals(textures + 3, Minecraft.getInstance().getTextureManager().size());
    }
}
