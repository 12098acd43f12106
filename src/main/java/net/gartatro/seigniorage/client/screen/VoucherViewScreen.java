/*
 * Draws a read-only view of a voucher as a 192×96 textured panel: the body texture in the
 * background pass, then recipient, issuer, amount with currency code, up to three lines of
 * details, a half-size created line and, for paid vouchers, a small stamp. The data is read on
 * every label pass from the voucher data component of the stack the menu reports, so the display
 * follows that stack as it changes. When the component is absent, only the field labels are drawn.
 * Widgets, default labels, hotbar key swaps and game pause are all turned off.
 */
package net.gartatro.seigniorage.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.gartatro.seigniorage.economy.MoneyMath;
import net.gartatro.seigniorage.menu.VoucherViewMenu;
import net.gartatro.seigniorage.money.VoucherData;
import net.gartatro.seigniorage.registry.ModDataComponents;

public final class VoucherViewScreen extends AbstractContainerScreen<VoucherViewMenu> {
    private static final ResourceLocation SCREEN_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "seigniorage",
        "textures/gui/voucher_book/screen.png"
    );
    private static final ResourceLocation PAID_STAMP_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "seigniorage",
        "textures/gui/voucher_book/paid_stamp.png"
    );

    private static final int BODY_WIDTH = 192;
    private static final int BODY_HEIGHT = 96;
    private static final int PADDING = 10;
    private static final int INNER_WIDTH = BODY_WIDTH - PADDING * 2;

    private static final int TOP_LABEL_Y = 10;
    private static final int TOP_INPUT_Y = 20;
    private static final int RECIPIENT_X = PADDING;
    private static final int RECIPIENT_WIDTH = 98;
    private static final int ISSUER_X = 118;
    private static final int ISSUER_WIDTH = 64;

    private static final int MID_INPUT_Y = 34;
    private static final int AMOUNT_INPUT_Y = 36;
    private static final int AMOUNT_LABEL_Y = 35;
    private static final int AMOUNT_MAX_WIDTH = 72;
    private static final int CODE_WIDTH = 36;
    private static final int MID_GAP = 10;
    private static final int AMOUNT_LABEL_ANCHOR_X = 29;
    private static final int AMOUNT_INPUT_RIGHT_X = 117;
    /**
     * The code column starts after a 10-pixel gap past the amount's right edge: 117 + 10 = 127.
     */
    private static final int CODE_X = AMOUNT_INPUT_RIGHT_X + MID_GAP;

    private static final int DETAILS_X = PADDING;
    private static final int DETAILS_Y = 48;
    private static final int DESCRIPTION_LINE_LENGTH = 28;
    private static final int DESCRIPTION_LINE_COUNT = 3;
    private static final int DESCRIPTION_LINE_STEP = 8;
    private static final int CREATED_TEXT_X = PADDING;
    private static final int CREATED_TEXT_Y = 82;

    private static final int PAID_STAMP_WIDTH = 8;
    private static final int PAID_STAMP_HEIGHT = 6;
    /**
     * The stamp sits in the bottom-right corner inside the padding, at x = 192 - 8 - 10 = 174 and
     * y = 96 - 6 - 10 = 80, in panel coordinates.
     */
    private static final int PAID_STAMP_X = BODY_WIDTH - PAID_STAMP_WIDTH - PADDING;
    private static final int PAID_STAMP_Y = BODY_HEIGHT - PAID_STAMP_HEIGHT - PADDING;

    /**
     * Both colours carry full alpha in the top byte.
     */
    private static final int LABEL_COLOR = 0xFF544829;
    private static final int VALUE_COLOR = 0xFF766739;

    public VoucherViewScreen(VoucherViewMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = BODY_WIDTH;
        this.imageHeight = BODY_HEIGHT;
        // Move the default title and inventory labels out of view.
        this.titleLabelX = Integer.MAX_VALUE;
        this.titleLabelY = Integer.MAX_VALUE;
        this.inventoryLabelX = Integer.MAX_VALUE;
        this.inventoryLabelY = Integer.MAX_VALUE;
    }

    @Override
    protected void init() {
        super.init();
        // super.init centres the panel by setting leftPos and topPos from imageWidth and
        // imageHeight. Clearing afterwards drops any widgets it added, so the screen has nothing
        // to click or focus.
        this.clearWidgets();
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Resets the shader tint to opaque white, so a colour left by earlier drawing does not
        // tint the texture.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        // The texture size equals the region size, so the whole image maps one-to-one onto the
        // panel's top-left corner.
        guiGraphics.blit(SCREEN_TEXTURE, this.leftPos, this.topPos, 0.0F, 0.0F, BODY_WIDTH, BODY_HEIGHT, BODY_WIDTH, BODY_HEIGHT);
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // The container screen translates the pose to leftPos and topPos before this call, so
        // everything here uses panel-relative coordinates. The data is re-read every frame and may
        // be null.
        VoucherData data = this.currentVoucherData();

        guiGraphics.drawString(this.font, Component.literal("recipient"), RECIPIENT_X, TOP_LABEL_Y, LABEL_COLOR, false);
        guiGraphics.drawString(this.font, Component.literal("issuer"), ISSUER_X, TOP_LABEL_Y, LABEL_COLOR, false);
        // Right-aligns the label so it ends 4 pixels before x = 29, clamped to the padding; for
        // example, a 30-pixel label gives 29 - 30 - 4 = -5, which is raised to 10.
        int amountLabelX = Math.max(PADDING, AMOUNT_LABEL_ANCHOR_X - this.font.width("amount") - 4);
        guiGraphics.drawString(this.font, Component.literal("amount"), amountLabelX, AMOUNT_LABEL_Y, LABEL_COLOR, false);

        // Missing data falls back to empty strings, so the value slots draw nothing instead of
        // failing.
        String recipient = data == null ? "" : data.recipient();
        String issuer = data == null ? "" : data.issuer();
        String amount = data == null ? "" : MoneyMath.format(data.amountValue());
        String code = data == null ? "" : data.currencyCode();

        // Recipient and issuer are cut to their column widths of 98 and 64 pixels, so recipient
        // text ends by x = 108, before the issuer column at 118.
        guiGraphics.drawString(this.font, this.trimToWidth(recipient, RECIPIENT_WIDTH), RECIPIENT_X, TOP_INPUT_Y, VALUE_COLOR, false);
        guiGraphics.drawString(this.font, this.trimToWidth(issuer, ISSUER_WIDTH), ISSUER_X, TOP_INPUT_Y, VALUE_COLOR, false);

        // The amount is right-aligned against the input's right edge.
        int amountX = AMOUNT_INPUT_RIGHT_X - Math.min(this.font.width(amount), AMOUNT_MAX_WIDTH - 2);
        // The width is capped at 70, so the amount never starts left of 117 - 70 = 47; a 28-pixel
        // amount starts at 89.
        guiGraphics.drawString(this.font, amount, amountX, AMOUNT_INPUT_Y + 1, VALUE_COLOR, false);
        // Drawn one pixel right of the code column, at 128.
        guiGraphics.drawString(this.font, code, CODE_X + 1, AMOUNT_LABEL_Y, VALUE_COLOR, false);

        if (data != null) {
            this.renderDetails(guiGraphics, data.details());
            // Width is doubled because the text is drawn at half scale.
            String createdText = this.trimToWidth(data.createdText(), 312);
            // On screen, 312 half-scale pixels span 156, from x = 10 to 166.
            this.drawHalfSizeString(guiGraphics, createdText, CREATED_TEXT_X, CREATED_TEXT_Y, VALUE_COLOR);

            if (data.paid()) {
                // Drawn inside the label pass, so this position is also relative to the panel.
                guiGraphics.blit(PAID_STAMP_TEXTURE, PAID_STAMP_X, PAID_STAMP_Y, 0.0F, 0.0F, PAID_STAMP_WIDTH, PAID_STAMP_HEIGHT, PAID_STAMP_WIDTH, PAID_STAMP_HEIGHT);
            }
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The order matters: dimmed backdrop, body and labels through super, then tooltips on top.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        this.renderTooltip(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected boolean checkHotbarKeyPressed(int keyCode, int scanCode) {
        // Returning false stops number keys from swapping a hovered slot with the hotbar.
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps a single-player world running while the voucher is open.
        return false;
    }

    /**
     * Splits details into fixed 28-character chunks with no word wrapping, one per 8-pixel row,
     * and stops after three rows, so text past 84 characters is not shown. For example, 60
     * characters give rows of characters 0-27, 28-55 and 56-59 at y 49, 57 and 65.
     */
    private void renderDetails(GuiGraphics guiGraphics, String details) {
        String text = details == null ? "" : details;
        int textX = DETAILS_X + 1;
        int textY = DETAILS_Y + 1;
        for (int line = 0; line < DESCRIPTION_LINE_COUNT; line++) {
            int start = line * DESCRIPTION_LINE_LENGTH;
            // Ends early once the text runs out, so an empty or null description draws nothing.
            if (start >= text.length()) {
                break;
            }

            int end = Math.min(start + DESCRIPTION_LINE_LENGTH, text.length());
            guiGraphics.drawString(this.font, text.substring(start, end), textX, textY + line * DESCRIPTION_LINE_STEP, VALUE_COLOR, false);
        }
    }

    /**
     * Returns null when the stack has no voucher data component; renderLabels handles that case.
     */
    private VoucherData currentVoucherData() {
        ItemStack stack = this.menu.currentVoucherStack();
        return stack.get(ModDataComponents.VOUCHER_DATA.get());
    }

    private String trimToWidth(String value, int width) {
        if (value == null) {
            return "";
        }

        // Cuts the string to the longest prefix that fits the width in pixels; a negative width
        // counts as zero and gives an empty result.
        return this.font.plainSubstrByWidth(value, Math.max(0, width));
    }

    private void drawHalfSizeString(GuiGraphics guiGraphics, String text, int x, int y, int color) {
        if (text == null || text.isBlank()) {
            return;
        }

        guiGraphics.pose().pushPose();
        guiGraphics.pose().scale(0.5F, 0.5F, 1.0F);
        // Coordinates are doubled because the scale halves them, so the text lands at (x, y) in
        // panel space. pushPose and popPose keep the scale to this one string.
        guiGraphics.drawString(this.font, text, x * 2, y * 2, color, false);
        guiGraphics.pose().popPose();
    }
}
