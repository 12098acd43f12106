// Stand-in for JEI's RecipeIngredientRole (not the library): whether a slot is an input, an output or a catalyst.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT,
    OUTPUT,
    CATALYST,
    RENDER_ONLY
}
