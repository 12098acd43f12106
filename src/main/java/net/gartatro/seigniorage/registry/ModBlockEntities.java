/*
 * Registers the mod's block entity types in a deferred register under the seigniorage namespace.
 * Each type is built inside a supplier lambda, so the block lookups run only when registration
 * invokes it. One type is shared by the coin minter and the bill printer. The other is shared by
 * the cash register and both safes, so every block in a group creates the same block entity class.
 */
package net.gartatro.seigniorage.registry;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.gartatro.seigniorage.block.ModBlocks;
import net.gartatro.seigniorage.block.entity.CashRegisterBlockEntity;
import net.gartatro.seigniorage.block.entity.CurrencyIssuanceMachineBlockEntity;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> REGISTRAR =
        DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "seigniorage");

    /**
     * Builder.of lists the blocks that are allowed to hold this block entity. build(null) supplies
     * no data-fixer type.
     */
    public static final Supplier<BlockEntityType<CurrencyIssuanceMachineBlockEntity>> CURRENCY_ISSUANCE_MACHINE =
        REGISTRAR.register(
            "currency_issuance_machine",
            () -> BlockEntityType.Builder.of(
                CurrencyIssuanceMachineBlockEntity::new,
                ModBlocks.COIN_MINTER.get(),
                ModBlocks.BILL_PRINTER.get()
            ).build(null)
        );

    /**
     * Three blocks share CashRegisterBlockEntity, so any change to that class affects the register
     * and both safes alike.
     */
    public static final Supplier<BlockEntityType<CashRegisterBlockEntity>> CASH_REGISTER =
        REGISTRAR.register(
            "cash_register",
            () -> BlockEntityType.Builder.of(
                CashRegisterBlockEntity::new,
                ModBlocks.CASH_REGISTER.get(),
                ModBlocks.SAFE.get(),
                ModBlocks.NETHERITE_SAFE.get()
            ).build(null)
        );

    private ModBlockEntities() {
    }
}
