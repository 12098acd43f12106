// Stand-in for JEI's IRecipeSlotsView (not the library): the slots of a recipe being shown.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
