/*
 * Defines the JEI page for the two money-issuing machines, with one instance per MoneyKind chosen
 * in the constructor. The kind picks the recipe type, the icon block, the title key and the
 * material label key, so one layout serves both the coin minter and the bill printer. setRecipe
 * lays out an order slot, a material slot and an output slot in a row, and draw adds the arrow and
 * column headings over them.
 */
package net.gartatro.seigniorage.client.jei;

import java.util.List;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.gartatro.seigniorage.block.ModBlocks;
import net.gartatro.seigniorage.money.MoneyKind;

public final class IssuanceMachineRecipeCategory implements IRecipeCategory<MachineJeiRecipe> {
    /**
     * Both types share the MachineJeiRecipe class and differ only by path, which is what keeps
     * coin minter and bill printer recipes on separate pages.
     */
    public static final RecipeType<MachineJeiRecipe> COIN_MINTER_TYPE = RecipeType.create(
            "seigniorage",
            "coin_minter",
            MachineJeiRecipe.class
    );

    public static final RecipeType<MachineJeiRecipe> BILL_PRINTER_TYPE = RecipeType.create(
            "seigniorage",
            "bill_printer",
            MachineJeiRecipe.class
    );

    private final MoneyKind kind;
    private final RecipeType<MachineJeiRecipe> recipeType;
    private final IDrawable background;
    private final IDrawable icon;
    private final Component title;
    private final Component materialLabel;

    public IssuanceMachineRecipeCategory(IGuiHelper guiHelper, MoneyKind kind) {
        this.kind = kind;
        // Only BILL maps to the bill printer; every other kind falls back to the coin minter type,
        // icon and translation keys.
        this.recipeType = kind == MoneyKind.BILL ? BILL_PRINTER_TYPE : COIN_MINTER_TYPE;
        // The panel is 150 by 60 blank; the slots at x 8, 45 and 124 and the labels on row 3 are
        // placed within it.
        this.background = guiHelper.createBlankDrawable(150, 60);
        this.icon = guiHelper.createDrawableIngredient(
                VanillaTypes.ITEM_STACK,
                new ItemStack(kind == MoneyKind.BILL ? ModBlocks.BILL_PRINTER.get() : ModBlocks.COIN_MINTER.get())
        );
        this.title = Component.translatable(kind == MoneyKind.BILL
                ? "block.seigniorage.bill_printer"
                : "block.seigniorage.coin_minter");
        this.materialLabel = Component.translatable(kind == MoneyKind.BILL
                ? "jei.seigniorage.bill_printer.material"
                : "jei.seigniorage.coin_minter.material");
    }

    @Override
    public RecipeType<MachineJeiRecipe> getRecipeType() {
        return recipeType;
    }

    @Override
    public Component getTitle() {
        return title;
    }

    @Override
    public IDrawable getBackground() {
        return background;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, MachineJeiRecipe recipe, IFocusGroup focuses) {
        // An empty order stack becomes an empty list, so the slot shows nothing instead of a blank
        // stack.
        builder.addSlot(RecipeIngredientRole.INPUT, 8, 23)
                .addItemStacks(recipe.order().isEmpty() ? List.of() : List.of(recipe.order()));
        // Every material option goes into this one slot, which JEI cycles through, so a list of
        // several nuggets shows them one after another.
        builder.addSlot(RecipeIngredientRole.INPUT, 45, 23)
                .addItemStacks(recipe.materialOptions());
        builder.addSlot(RecipeIngredientRole.OUTPUT, 124, 23)
                .addItemStack(recipe.output());
    }

    @Override
    public void draw(MachineJeiRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics guiGraphics, double mouseX, double mouseY) {
        // The arrow at x 83 falls between the material slot at 45 and the output slot at 124.
        guiGraphics.drawString(Minecraft.getInstance().font, Component.literal("->"), 83, 27, 0x555555, false);

        guiGraphics.drawString(Minecraft.getInstance().font, Component.translatable("jei.seigniorage.machine.order"), 3, 3, 0x404040, false);
        guiGraphics.drawString(Minecraft.getInstance().font, materialLabel, 37, 3, 0x404040, false);
        guiGraphics.drawString(Minecraft.getInstance().font, Component.translatable("jei.seigniorage.machine.output"), 117, 3, 0x404040, false);
    }
}
