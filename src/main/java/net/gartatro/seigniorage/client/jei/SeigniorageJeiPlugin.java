/*
 * Connects the mod to JEI: the annotation lets JEI find the plugin, and JEI then calls its
 * registration hooks. registerCategories creates the grindstone page and one issuance page per
 * money kind, and registerRecipes fills each page from MachineJeiRecipeFactory through the type
 * that page owns. registerRecipeCatalysts links each page to the block that performs it, and
 * registerGuiHandlers wires the machine and cash register screens. The types passed here must be
 * the same constants the categories return, or the recipes have no page to appear on.
 */
package net.gartatro.seigniorage.client.jei;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.gartatro.seigniorage.block.ModBlocks;
import net.gartatro.seigniorage.client.screen.CashRegisterScreen;
import net.gartatro.seigniorage.client.screen.CurrencyIssuanceMachineScreen;
import net.gartatro.seigniorage.item.ModItems;
import net.gartatro.seigniorage.money.MoneyKind;

@JeiPlugin
public final class SeigniorageJeiPlugin implements IModPlugin {
    /**
     * JEI identifies the plugin by this id, so it must stay unique.
     */
    private static final ResourceLocation PLUGIN_UID = ResourceLocation.fromNamespaceAndPath("seigniorage", "jei_plugin");
    private static final int MACHINE_PROGRESS_X = 89;
    private static final int MACHINE_PROGRESS_Y = 42;
    private static final int MACHINE_PROGRESS_WIDTH = 34;
    private static final int MACHINE_PROGRESS_HEIGHT = 24;

    @Override
    public ResourceLocation getPluginUid() {
        return PLUGIN_UID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        IGuiHelper guiHelper = registration.getJeiHelpers().getGuiHelper();
        registration.addRecipeCategories(
                new GrindstoneNeutralizingRecipeCategory(guiHelper),
                new IssuanceMachineRecipeCategory(guiHelper, MoneyKind.COIN),
                new IssuanceMachineRecipeCategory(guiHelper, MoneyKind.BILL)
        );
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Each list must go to the type its category reports, since the coin minter and bill
        // printer categories differ only by the kind given in registerCategories.
        registration.addRecipes(IssuanceMachineRecipeCategory.COIN_MINTER_TYPE, MachineJeiRecipeFactory.coinMinterRecipes());
        registration.addRecipes(IssuanceMachineRecipeCategory.BILL_PRINTER_TYPE, MachineJeiRecipeFactory.billPrinterRecipes());
        registration.addRecipes(GrindstoneNeutralizingRecipeCategory.TYPE, MachineJeiRecipeFactory.grindstoneNeutralizingRecipes());
        // The order items appear in the recipes only as sample stacks, so this adds an info page
        // to both order items explaining how they are created.
        registration.addIngredientInfo(
                List.of(new ItemStack(ModItems.COIN_ISSUANCE_ORDER.get()), new ItemStack(ModItems.BILL_ISSUANCE_ORDER.get())),
                VanillaTypes.ITEM_STACK,
                Component.translatable("jei.seigniorage.issuance_order.how_to_create")
        );
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.COIN_MINTER.get()), IssuanceMachineRecipeCategory.COIN_MINTER_TYPE);
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.BILL_PRINTER.get()), IssuanceMachineRecipeCategory.BILL_PRINTER_TYPE);
        registration.addRecipeCatalyst(new ItemStack(Items.GRINDSTONE), GrindstoneNeutralizingRecipeCategory.TYPE);
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // One screen class serves both machines, so clicking the progress area at 89, 42, sized 34
        // by 24, opens both the coin minter and bill printer pages.
        registration.addRecipeClickArea(
                CurrencyIssuanceMachineScreen.class,
                MACHINE_PROGRESS_X,
                MACHINE_PROGRESS_Y,
                MACHINE_PROGRESS_WIDTH,
                MACHINE_PROGRESS_HEIGHT,
                IssuanceMachineRecipeCategory.COIN_MINTER_TYPE,
                IssuanceMachineRecipeCategory.BILL_PRINTER_TYPE
        );
        registration.addGuiContainerHandler(CashRegisterScreen.class, new IGuiContainerHandler<CashRegisterScreen>() {
            // Reserves the screen area plus a margin so JEI overlays stay clear of it.
            @Override
            public List<Rect2i> getGuiExtraAreas(CashRegisterScreen screen) {
                int left = screen.getGuiLeft();
                int top = screen.getGuiTop();
                int width = screen.getXSize();
                int height = screen.getYSize();
                // For example, a screen at left 100 and top 50, sized 176 by 166, reserves the
                // rectangle starting at 88, 38 with size 200 by 190.
                int margin = 12;
                return List.of(new Rect2i(left - margin, top - margin, width + margin * 2, height + margin * 2));
            }
        });
    }
}
