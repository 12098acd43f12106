package net.gartatro.seigniorage.block;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.gartatro.seigniorage.block.custom.CashRegisterBlock;
import net.gartatro.seigniorage.block.custom.CurrencyDeskBlock;
import net.gartatro.seigniorage.block.custom.CurrencyIssuanceMachineBlock;
import net.gartatro.seigniorage.block.custom.SafeBlock;
import net.gartatro.seigniorage.item.SafeBlockItem;
import net.gartatro.seigniorage.money.MoneyKind;

/**
 * Block registrations, all under the "seigniorage" namespace. ModItems registers no block items,
 * so each block's item is registered here alongside it.
 */
public final class ModBlocks {
    private static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("seigniorage");
    private static final DeferredRegister.Items BLOCK_ITEMS =
            DeferredRegister.createItems("seigniorage");

    public static final DeferredBlock<CurrencyDeskBlock> CURRENCY_DESK = registerBlock("currency_desk",
            () -> new CurrencyDeskBlock(BlockBehaviour.Properties.of().strength(2.5F)),
            block -> new BlockItem(block, new Item.Properties()));

    public static final DeferredBlock<CashRegisterBlock> CASH_REGISTER = registerBlock("cash_register",
            () -> new CashRegisterBlock(BlockBehaviour.Properties.of().strength(3.0F).noOcclusion()),
            block -> new BlockItem(block, new Item.Properties()));

    /**
     * The safes have no loot table: breaking one drops its item from SafeBlock itself, carrying
     * the reserve, so a loot drop would give a second safe.
     */
    public static final DeferredBlock<SafeBlock> SAFE = registerBlock("safe",
            () -> new SafeBlock(BlockBehaviour.Properties.of().strength(5.0F).noOcclusion().noLootTable()),
            block -> new SafeBlockItem(block, new Item.Properties()));

    public static final DeferredBlock<SafeBlock> NETHERITE_SAFE = registerBlock("netherite_safe",
            () -> new SafeBlock(BlockBehaviour.Properties.of().strength(50.0F, 1200.0F).noOcclusion().noLootTable()),
            block -> new SafeBlockItem(block, new Item.Properties()));

    /**
     * The minter and the printer share one block class and differ only in their MoneyKind.
     */
    public static final DeferredBlock<CurrencyIssuanceMachineBlock> COIN_MINTER = registerBlock("coin_minter",
            () -> new CurrencyIssuanceMachineBlock(MoneyKind.COIN, BlockBehaviour.Properties.of().strength(3.5F).noOcclusion()),
            block -> new BlockItem(block, new Item.Properties()));

    public static final DeferredBlock<CurrencyIssuanceMachineBlock> BILL_PRINTER = registerBlock("bill_printer",
            () -> new CurrencyIssuanceMachineBlock(MoneyKind.BILL, BlockBehaviour.Properties.of().strength(3.5F).noOcclusion()),
            block -> new BlockItem(block, new Item.Properties()));

    private ModBlocks() {
    }

    /**
     * Has to be called with the mod event bus, otherwise neither the blocks nor their items are
     * registered.
     */
    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
        BLOCK_ITEMS.register(eventBus);
    }

    /**
     * Registers the block and an item of the same id. The item is built from the registered block
     * only when the item registry fills.
     */
    private static <B extends Block> DeferredBlock<B> registerBlock(String name, Supplier<B> block, Function<B, Item> item) {
        DeferredBlock<B> registered = BLOCKS.register(name, block);
        BLOCK_ITEMS.register(name, () -> item.apply(registered.get()));
        return registered;
    }
}
