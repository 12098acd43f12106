package net.gartatro.seigniorage.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.gartatro.seigniorage.menu.WalletMenu;

/**
 * The wallet's 27 money slots above the player inventory. The background is drawn with plain fills
 * around the menu's own slot positions, so it needs no texture of its own.
 */
public final class WalletScreen extends AbstractContainerScreen<WalletMenu> {
    private static final int PANEL_BORDER_COLOR = 0xFF555555;
    private static final int PANEL_COLOR = 0xFFC6C6C6;
    private static final int SLOT_SHADOW_COLOR = 0xFF373737;
    private static final int SLOT_HIGHLIGHT_COLOR = 0xFFFFFFFF;
    private static final int SLOT_COLOR = 0xFF8B8B8B;

    public WalletScreen(WalletMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);

        // The inventory starts at x = 9 and its last column ends at 9 + 8 * 18 + 16 = 169. The
        // hotbar at y = 179 ends at 195, so 203 leaves the usual bottom margin.
        imageWidth = 178;
        imageHeight = 203;
        // The label sits 11 pixels above the inventory's first row at y = 121.
        inventoryLabelY = 110;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        guiGraphics.fill(x, y, x + imageWidth, y + imageHeight, PANEL_BORDER_COLOR);
        guiGraphics.fill(x + 1, y + 1, x + imageWidth - 1, y + imageHeight - 1, PANEL_COLOR);

        // Each slot gets a vanilla-like sunken frame: dark top-left, light bottom-right, grey
        // inside. The item itself is 16×16 at (slot.x, slot.y).
        for (Slot slot : menu.slots) {
            int slotX = x + slot.x;
            int slotY = y + slot.y;
            guiGraphics.fill(slotX - 1, slotY - 1, slotX + 17, slotY + 17, SLOT_SHADOW_COLOR);
            guiGraphics.fill(slotX, slotY, slotX + 17, slotY + 17, SLOT_HIGHLIGHT_COLOR);
            guiGraphics.fill(slotX, slotY, slotX + 16, slotY + 16, SLOT_COLOR);
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Screen.render already draws the backdrop and renderBg, so only the tooltip is added, last,
        // above the slots and labels.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        renderTooltip(guiGraphics, mouseX, mouseY);
    }
}
