// Stand-in for JEI's IIngredientType (not the library): a kind of ingredient, by its class.
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
    Class<? extends T> getIngredientClass();

}
