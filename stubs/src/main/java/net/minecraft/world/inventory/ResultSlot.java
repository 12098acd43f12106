// Stand-in for Minecraft's ResultSlot (not the game's code): taking a crafting result uses up the grid.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;

public class ResultSlot extends Slot {
    private final CraftingContainer craftSlots;
    private final Player player;

    public ResultSlot(Player player, CraftingContainer craftSlots, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.player = player;
        this.craftSlots = craftSlots;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    /**
     * Takes one of every grid stack, and puts back what the recipe leaves (in the same slot when
     * it is free or alike, otherwise to the player).
     */
    @Override
    public void onTake(Player player, ItemStack stack) {
        CraftingInput input = craftSlots.asCraftInput();
        NonNullList<ItemStack> remaining = RecipeManager.classPath()
                .getRecipeFor(RecipeType.CRAFTING, input, player.level())
                .map(holder -> holder.value().getRemainingItems(input))
                .orElseGet(() -> NonNullList.withSize(input.size(), ItemStack.EMPTY));
        for (int i = 0; i < remaining.size(); i++) {
            ItemStack inGrid = craftSlots.getItem(i);
            ItemStack left = remaining.get(i);
            if (!inGrid.isEmpty()) {
                craftSlots.removeItem(i, 1);
                inGrid = craftSlots.getItem(i);
            }
            if (left.isEmpty()) {
                continue;
            }
            if (inGrid.isEmpty()) {
                craftSlots.setItem(i, left);
            } else if (ItemStack.isSameItemSameComponents(inGrid, left)) {
                left.grow(inGrid.getCount());
                craftSlots.setItem(i, left);
            } else if (!player.getInventory().add(left)) {
                player.drop(left, false);
            }
        }
        setChanged();
    }

    /**
     * Shift-click of a result: moves it whole into [start, end) of the menu (what does not fit is
     * dropped), then uses up the grid.
     */
    static ItemStack quickMoveResult(AbstractContainerMenu menu, Slot slot, Player player, int start, int end) {
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        if (!menu.moveItemStackTo(stack, start, end, true)) {
            return ItemStack.EMPTY;
        }
        if (!stack.isEmpty()) {
            player.drop(stack.copy(), false);
        }
        slot.set(ItemStack.EMPTY);
        slot.onTake(player, copy);
        return copy;
    }

    /** Used by the menus: the result of the grid's current contents (EMPTY when no recipe matches). */
    static ItemStack craft(CraftingContainer craftSlots, ResultContainer resultSlots, Player player) {
        CraftingInput input = craftSlots.asCraftInput();
        return RecipeManager.classPath().getRecipeFor(RecipeType.CRAFTING, input, player.level())
                .map(holder -> {
                    resultSlots.setRecipeUsed(holder);
                    CraftingRecipe recipe = holder.value();
                    return recipe.assemble(input, RegistryAccess.EMPTY);
                })
                .orElse(ItemStack.EMPTY);
    }
}
