package net.gartatro.seigniorage.recipe;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;
import net.gartatro.seigniorage.item.ModItems;
import net.gartatro.seigniorage.registry.ModDataComponents;
import net.gartatro.seigniorage.registry.ModRecipeSerializers;

/**
 * One written voucher (with VOUCHER_DATA) and one or more blank vouchers, anywhere in the grid,
 * give one copy of the written voucher per blank one. The written voucher stays in the grid. For
 * example, a written voucher and three blank ones give three copies.
 */
public final class VoucherDuplicationRecipe extends CustomRecipe {
    public VoucherDuplicationRecipe(CraftingBookCategory category) {
        super(category);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return !copies(input).isEmpty();
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return copies(input);
    }

    /**
     * Puts a single written voucher back where it was, so only the blank vouchers are used up.
     */
    @Override
    public NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        NonNullList<ItemStack> remaining = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.get(ModDataComponents.VOUCHER_DATA.get()) != null) {
                remaining.set(i, stack.copyWithCount(1));
            }
        }
        return remaining;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipeSerializers.VOUCHER_DUPLICATION.get();
    }

    /**
     * Returns EMPTY unless the grid holds only vouchers, exactly one of them written and at least
     * one blank.
     */
    private static ItemStack copies(CraftingInput input) {
        ItemStack written = ItemStack.EMPTY;
        int blanks = 0;
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }
            if (!stack.is(ModItems.VOUCHER.get())) {
                return ItemStack.EMPTY;
            }
            if (stack.get(ModDataComponents.VOUCHER_DATA.get()) == null) {
                blanks++;
            } else if (written.isEmpty()) {
                written = stack;
            } else {
                return ItemStack.EMPTY;
            }
        }
        return blanks > 0 ? written.copyWithCount(blanks) : ItemStack.EMPTY;
    }
}
