/*
 * Registers the voucher duplication recipe serializer under the seigniorage namespace. It also
 * exposes register, which attaches the deferred register to a mod event bus.
 */
package net.gartatro.seigniorage.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.gartatro.seigniorage.recipe.VoucherDuplicationRecipe;

public final class ModRecipeSerializers {
    public static final DeferredRegister<RecipeSerializer<?>> REGISTRAR =
        DeferredRegister.create(Registries.RECIPE_SERIALIZER, "seigniorage");

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<VoucherDuplicationRecipe>> VOUCHER_DUPLICATION =
        REGISTRAR.register(
            "voucher_duplication",
            () -> new SimpleCraftingRecipeSerializer<>(VoucherDuplicationRecipe::new)
        );

    private ModRecipeSerializers() {
    }

    /**
     * This must be called with the mod event bus during setup. Until then, VOUCHER_DUPLICATION is
     * not bound and cannot be resolved.
     */
    public static void register(IEventBus eventBus) {
        REGISTRAR.register(eventBus);
    }
}
