// Stand-in for JEI's plugin loading and runtime (not the library): constructs the @JeiPlugin classes, calls their hooks and keeps everything they register so it can be listed.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class StandInJeiRuntime {
    private static StandInJeiRuntime current;

    private final List<IModPlugin> plugins = new ArrayList<>();
    private final List<IRecipeCategory<?>> categories = new ArrayList<>();
    private final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    private final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();
    private final List<IngredientInfo> ingredientInfo = new ArrayList<>();
    private final List<ClickArea> clickAreas = new ArrayList<>();
    private final Map<Class<?>, IGuiContainerHandler<?>> guiHandlers = new LinkedHashMap<>();

    /** An info page: the ingredients it is about and its text. */
    public record IngredientInfo(List<?> ingredients, IIngredientType<?> type, List<Component> description) {
    }

    /** A screen area that opens the given categories when clicked. */
    public record ClickArea(Class<?> screenClass, Rect2i area, List<RecipeType<?>> recipeTypes) {
    }

    /** One slot of a laid-out recipe. */
    public record Slot(RecipeIngredientRole role, int x, int y, List<ItemStack> stacks) {
    }

    /** A drawable that draws nothing; an ingredient drawable keeps its ingredient. */
    public record Drawable(int width, int height, @Nullable Object ingredient) implements IDrawable {
        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public void draw(GuiGraphics guiGraphics, int xOffset, int yOffset) {
        }
    }

    private StandInJeiRuntime() {
    }

    /** Constructs each plugin class (public no-argument constructor) and runs the hooks in JEI's order. */
    public static StandInJeiRuntime load(List<Class<?>> pluginClasses) {
        StandInJeiRuntime runtime = new StandInJeiRuntime();
        // Only the classes passed in are loaded in this stub, unlike JEI, which finds the classes
        // marked @JeiPlugin itself by scanning the loaded mods.
        for (Class<?> type : pluginClasses) {
            try {
                runtime.plugins.add((IModPlugin) type.getConstructor().newInstance());
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Cannot construct JEI plugin " + type.getName(), exception);
            }
        }
        Registrations registrations = runtime.new Registrations();
        runtime.plugins.forEach(plugin -> plugin.registerCategories(registrations));
        runtime.plugins.forEach(plugin -> plugin.registerRecipes(registrations));
        runtime.plugins.forEach(plugin -> plugin.registerRecipeCatalysts(registrations));
        runtime.plugins.forEach(plugin -> plugin.registerGuiHandlers(registrations));
        current = runtime;
        return runtime;
    }

    /** The runtime loaded last, or null if JEI plugins were never loaded. */
    @Nullable
    public static StandInJeiRuntime get() {
        return current;
    }

    public List<IModPlugin> getPlugins() {
        return List.copyOf(plugins);
    }

    public List<IRecipeCategory<?>> getCategories() {
        return List.copyOf(categories);
    }

    public List<Object> getRecipes(RecipeType<?> type) {
        return List.copyOf(recipes.getOrDefault(type, List.of()));
    }

    public List<ItemStack> getCatalysts(RecipeType<?> type) {
        return List.copyOf(catalysts.getOrDefault(type, List.of()));
    }

    public List<IngredientInfo> getIngredientInfo() {
        return List.copyOf(ingredientInfo);
    }

    public List<ClickArea> getClickAreas() {
        return List.copyOf(clickAreas);
    }

    /** Lays out one recipe through its category (setRecipe) and runs its draw into the graphics. */
    public <T> List<Slot> layout(IRecipeCategory<T> category, T recipe, GuiGraphics guiGraphics) {
        List<Slot> slots = new ArrayList<>();
        IRecipeLayoutBuilder builder = (role, x, y) -> {
            List<ItemStack> stacks = new ArrayList<>();
            slots.add(new Slot(role, x, y, stacks));
            return new IRecipeSlotBuilder() {
                @Override
                public IRecipeSlotBuilder addItemStack(ItemStack stack) {
                    stacks.add(stack);
                    return this;
                }

                @Override
                public IRecipeSlotBuilder addItemStacks(List<ItemStack> list) {
                    stacks.addAll(list);
                    return this;
                }
            };
        };
        // In this stub setRecipe always gets IFocusGroup.EMPTY, and draw gets an empty slots view
        // with the mouse at 0,0, unlike JEI, which passes the player's focus, the laid-out slots
        // and the cursor position.
        category.setRecipe(builder, recipe, IFocusGroup.EMPTY);
        category.draw(recipe, new IRecipeSlotsView() {
        }, guiGraphics, 0.0, 0.0);
        return slots;
    }

    /** The extra areas the registered handlers report for this screen. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<Rect2i> getGuiExtraAreas(AbstractContainerScreen<?> screen) {
        List<Rect2i> areas = new ArrayList<>();
        guiHandlers.forEach((type, handler) -> {
            if (type.isInstance(screen)) {
                areas.addAll(((IGuiContainerHandler) handler).getGuiExtraAreas(screen));
            }
        });
        return areas;
    }

    private final class Registrations implements IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration,
            IGuiHandlerRegistration, IJeiHelpers, IGuiHelper {
        @Override
        public void addRecipeCategories(IRecipeCategory<?>... recipeCategories) {
            categories.addAll(Arrays.asList(recipeCategories));
        }

        @Override
        public IJeiHelpers getJeiHelpers() {
            return this;
        }

        @Override
        public IGuiHelper getGuiHelper() {
            return this;
        }

        @Override
        public IDrawable createBlankDrawable(int width, int height) {
            return new Drawable(width, height, null);
        }

        @Override
        public <V> IDrawable createDrawableIngredient(IIngredientType<V> type, V ingredient) {
            return new Drawable(16, 16, ingredient);
        }

        @Override
        public <T> void addRecipes(RecipeType<T> recipeType, List<T> list) {
            recipes.computeIfAbsent(recipeType, key -> new ArrayList<>()).addAll(list);
        }

        @Override
        public <T> void addIngredientInfo(List<T> ingredients, IIngredientType<T> ingredientType, Component... descriptionComponents) {
            ingredientInfo.add(new IngredientInfo(List.copyOf(ingredients), ingredientType, List.of(descriptionComponents)));
        }

        @Override
        public void addRecipeCatalyst(ItemStack ingredient, RecipeType<?>... recipeTypes) {
            for (RecipeType<?> type : recipeTypes) {
                catalysts.computeIfAbsent(type, key -> new ArrayList<>()).add(ingredient);
            }
        }

        @Override
        public <T extends AbstractContainerScreen<?>> void addRecipeClickArea(Class<? extends T> containerScreenClass, int xPos,
                int yPos, int width, int height, RecipeType<?>... recipeTypes) {
            clickAreas.add(new ClickArea(containerScreenClass, new Rect2i(xPos, yPos, width, height), List.of(recipeTypes)));
        }

        @Override
        public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> guiClass,
                IGuiContainerHandler<T> guiHandler) {
            guiHandlers.put(guiClass, guiHandler);
        }
    }
}
