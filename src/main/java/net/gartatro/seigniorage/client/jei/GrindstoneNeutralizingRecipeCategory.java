/*
 * Shows in JEI how the grindstone neutralizes a coin or bill, on a blank panel with the input
 * stack on the left, the output on the right, and text labels drawn over it. JEI reads the type,
 * title, background and icon from the getters. It then calls setRecipe to place the two slots for
 * each GrindstoneJeiRecipe, and calls draw to paint the labels and arrow on top.
 */
package net.gartatro.seigniorage.client.jei;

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
import net.minecraft.world.item.Items;

public final class GrindstoneNeutralizingRecipeCategory implements IRecipeCategory<GrindstoneJeiRecipe> {
    /**
     * Recipes that the plugin registers under this type are routed to this category, so the
     * namespace and path must stay unique among JEI recipe types.
     */
    public static final RecipeType<GrindstoneJeiRecipe> TYPE = RecipeType.create(
            "seigniorage",
            "grindstone_neutralizing",
            GrindstoneJeiRecipe.class
    );

    private final IDrawable background;
    private final IDrawable icon;
    private final Component title;

    public GrindstoneNeutralizingRecipeCategory(IGuiHelper guiHelper) {
        // Blank 130 by 46 panel; the slot and text coordinates below are relative to it and must
        // fit inside.
        this.background = guiHelper.createBlankDrawable(130, 46);
        this.icon = guiHelper.createDrawableIngredient(VanillaTypes.ITEM_STACK, new ItemStack(Items.GRINDSTONE));
        this.title = Component.translatable("jei.seigniorage.grindstone_neutralizing.title");
    }

    @Override
    public RecipeType<GrindstoneJeiRecipe> getRecipeType() {
        return TYPE;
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
    public void setRecipe(IRecipeLayoutBuilder builder, GrindstoneJeiRecipe recipe, IFocusGroup focuses) {
        // Input at x 12 and output at x 90 share y 18, which leaves room for the arrow that draw
        // paints between them.
        builder.addSlot(RecipeIngredientRole.INPUT, 12, 18).addItemStack(recipe.input());
        builder.addSlot(RecipeIngredientRole.OUTPUT, 90, 18).addItemStack(recipe.output());
    }

    @Override
    public void draw(GrindstoneJeiRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics guiGraphics, double mouseX, double mouseY) {
        // Labels sit on the top row above their slots, and the final false turns off the text
        // shadow.
        guiGraphics.drawString(Minecraft.getInstance().font, Component.translatable("jei.seigniorage.grindstone_neutralizing.input"), 7, 3, 0x404040, false);
        guiGraphics.drawString(Minecraft.getInstance().font, Component.translatable("jei.seigniorage.grindstone_neutralizing.output"), 84, 3, 0x404040, false);
        guiGraphics.drawString(Minecraft.getInstance().font, Component.literal("->"), 58, 22, 0x555555, false);
    }
}
