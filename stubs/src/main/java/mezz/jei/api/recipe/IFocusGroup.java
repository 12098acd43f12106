// Stand-in for JEI's IFocusGroup (not the library): what the player is looking up (nothing, here).
package mezz.jei.api.recipe;

public interface IFocusGroup {
    IFocusGroup EMPTY = new IFocusGroup() {
    };
}
