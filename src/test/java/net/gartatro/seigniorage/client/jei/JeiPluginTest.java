/*
 * Checks what the mod's JEI plugin registers, reading it back through the runtime from
 * StandInJeiRuntime.get(). It covers the three recipe categories with their catalysts and sample
 * recipes, the info page for issuance orders, the click area on the issuance machine screen and
 * the extra areas reported around an open cash register screen. Each test starts a fresh server in
 * a temporary world with one joined player and stops it afterwards. Recipes are turned into plain
 * strings by laying each one out and describing every slot's stacks through money, so the
 * assertions compare simple lists.
 */
package net.gartatro.seigniorage.client.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.nio.file.Path;
import java.util.List;

import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.library.StandInJeiRuntime;

import net.gartatro.seigniorage.TestGame;
import net.gartatro.seigniorage.block.ModBlocks;
import net.gartatro.seigniorage.client.screen.CashRegisterScreen;
import net.gartatro.seigniorage.client.screen.CurrencyIssuanceMachineScreen;
import net.gartatro.seigniorage.money.MoneyItemData;
import net.gartatro.seigniorage.registry.ModDataComponents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 34: what the plugin gives JEI, as a player browsing it sees it. */
class JeiPluginTest {
    /**
     * JUnit gives each test a new empty directory, used as the world folder, so no test sees state
     * saved by another.
     */
    @TempDir
    Path world;
    private MinecraftServer server;
    private ServerPlayer alice;

    @BeforeEach
    void start() {
        server = TestGame.start(world);
        alice = TestGame.join(server, "Alice");
    }

    @AfterEach
    void stop() {
        // Closes any screen the test opened, such as the cash register screen, before the server
        // stops.
        Minecraft.getInstance().setScreen(null);
        server.stopServer();
    }

    /**
     * Only the registry path is kept, without the namespace, so a gold nugget reads as
     * "gold_nugget".
     */
    private static String id(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
    }

    /** Each slot of the category's recipes as "ROLE item, item, ...", recipe by recipe. */
    private static <T> List<List<String>> recipes(StandInJeiRuntime jei, IRecipeCategory<T> category) {
        // The category's recipe class casts each recipe so it can be passed to layout with the
        // category's type. Each layout is drawn into a new GuiGraphics, and each slot becomes its
        // role followed by comma-joined stack descriptions. A slot that cycles several items
        // reads, for example, "INPUT gold_nugget, iron_nugget, neutralized_coin Classic".
        return jei.getRecipes(category.getRecipeType()).stream()
                .map(recipe -> jei.layout(category, category.getRecipeType().getRecipeClass().cast(recipe), new GuiGraphics(Minecraft.getInstance())).stream()
                        .map(slot -> slot.role() + " " + String.join(", ", slot.stacks().stream().map(JeiPluginTest::money).toList()))
                        .toList())
                .toList();
    }

    private static String money(ItemStack stack) {
        MoneyItemData data = stack.get(ModDataComponents.MONEY_DATA.get());
        // Without money data a stack is just its id. With data it adds the denomination name, and
        // only when the data has a monetary value does it add the display value and currency code.
        // So "coin Shiny Cog Coin 1 SMP" carries a value, while "neutralized_coin Classic" has a
        // name but none.
        return id(stack) + (data == null ? "" : " " + data.denominationName() + (data.hasMonetaryValue() ? " " + data.displayValue() + " " + data.currencyCode() : ""));
    }

    @Test
    void categoriesWithSamplesCatalystsAndTheOrderInfoPage() {
        StandInJeiRuntime jei = StandInJeiRuntime.get();
        List<IRecipeCategory<?>> categories = jei.getCategories();
        // The order is asserted because the lines below pick categories by index 0, 1 and 2.
        assertEquals(List.of("seigniorage:grindstone_neutralizing", "seigniorage:coin_minter", "seigniorage:bill_printer"),
                categories.stream().map(category -> category.getRecipeType().getUid().toString()).toList());
        // Each category has exactly one catalyst, listed in the same order as the categories.
        assertEquals(List.of(List.of("grindstone"), List.of("coin_minter"), List.of("bill_printer")),
                categories.stream().map(category -> jei.getCatalysts(category.getRecipeType()).stream().map(JeiPluginTest::id).toList()).toList());

        // The grindstone category has one sample per money kind, each turning a valued coin or
        // bill into a neutralized item that keeps only a style name.
        assertEquals(List.of(List.of("INPUT coin Shiny Cog Coin 1 SMP", "OUTPUT neutralized_coin Classic"),
                List.of("INPUT bill Vertical Bill 5 SMP", "OUTPUT neutralized_bill Standard")), recipes(jei, categories.get(0)));
        assertEquals(List.of(List.of("INPUT coin_issuance_order", "INPUT gold_nugget, iron_nugget, neutralized_coin Classic", "OUTPUT coin Sample Coin 1 SMP")),
                recipes(jei, categories.get(1)));
        assertEquals(List.of(List.of("INPUT bill_issuance_order", "INPUT paper, neutralized_bill Standard", "OUTPUT bill Sample Bill 5 SMP")),
                recipes(jei, categories.get(2)));

        // Only the first info entry is checked. Its ingredients are cast to ItemStack to read
        // their ids.
        StandInJeiRuntime.IngredientInfo info = jei.getIngredientInfo().get(0);
        assertEquals(List.of("coin_issuance_order", "bill_issuance_order"), info.ingredients().stream().map(stack -> id((ItemStack) stack)).toList());
        assertEquals("Issuance orders are printed at a Currency Desk by the owner or an admin of a currency. Each order costs one paper.",
                info.description().get(0).getString());
    }

    @Test
    void clickAreaOnTheMachineScreenAndExtraAreasAroundTheOpenRegister() {
        StandInJeiRuntime jei = StandInJeiRuntime.get();
        StandInJeiRuntime.ClickArea area = jei.getClickAreas().get(0);
        assertEquals(CurrencyIssuanceMachineScreen.class, area.screenClass());
        // Rect2i prints x, y, then width x height: a 34 by 24 area at 89, 42.
        assertEquals("Rect2i[89, 42, 34x24]", area.area().toString());
        assertEquals(List.of("seigniorage:coin_minter", "seigniorage:bill_printer"), area.recipeTypes().stream().map(type -> type.getUid().toString()).toList());

        BlockPos register = new BlockPos(2, 64, 0);
        // Flag 3 makes setBlock notify neighbours and send the change to clients.
        alice.serverLevel().setBlock(register, ModBlocks.CASH_REGISTER.get().defaultBlockState(), 3);
        // An empty-handed use on the block's top face, run on the server side. The next line shows
        // that this opens the register screen on the client.
        alice.gameMode.useItemOn(alice, alice.serverLevel(), ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(register), Direction.UP, register, false));
        CashRegisterScreen screen = assertInstanceOf(CashRegisterScreen.class, Minecraft.getInstance().screen);
        // The 196x192 screen at 222,84, with a margin of 12 all round.
        assertEquals(List.of(222, 84, 196, 192), List.of(screen.getGuiLeft(), screen.getGuiTop(), screen.getXSize(), screen.getYSize()));
        // The extra area is the screen grown by 12 on every side: 222 - 12 = 210, 84 - 12 = 72,
        // 196 + 24 = 220, 192 + 24 = 216.
        assertEquals("[Rect2i[210, 72, 220x216]]", jei.getGuiExtraAreas(screen).toString());
    }
}
