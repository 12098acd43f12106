/*
 * Draws the client screen for the currency issuance machine, choosing a bill-printing or
 * coin-minting look from the menu's usesPaper flag. renderBg layers the player-inventory strip,
 * the machine panel, faint hint icons over slots 0 to 2 while they are empty, and a progress bar
 * cropped to the menu's scaled progress. renderLabels draws the title and inventory caption, and
 * render adds the hovered-item tooltip after everything else. Positions are offsets from leftPos
 * and topPos, which are set by super.init.
 */
package net.gartatro.seigniorage.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.gartatro.seigniorage.menu.CurrencyIssuanceMachineMenu;

public final class CurrencyIssuanceMachineScreen extends AbstractContainerScreen<CurrencyIssuanceMachineMenu> {
    /**
     * Only the lower strip of this vanilla chest texture is used, for the player-inventory area.
     */
    private static final ResourceLocation INVENTORY_TEXTURE = ResourceLocation.withDefaultNamespace("textures/gui/container/generic_54.png");
    private static final ResourceLocation MINT_BACKGROUND_TEXTURE =
        ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/issuance_interface/mint_background.png");
    private static final ResourceLocation PRINT_BACKGROUND_TEXTURE =
        ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/issuance_interface/print_background.png");
    private static final ResourceLocation MINT_PROGRESS_TEXTURE =
        ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/issuance_interface/mint_full_progress.png");
    private static final ResourceLocation PRINT_PROGRESS_TEXTURE =
        ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/issuance_interface/print_full_progress.png");
    private static final ResourceLocation ORDER_HINT_TEXTURE =
        ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/issuance_interface/hint_order.png");
    private static final ResourceLocation PAPER_HINT_TEXTURE =
        ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/issuance_interface/hint_paper.png");
    private static final ResourceLocation COIN_HINT_TEXTURE =
        ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/issuance_interface/coin_hint.png");
    private static final ResourceLocation BILL_HINT_TEXTURE =
        ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/issuance_interface/bill_hint.png");
    private static final ResourceLocation NUGGET_HINT_1_TEXTURE =
        ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/issuance_interface/hint_nugget_1.png");
    private static final ResourceLocation NUGGET_HINT_2_TEXTURE =
        ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/issuance_interface/hint_nugget_2.png");
    private static final ResourceLocation NUGGET_HINT_3_TEXTURE =
        ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/issuance_interface/hint_nugget_3.png");

    /**
     * The machine panel texture is 176x50 and is drawn at full size 16 pixels below the top edge.
     */
    private static final int MACHINE_WIDTH = 176;
    private static final int MACHINE_HEIGHT = 50;
    private static final int MACHINE_X = 0;
    private static final int MACHINE_Y = 16;
    /**
     * The print bar sits one pixel higher than the mint bar (26 versus 27), to match the two
     * background textures.
     */
    private static final int PROGRESS_X = 89;
    private static final int PROGRESS_Y_MINT = 27;
    private static final int PROGRESS_Y_PRINT = 26;
    private static final int PROGRESS_WIDTH = 34;
    private static final int PROGRESS_HEIGHT = 24;
    private static final int ORDER_HINT_X = 18;
    private static final int MATERIAL_HINT_X = 66;
    private static final int OUTPUT_HINT_X = 142;
    private static final int SLOT_HINT_Y = 33;
    public CurrencyIssuanceMachineScreen(
        CurrencyIssuanceMachineMenu menu,
        Inventory playerInventory,
        Component title
    ) {
        super(menu, playerInventory, title);

        // With a height of 166, the inventory caption lands at 166 - 94 = 72, just above the
        // inventory strip drawn at y + 71.
        imageWidth = 176;
        imageHeight = 166;
        inventoryLabelY = imageHeight - 94;
    }

    @Override
    protected void init() {
        super.init();
        // This runs in init because font is only usable after super.init. For example, a
        // 60-pixel-wide title gives (176 - 60) / 2 = 58, which centres it.
        titleLabelX = (imageWidth - font.width(title)) / 2;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        // This one flag picks the panel, the output hint, the progress texture and the progress
        // bar's height offset.
        boolean billMachine = menu.usesPaper();

        // This copies a 96-pixel-tall band starting at v = 126, so it covers y + 71 through y +
        // 166.
        guiGraphics.blit(INVENTORY_TEXTURE, x, y + 71, 0, 126, imageWidth, 96);
        guiGraphics.blit(
            billMachine ? PRINT_BACKGROUND_TEXTURE : MINT_BACKGROUND_TEXTURE,
            x + MACHINE_X,
            y + MACHINE_Y,
            0.0F,
            0.0F,
            MACHINE_WIDTH,
            MACHINE_HEIGHT,
            MACHINE_WIDTH,
            MACHINE_HEIGHT
        );

        // Slots 0, 1 and 2 hold the order, the material and the output. Each hint is drawn after
        // the panel so it appears over the empty slot.
        renderSlotHint(guiGraphics, ORDER_HINT_TEXTURE, x + ORDER_HINT_X, y + SLOT_HINT_Y, menu.getSlot(0).hasItem());
        renderSlotHint(guiGraphics, materialHintTexture(), x + MATERIAL_HINT_X, y + SLOT_HINT_Y, menu.getSlot(1).hasItem());
        renderSlotHint(guiGraphics, billMachine ? BILL_HINT_TEXTURE : COIN_HINT_TEXTURE, x + OUTPUT_HINT_X, y + SLOT_HINT_Y, menu.getSlot(2).hasItem());

        // Passing the width as the texture width means only the leftmost pixels are shown. For
        // example, a progress of 17 shows the left half of the 34-pixel bar, so it fills from left
        // to right.
        int progress = menu.getScaledProgress(PROGRESS_WIDTH);
        // A zero width would draw nothing, so the blit is skipped.
        if (progress > 0) {
            guiGraphics.blit(
                billMachine ? PRINT_PROGRESS_TEXTURE : MINT_PROGRESS_TEXTURE,
                x + PROGRESS_X,
                y + (billMachine ? PROGRESS_Y_PRINT : PROGRESS_Y_MINT),
                0.0F,
                0.0F,
                progress,
                PROGRESS_HEIGHT,
                PROGRESS_WIDTH,
                PROGRESS_HEIGHT
            );
        }
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Both labels are drawn in dark grey without a shadow, in coordinates relative to the
        // container.
        guiGraphics.drawString(font, title, titleLabelX, titleLabelY, 0x404040, false);
        guiGraphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0x404040, false);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the darkened backdrop first; the tooltip goes last, so it is drawn
        // above the slots and labels.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        renderTooltip(guiGraphics, mouseX, mouseY);
    }

    /**
     * Each hint is a whole 16x16 texture. It is hidden as soon as the slot holds an item.
     */
    private void renderSlotHint(GuiGraphics guiGraphics, ResourceLocation texture, int x, int y, boolean hasItem) {
        if (!hasItem) {
            guiGraphics.blit(texture, x, y, 0.0F, 0.0F, 16, 16, 16, 16);
        }
    }

    /**
     * Paper machines show a fixed paper hint, while coin machines show one of three nugget hints
     * in turn.
     */
    private ResourceLocation materialHintTexture() {
        if (menu.usesPaper()) {
            return PAPER_HINT_TEXTURE;
        }

        // Cycle through the nugget hints, using game time when a level is loaded and wall-clock time otherwise
        long frame = minecraft != null && minecraft.level != null
            ? minecraft.level.getGameTime() / 8L
            : System.currentTimeMillis() / 125L;
        // For example, game time 50 gives frame 6 and index 0, which is nugget 1, and game time 60
        // gives frame 7 and index 1, which is nugget 2. The icon changes every 8 ticks, or every
        // 125 ms without a level.
        int index = (int) (frame % 3L);

        return switch (index) {
            case 1 -> NUGGET_HINT_2_TEXTURE;
            case 2 -> NUGGET_HINT_3_TEXTURE;
            // The default branch covers index 0 and any other value that frame % 3 might produce.
            default -> NUGGET_HINT_1_TEXTURE;
        };
    }
}
