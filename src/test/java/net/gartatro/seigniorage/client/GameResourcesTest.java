/*
 * Checks, with a test server and one joined player, that the game uses the mod's resources. Blocks
 * placed in a row are drawn from their geo files with open and close animations, the held safe is
 * drawn in first person, every item in the mod's namespace finds its model and texture, and each
 * broken block drops one item of itself. A second test opens each block screen and three item
 * screens in turn and collects any texture a screen draws that has no asset on the classpath. Both
 * tests tick the server once and then read what the client recorded for its last frame.
 */
package net.gartatro.seigniorage.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.gartatro.seigniorage.TestGame;
import net.gartatro.seigniorage.block.ModBlocks;
import net.gartatro.seigniorage.block.entity.CashRegisterBlockEntity;
import net.gartatro.seigniorage.item.ModItems;
import net.gartatro.seigniorage.money.VoucherData;
import net.gartatro.seigniorage.registry.ModDataComponents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.ClassPathData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the game reads from the mod's resources: GeckoLib files, item and block models, loot tables and the screens' textures. */
class GameResourcesTest {
    @TempDir
    Path world;
    private MinecraftServer server;
    private ServerPlayer alice;
    private ServerLevel level;

    @BeforeEach
    void start() {
        server = TestGame.start(world);
        alice = TestGame.join(server, "Alice");
        level = server.overworld();
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    /**
     * Blocks stand two apart on x, so at(2) is (4, 64, 0), which is where "Coin Minter at 4 64 0"
     * is expected.
     */
    private static BlockPos at(int index) {
        return new BlockPos(2 * index, 64, 0);
    }

    /** What the last frame drew in the world from GeckoLib files, and the items held. */
    private static List<String> drawn() {
        // Keeps geo model entries and held item entries (written as "count x name") and formats
        // each as "owner: what". The Currency Desk has no line in the expected list because it
        // yields neither kind of entry.
        return Minecraft.getInstance().getLastWorldFrame().stream().filter(drawn -> drawn.what().startsWith("geo ") || drawn.what().contains(" x "))
                .map(drawn -> drawn.owner() + ": " + drawn.what()).toList();
    }

    @Test
    void blocksAndItemsAreDrawnFromTheirFilesAndBrokenBlocksDropThroughTheirLootTables() {
        List<Block> blocks = List.of(ModBlocks.CASH_REGISTER.get(), ModBlocks.SAFE.get(), ModBlocks.COIN_MINTER.get(), ModBlocks.BILL_PRINTER.get(),
                ModBlocks.CURRENCY_DESK.get());
        for (int i = 0; i < blocks.size(); i++) {
            level.setBlock(at(i), blocks.get(i).defaultBlockState(), 3);
        }
        CashRegisterBlockEntity register = (CashRegisterBlockEntity) level.getBlockEntity(at(0));
        CashRegisterBlockEntity safe = (CashRegisterBlockEntity) level.getBlockEntity(at(1));
        // The safe goes into the selected hotbar slot, so the first-person view draws it in the
        // right hand.
        alice.getInventory().setItem(alice.getInventory().selected, new ItemStack(ModBlocks.SAFE.get()));
        // Both animations are started before the tick, so the next frame reports "animation open"
        // for these two blocks only.
        register.playOpenAnimation();
        safe.playOpenAnimation();
        TestGame.tick(server, 1);
        // The held safe gives two lines: the item stack itself, and the geo model it is drawn with
        // in first person.
        assertEquals(List.of("Cash Register at 0 64 0: geo seigniorage:geo/cash_register.geo.json (bones root), animation open",
                "Safe at 2 64 0: geo seigniorage:geo/safe.geo.json (bones root), animation open",
                "Coin Minter at 4 64 0: geo seigniorage:geo/coin_minter.geo.json (bones root)",
                "Bill Printer at 6 64 0: geo seigniorage:geo/bill_printer.geo.json (bones root)",
                "first person: 1 x Safe (first_person_right_hand, upright)",
                "first person: geo seigniorage:geo/safe.geo.json (bones root)"), drawn());
        register.playCloseAnimation();
        safe.playCloseAnimation();
        TestGame.tick(server, 1);
        // The greedy ".*, " removes everything up to the last ", " and leaves only the animation
        // part. The first two lines are the register and the safe because block entries come first
        // in the frame.
        assertEquals(List.of("animation close", "animation close"), drawn().subList(0, 2).stream().map(line -> line.replaceAll(".*, ", "")).toList());

        // Every item's model file is found, draws something, and finds the texture it names.
        List<ResourceLocation> missing = BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals("seigniorage"))
                .filter(id -> Minecraft.getInstance().getModelManager().getModel(ModelResourceLocation.inventory(id)).getParticleIcon()
                        .contents().name().getPath().equals("missingno"))
                .toList();
        assertEquals(List.of(), missing);

        List<String> drops = new ArrayList<>();
        for (int i = 0; i < blocks.size(); i++) {
            // The block is broken through the player's game mode, so its drops come from its loot
            // table.
            alice.gameMode.destroyBlock(at(i));
            TestGame.tick(server, 1);
            // The box is the block's cell grown by half a block on every side, which catches items
            // dropped around that block.
            level.getEntitiesOfClass(ItemEntity.class, new AABB(at(i)).inflate(0.5))
                    .forEach(item -> drops.add(item.getItem().getCount() + " " + item.getItem().getHoverName().getString()));
        }
        // One entry per block, in placement order, each giving the count and then the hover name.
        assertEquals(List.of("1 Cash Register", "1 Safe", "1 Coin Minter", "1 Bill Printer", "1 Currency Desk"), drops);
    }

    @Test
    void everyScreenOfTheModFindsTheTexturesItDraws() {
        List<String> opened = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        List<Block> blocks = List.of(ModBlocks.CURRENCY_DESK.get(), ModBlocks.COIN_MINTER.get(), ModBlocks.BILL_PRINTER.get(), ModBlocks.CASH_REGISTER.get(),
                ModBlocks.SAFE.get());
        for (int i = 0; i < blocks.size(); i++) {
            level.setBlock(at(i), blocks.get(i).defaultBlockState(), 3);
            // An empty main hand clicks the centre of the block's top face, which opens the
            // block's screen.
            alice.gameMode.useItemOn(alice, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(at(i)), Direction.UP, at(i), false));
            look(opened, missing);
        }
        ItemStack voucher = new ItemStack(ModItems.VOUCHER.get());
        voucher.set(ModDataComponents.VOUCHER_DATA.get(), new VoucherData(1L, 100L, "CRW", "Bob", "Alice", "", "dawn", 1L, true));
        // The wallet and voucher book are plain stacks. The voucher carries VoucherData, and the
        // expected list shows it opens a view screen.
        for (ItemStack stack : List.of(new ItemStack(ModItems.WALLET.get()), new ItemStack(ModItems.VOUCHER_BOOK.get()), voucher)) {
            alice.getInventory().setItem(alice.getInventory().selected, stack);
            alice.gameMode.useItem(alice, level, stack, InteractionHand.MAIN_HAND);
            look(opened, missing);
        }
        // The coin minter and bill printer share one screen class, and the register and safe share
        // another, so the list follows the order of the blocks list followed by the three items.
        assertEquals(List.of("CurrencyDeskScreen", "CurrencyIssuanceMachineScreen", "CurrencyIssuanceMachineScreen", "CashRegisterScreen",
                "CashRegisterScreen", "WalletScreen", "VoucherBookScreen", "VoucherViewScreen"), opened);
        assertEquals(List.of(), missing);
    }

    /** The open screen's name and the textures it draws that have no file; then it closes. */
    private void look(List<String> opened, List<String> missing) {
        // Ticks once so the screen is open on the client. Renders one frame at partial tick 0 and
        // checks each distinct texture drawn against the classpath assets. Then it closes the
        // screen and ticks again, so the next interaction starts with no screen open.
        // opened.getLast() is the name just added.
        TestGame.tick(server, 1);
        opened.add(Minecraft.getInstance().screen.getClass().getSimpleName());
        Minecraft.getInstance().render(0.0F).drawnImages().stream().map(GuiGraphics.DrawnImage::texture).distinct()
                .filter(texture -> !ClassPathData.hasAsset(texture)).forEach(texture -> missing.add(opened.getLast() + " " + texture));
        Minecraft.getInstance().screen.onClose();
        TestGame.tick(server, 1);
    }
}
