/*
 * Builds the client form for writing a voucher: recipient, amount, a three-letter code, up to
 * three lines of description and a paid flag, with the issuer name and a created-at line taken
 * from the player and the world clock. Amount, code and recipient are vanilla EditBoxes, while the
 * description is a hand-made field whose text, focus and select-all flag live in screen fields and
 * are driven by keyPressed, charTyped and mouseClicked. Each edit to amount or code recomputes
 * whether Confirm is active, and Confirm repeats that check, sends a CreateVoucherPayload to the
 * server and closes the screen. The backdrop comes from renderBg, fixed labels from renderLabels,
 * and the description, hints, stamp and tooltips are drawn over the widgets.
 */
package net.gartatro.seigniorage.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Locale;
import java.util.OptionalLong;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;
import net.gartatro.seigniorage.economy.EconomySavedData;
import net.gartatro.seigniorage.economy.MoneyMath;
import net.gartatro.seigniorage.menu.VoucherBookMenu;
import net.gartatro.seigniorage.money.VoucherData;
import net.gartatro.seigniorage.network.CreateVoucherPayload;
import org.lwjgl.glfw.GLFW;

/**
 * Container screen for VoucherBookMenu that never draws slots or inventory labels and works purely
 * as a text form.
 */
public final class VoucherBookScreen extends AbstractContainerScreen<VoucherBookMenu> {

    private static final ResourceLocation SCREEN_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "seigniorage",
            "textures/gui/voucher_book/screen.png"
    );
    private static final ResourceLocation BUTTON_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "seigniorage",
            "textures/gui/voucher_book/button.png"
    );
    private static final ResourceLocation PAID_ON_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "seigniorage",
            "textures/gui/voucher_book/paid_on.png"
    );
    private static final ResourceLocation PAID_OFF_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "seigniorage",
            "textures/gui/voucher_book/paid_off.png"
    );
    private static final ResourceLocation PAID_STAMP_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "seigniorage",
            "textures/gui/voucher_book/paid_stamp.png"
    );

    /**
     * BODY_HEIGHT is the textured panel only; TOTAL_HEIGHT adds the button row below it (BUTTON_Y
     * 102 plus height 19 ends at 121), so the screen is centred with the buttons included.
     */
    private static final int BODY_WIDTH = 192;
    private static final int BODY_HEIGHT = 96;
    private static final int TOTAL_HEIGHT = 126;

    /**
     * Positions in this block are offsets from leftPos/topPos, not absolute screen coordinates.
     */
    private static final int PADDING = 10;
    private static final int INNER_WIDTH = 172;
    private static final int FIELD_HEIGHT = 9;

    private static final int TOP_LABEL_Y = 10;
    private static final int TOP_INPUT_Y = 20;
    private static final int RECIPIENT_X = PADDING;
    private static final int RECIPIENT_WIDTH = 98;
    private static final int ISSUER_X = 118;
    private static final int ISSUER_WIDTH = 64;

    private static final int MID_INPUT_Y = 34;
    /**
     * Amount field and its label sit one pixel below the code field's row.
     */
    private static final int AMOUNT_INPUT_Y = MID_INPUT_Y + 1;
    private static final int AMOUNT_LABEL_Y = MID_INPUT_Y + 1;
    private static final int AMOUNT_MAX_WIDTH = 72;
    private static final int AMOUNT_MIN_WIDTH = 24;
    private static final int CODE_WIDTH = 36;
    private static final int MID_GAP = 10;
    /**
     * The amount label is right-aligned to this anchor, and the amount field's right edge is
     * pinned at 117, so the code field starts at 117 + 10 = 127.
     */
    private static final int AMOUNT_LABEL_ANCHOR_X = 29;
    private static final int AMOUNT_INPUT_RIGHT_X = 117;
    private static final int CODE_X = AMOUNT_INPUT_RIGHT_X + MID_GAP;

    /**
     * Works out to 34 + 9 + 5 = 48, the top of the description area.
     */
    private static final int DETAILS_Y = MID_INPUT_Y + FIELD_HEIGHT + 5;
    private static final int DETAILS_X = RECIPIENT_X;
    private static final int DETAILS_WIDTH = INNER_WIDTH;
    /**
     * Description wrapping is by character count, not pixel width: three lines of 28 give a hard
     * cap of 84 characters.
     */
    private static final int DESCRIPTION_LINE_LENGTH = 28;
    private static final int DESCRIPTION_LINE_COUNT = 3;
    private static final int DESCRIPTION_MAX_CHARS = DESCRIPTION_LINE_LENGTH * DESCRIPTION_LINE_COUNT;
    private static final int DESCRIPTION_LINE_STEP = 8;

    private static final int CREATED_TEXT_X = PADDING;
    /**
     * Gives 82, in unscaled panel pixels; drawHalfSizeString doubles it for the half-size text.
     */
    private static final int CREATED_TEXT_Y = BODY_HEIGHT - 14;

    private static final int BUTTON_WIDTH = 44;
    private static final int BUTTON_HEIGHT = 19;
    private static final int BUTTON_Y = 102;
    private static final int CONFIRM_X = 47;
    private static final int EXIT_X = 101;
    private static final int PAID_STAMP_WIDTH = 8;
    private static final int PAID_STAMP_HEIGHT = 6;
    private static final int PAID_STAMP_X = 174;
    private static final int PAID_STAMP_Y = 80;
    private static final int PAID_TOGGLE_SIZE = 12;
    private static final int PAID_TOGGLE_X = 170;
    /**
     * The toggle sits 3 px below the top of the button row, at 105.
     */
    private static final int PAID_TOGGLE_Y = BUTTON_Y + 3;

    /**
     * Colours are ARGB with full alpha, as drawString expects.
     */
    private static final int LABEL_COLOR = 0xFF544829;
    private static final int VALUE_COLOR = 0xFF766739;
    private static final int TEXT_COLOR = VALUE_COLOR;
    private static final int HINT_COLOR = 0xFFAB9A63;
    private static final String AMOUNT_HINT = "0.00";
    private static final String CODE_HINT = "ABC";
    private static final String RECIPIENT_HINT = "player name...";
    private static final String DESCRIPTION_HINT = "description...";
    private EditBox amountInput;
    private EditBox codeInput;
    private EditBox recipientInput;
    private VoucherButton confirmButton;
    private VoucherButton exitButton;
    private PaidToggleButton paidToggleButton;
    /**
     * Description state kept by the screen itself: the text (caret always at its end), whether it
     * has keyboard focus, and whether Ctrl+A marked it for replacement by the next edit.
     */
    private String descriptionValue = "";
    private boolean descriptionFocused;
    private boolean descriptionAllSelected;
    /**
     * Sent as the payload's paid flag; flipped only by the toggle button.
     */
    private boolean paid;

    public VoucherBookScreen(VoucherBookMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = BODY_WIDTH;
        this.imageHeight = TOTAL_HEIGHT;
        // Pushes the inherited title and inventory label positions far out of view; renderLabels
        // draws its own labels instead.
        this.titleLabelX = Integer.MAX_VALUE;
        this.titleLabelY = Integer.MAX_VALUE;
        this.inventoryLabelX = Integer.MAX_VALUE;
        this.inventoryLabelY = Integer.MAX_VALUE;
    }

    @Override
    protected void init() {
        // super.init must run first because it sets leftPos and topPos, which every widget
        // position below uses.
        super.init();
        // init runs again on resize, so existing widgets are removed before fresh ones are added.
        clearWidgets();

        initInputs();
        initButtons();
    }

    private void initInputs() {
        // This starting X is provisional; adjustAmountInputBounds at the end of initInputs moves
        // and resizes the box to fit its text.
        this.amountInput = addRenderableWidget(new EditBox(
                this.font,
                this.leftPos + PADDING + 35,
                this.topPos + AMOUNT_INPUT_Y,
                AMOUNT_MAX_WIDTH,
                FIELD_HEIGHT,
                Component.literal("Amount")
        ));
        this.amountInput.setMaxLength(24);
        this.amountInput.setBordered(false);
        this.amountInput.setTextColor(VALUE_COLOR);
        this.amountInput.setTextColorUneditable(VALUE_COLOR);
        this.amountInput.setTextShadow(false);
        // Every change to the amount updates the Confirm state and then resizes the field to
        // follow the text.
        this.amountInput.setResponder(value -> {
            refreshConfirmButtonState();
            adjustAmountInputBounds();
        });

        this.codeInput = addRenderableWidget(new EditBox(
                this.font,
                this.leftPos + CODE_X,
                this.topPos + MID_INPUT_Y,
                CODE_WIDTH,
                FIELD_HEIGHT,
                Component.literal("Code")
        ));
        // Three characters, matching the exact length isVoucherInputValid requires.
        this.codeInput.setMaxLength(3);
        this.codeInput.setBordered(false);
        this.codeInput.setTextColor(VALUE_COLOR);
        this.codeInput.setTextColorUneditable(VALUE_COLOR);
        this.codeInput.setTextShadow(false);
        // The responder uppercases and filters letters; when it rewrites the value, setValue fires
        // it again with the clean text, and that second pass refreshes Confirm.
        this.codeInput.setResponder(this::normalizeCodeInput);

        this.recipientInput = addRenderableWidget(new EditBox(
                this.font,
                this.leftPos + RECIPIENT_X,
                this.topPos + TOP_INPUT_Y,
                RECIPIENT_WIDTH,
                FIELD_HEIGHT,
                Component.literal("Recipient")
        ));
        this.recipientInput.setMaxLength(32);
        this.recipientInput.setBordered(false);
        this.recipientInput.setTextColor(VALUE_COLOR);
        this.recipientInput.setTextColorUneditable(VALUE_COLOR);
        this.recipientInput.setTextShadow(false);
        // The description text is an instance field and survives a re-init, but its focus and
        // select-all flags are reset along with the rebuilt widgets.
        this.descriptionValue = sanitizeDescription(this.descriptionValue);
        this.descriptionFocused = false;
        this.descriptionAllSelected = false;
        adjustAmountInputBounds();
    }

    private void initButtons() {
        this.confirmButton = addRenderableWidget(new VoucherButton(
                this.leftPos + CONFIRM_X,
                this.topPos + BUTTON_Y,
                Component.literal("Confirm"),
                this::sendCreateVoucher
        ));

        this.exitButton = addRenderableWidget(new VoucherButton(
                this.leftPos + EXIT_X,
                this.topPos + BUTTON_Y,
                Component.literal("Exit"),
                this::onClose
        ));

        this.paidToggleButton = addRenderableWidget(new PaidToggleButton(
                this.leftPos + PAID_TOGGLE_X,
                this.topPos + PAID_TOGGLE_Y
        ));
        // Sets Confirm's starting active state once the button exists; before this,
        // refreshConfirmButtonState had no button to update.
        refreshConfirmButtonState();
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Resets the shader tint so the backdrop isn't coloured by earlier draws.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        // Only the 192x96 panel is textured; the button row below it has no backdrop beyond the
        // buttons' own textures.
        guiGraphics.blit(
                SCREEN_TEXTURE,
                this.leftPos,
                this.topPos,
                0.0F,
                0.0F,
                BODY_WIDTH,
                BODY_HEIGHT,
                BODY_WIDTH,
                BODY_HEIGHT
        );
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Coordinates here are panel-relative because the container screen translates the pose to
        // leftPos/topPos before calling renderLabels.
        guiGraphics.drawString(this.font, Component.literal("recipient"), PADDING, TOP_LABEL_Y, LABEL_COLOR, false);
        guiGraphics.drawString(this.font, Component.literal("issuer"), ISSUER_X, TOP_LABEL_Y, LABEL_COLOR, false);
        // Right-aligns "amount" to end 4 px before x 29, clamped to the padding: any label width
        // of 15 px or more puts it at x 10.
        int amountLabelX = Math.max(PADDING, AMOUNT_LABEL_ANCHOR_X - this.font.width("amount") - 4);
        guiGraphics.drawString(this.font, Component.literal("amount"), amountLabelX, AMOUNT_LABEL_Y, LABEL_COLOR, false);

        // Issuer is the local player's profile name, or empty when no player is loaded; it is
        // shown only and never sent.
        String issuer = this.minecraft != null && this.minecraft.player != null
                ? this.minecraft.player.getGameProfile().getName()
                : "";
        guiGraphics.drawString(this.font, trimToWidth(issuer, ISSUER_WIDTH), ISSUER_X, TOP_INPUT_Y, TEXT_COLOR, false);

        // Trimmed to 312 unscaled pixels because the text is drawn at half size, so it takes at
        // most 156 px on screen.
        String createdText = trimToWidth(createdPreviewText(), 312);
        drawHalfSizeString(guiGraphics, createdText, CREATED_TEXT_X, CREATED_TEXT_Y, TEXT_COLOR);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Description text, hints, the stamp and tooltips are drawn after super.render so they
        // appear above the widgets, and super.render draws the backdrop. Item tooltips come last.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        renderDescriptionText(guiGraphics);
        renderHints(guiGraphics);
        renderPaidStamp(guiGraphics);
        renderPaidToggleTooltip(guiGraphics, mouseX, mouseY);
        renderTooltip(guiGraphics, mouseX, mouseY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape closes the screen even while a text field has focus.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }

        // Swallows the inventory key so typing its letter into a field doesn't close the screen.
        if (this.minecraft != null && this.minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            return true;
        }

        // A focused box gets the key first; if it doesn't use the key, canConsumeInput still
        // claims it while the box is focused, so letters don't fall through to screen shortcuts.
        if (this.amountInput != null && this.amountInput.isFocused()) {
            return this.amountInput.keyPressed(keyCode, scanCode, modifiers)
                    || this.amountInput.canConsumeInput()
                    || super.keyPressed(keyCode, scanCode, modifiers);
        }

        if (this.codeInput != null && this.codeInput.isFocused()) {
            return this.codeInput.keyPressed(keyCode, scanCode, modifiers)
                    || this.codeInput.canConsumeInput()
                    || super.keyPressed(keyCode, scanCode, modifiers);
        }

        if (this.recipientInput != null && this.recipientInput.isFocused()) {
            return this.recipientInput.keyPressed(keyCode, scanCode, modifiers)
                    || this.recipientInput.canConsumeInput()
                    || super.keyPressed(keyCode, scanCode, modifiers);
        }

        // Description editing only supports select-all, backspace from the end, paste and ignoring
        // Enter; other keys fall through to super.
        if (this.descriptionFocused) {
            if (Screen.isSelectAll(keyCode)) {
                // Select-all is only flagged when there is text to select.
                this.descriptionAllSelected = !this.descriptionValue.isEmpty();
                return true;
            }

            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                if (this.descriptionAllSelected) {
                    this.descriptionValue = "";
                    this.descriptionAllSelected = false;
                } else if (!this.descriptionValue.isEmpty()) {
                    // With no caret movement, backspace always removes the last character.
                    this.descriptionValue = this.descriptionValue.substring(0, this.descriptionValue.length() - 1);
                }
                return true;
            }

            if (Screen.isPaste(keyCode)) {
                if (this.minecraft != null) {
                    // Clipboard text goes through appendDescription, so line breaks become spaces
                    // and the 84-character cap applies.
                    appendDescription(this.minecraft.keyboardHandler.getClipboard());
                }
                return true;
            }

            // Enter is consumed so it can't insert a break or trigger anything else.
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                return true;
            }
        }

        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Each box only takes characters while focused; the first to accept one ends the chain.
        if (this.amountInput != null && this.amountInput.isFocused() && this.amountInput.charTyped(codePoint, modifiers)) {
            return true;
        }

        if (this.codeInput != null && this.codeInput.isFocused() && this.codeInput.charTyped(codePoint, modifiers)) {
            return true;
        }

        if (this.recipientInput != null && this.recipientInput.isFocused() && this.recipientInput.charTyped(codePoint, modifiers)) {
            return true;
        }

        // Control characters and DEL are dropped here; anything else is appended at the end.
        if (this.descriptionFocused && isAllowedDescriptionChar(codePoint)) {
            appendDescription(Character.toString(codePoint));
            return true;
        }

        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // super runs first so widgets receive the click and update their own focus before
        // description focus is decided.
        boolean handled = super.mouseClicked(mouseX, mouseY, button);
        if (button == 0) {
            // A left click anywhere sets description focus to whether it landed in the area, and
            // always clears select-all.
            boolean inDescription = isWithinDescriptionArea(mouseX, mouseY);
            this.descriptionFocused = inDescription;
            this.descriptionAllSelected = false;
            // Focusing the description unfocuses the three boxes so typed keys aren't routed to
            // them too.
            if (inDescription) {
                if (this.amountInput != null) {
                    this.amountInput.setFocused(false);
                }
                if (this.codeInput != null) {
                    this.codeInput.setFocused(false);
                }
                if (this.recipientInput != null) {
                    this.recipientInput.setFocused(false);
                }
                return true;
            }
        } else if (!isWithinDescriptionArea(mouseX, mouseY)) {
            this.descriptionFocused = false;
            this.descriptionAllSelected = false;
        }
        return handled;
    }

    /**
     * Disables the container's number-key slot swapping so digits can be typed into the fields.
     */
    @Override
    protected boolean checkHotbarKeyPressed(int keyCode, int scanCode) {
        return false;
    }

    /**
     * The world keeps running while the form is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private void normalizeCodeInput(String value) {
        // The responder can only act on the box once the field has been assigned.
        if (this.codeInput == null) {
            return;
        }

        // For example "a1b" becomes "AB": uppercase in the root locale, then everything outside
        // A-Z removed.
        String normalized = value == null ? "" : value.toUpperCase(Locale.ROOT).replaceAll("[^A-Z]", "");

        // When filtering changed the text, the rewrite triggers this responder again with the
        // clean value, so the refresh happens on that pass rather than here.
        if (!normalized.equals(value)) {
            this.codeInput.setValue(normalized);
            return;
        }

        refreshConfirmButtonState();
    }

    private void sendCreateVoucher() {
        if (this.amountInput == null || this.codeInput == null || this.recipientInput == null) {
            return;
        }

        // Repeats the check behind Confirm's active flag, so a call with invalid input sends
        // nothing.
        if (!isVoucherInputValid()) {
            return;
        }

        // The amount goes out as the trimmed raw string, not the value MoneyMath.parse produced.
        String amountRaw = this.amountInput.getValue().trim();
        String code = normalizedCode();
        // Recipient and description are cleaned the same way as on screen; neither affects
        // validity, so an empty recipient is sent as an empty string.
        String recipient = sanitize(this.recipientInput.getValue(), 32);
        String details = sanitizeDescription(this.descriptionValue);

        PacketDistributor.sendToServer(new CreateVoucherPayload(
                amountRaw,
                code,
                recipient,
                details,
                this.paid
        ));

        // The screen closes right after sending, without waiting for any server reply.
        onClose();
    }

    private String trimToWidth(String value, int width) {
        if (value == null) {
            return "";
        }

        // Keeps the longest prefix that fits the pixel width; a negative width is treated as zero.
        return this.font.plainSubstrByWidth(value, Math.max(0, width));
    }

    private void renderHints(GuiGraphics guiGraphics) {
        renderFieldHint(guiGraphics, this.amountInput, AMOUNT_HINT);
        renderFieldHint(guiGraphics, this.codeInput, CODE_HINT);
        renderFieldHint(guiGraphics, this.recipientInput, RECIPIENT_HINT);
        renderDescriptionHint(guiGraphics);
    }

    /**
     * A hint shows only while its box is empty, including when the box has focus.
     */
    private void renderFieldHint(GuiGraphics guiGraphics, EditBox box, String hintText) {
        if (box == null || hintText == null || hintText.isBlank()) {
            return;
        }

        if (!box.getValue().isEmpty()) {
            return;
        }

        // The hint is drawn one pixel right and down from the box's origin.
        int textX = box.getX() + 1;
        int textY = box.getY() + 1;
        guiGraphics.drawString(this.font, hintText, textX, textY, HINT_COLOR, false);
    }

    private void renderDescriptionHint(GuiGraphics guiGraphics) {
        if (!this.descriptionValue.isEmpty()) {
            return;
        }

        guiGraphics.drawString(
                this.font,
                DESCRIPTION_HINT,
                this.leftPos + DETAILS_X + 1,
                this.topPos + DETAILS_Y + 1,
                HINT_COLOR,
                false
        );
    }

    /**
     * Draws the description in 28-character chunks, 8 px apart: 60 characters give lines of 28, 28
     * and 4.
     */
    private void renderDescriptionText(GuiGraphics guiGraphics) {
        int textX = this.leftPos + DETAILS_X + 1;
        int textY = this.topPos + DETAILS_Y + 1;
        // Sanitizing again here keeps the drawing within three lines whatever the stored text
        // holds.
        String normalized = sanitizeDescription(this.descriptionValue);

        int renderedLines = 0;
        for (int line = 0; line < DESCRIPTION_LINE_COUNT; line++) {
            int start = line * DESCRIPTION_LINE_LENGTH;
            if (start >= normalized.length()) {
                break;
            }

            int end = Math.min(start + DESCRIPTION_LINE_LENGTH, normalized.length());
            String chunk = normalized.substring(start, end);
            guiGraphics.drawString(this.font, chunk, textX, textY + line * DESCRIPTION_LINE_STEP, TEXT_COLOR, false);
            renderedLines++;
        }

        if (!this.descriptionFocused) {
            return;
        }

        // The caret blinks, shown during alternate half-second windows of wall-clock time.
        boolean caretVisible = ((System.currentTimeMillis() / 500L) % 2L) == 0L;
        if (!caretVisible) {
            return;
        }

        int length = normalized.length();
        int caretLine = Math.min(DESCRIPTION_LINE_COUNT - 1, length / DESCRIPTION_LINE_LENGTH);
        int caretColumn = Math.min(DESCRIPTION_LINE_LENGTH, length % DESCRIPTION_LINE_LENGTH);
        if (length == DESCRIPTION_MAX_CHARS) {
            caretLine = DESCRIPTION_LINE_COUNT - 1;
            caretColumn = DESCRIPTION_LINE_LENGTH;
        }

        int lineStart = caretLine * DESCRIPTION_LINE_LENGTH;
        int lineEnd = Math.min(lineStart + caretColumn, normalized.length());
        String linePrefix = lineEnd > lineStart ? normalized.substring(lineStart, lineEnd) : "";
        // Caret X is the pixel width of the text before it on its line, not a fixed per-character
        // step.
        int caretX = textX + this.font.width(linePrefix);
        int caretY = textY + caretLine * DESCRIPTION_LINE_STEP;
        guiGraphics.drawString(this.font, "|", caretX, caretY, TEXT_COLOR, false);
    }

    private void renderPaidToggleTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (this.paidToggleButton == null || !this.paidToggleButton.visible) {
            return;
        }

        if (this.paidToggleButton.isMouseOver(mouseX, mouseY)) {
            // The tooltip names the action a click will take, so it reads the opposite of the
            // current state.
            Component message = this.paid
                    ? Component.literal("Set as unpaid")
                    : Component.literal("Set as paid");
            guiGraphics.renderTooltip(this.font, message, mouseX, mouseY);
        }
    }

    private void renderPaidStamp(GuiGraphics guiGraphics) {
        // The stamp appears only while the paid toggle is on.
        if (!this.paid) {
            return;
        }

        guiGraphics.blit(
                PAID_STAMP_TEXTURE,
                this.leftPos + PAID_STAMP_X,
                this.topPos + PAID_STAMP_Y,
                0.0F,
                0.0F,
                PAID_STAMP_WIDTH,
                PAID_STAMP_HEIGHT,
                PAID_STAMP_WIDTH,
                PAID_STAMP_HEIGHT
        );
    }

    private void drawHalfSizeString(GuiGraphics guiGraphics, String text, int x, int y, int color) {
        if (text == null || text.isBlank()) {
            return;
        }

        // The pose is scaled by half and restored afterwards so later draws are unaffected;
        // coordinates are doubled so the text lands at the given unscaled position.
        guiGraphics.pose().pushPose();
        guiGraphics.pose().scale(0.5F, 0.5F, 1.0F);
        guiGraphics.drawString(this.font, text, x * 2, y * 2, color, false);
        guiGraphics.pose().popPose();
    }

    /**
     * No loaded level counts as time 0, so the preview reads day 1, dawn.
     */
    private String createdPreviewText() {
        long dayTime = 0L;
        if (this.minecraft != null && this.minecraft.level != null) {
            dayTime = this.minecraft.level.getDayTime();
        }

        // Days start at 1: a day time of 50,000 gives 50,000 / 24,000 + 1 = 3, and the leftover
        // 2,000 ticks give "dawn".
        long day = Math.max(1L, (dayTime / 24_000L) + 1L);
        String segment = describePeriodSegment(dayTime % 24_000L);
        return VoucherData.formatCreatedText(segment, day);
    }

    private static String describePeriodSegment(long dayTick) {
        // The double modulo maps negative values into 0..23,999: -1,000 becomes 23,000, which is
        // "night".
        long tick = ((dayTick % 24_000L) + 24_000L) % 24_000L;
        // Bands in ticks: below 3,000 dawn, below 9,000 morning, below 13,000 afternoon, below
        // 17,000 evening, else night.
        if (tick < 3_000L) {
            return "dawn";
        }
        if (tick < 9_000L) {
            return "morning";
        }
        if (tick < 13_000L) {
            return "afternoon";
        }
        if (tick < 17_000L) {
            return "evening";
        }
        return "night";
    }

    private void refreshConfirmButtonState() {
        // Null until initButtons has created the button.
        if (this.confirmButton != null) {
            this.confirmButton.active = isVoucherInputValid();
        }
    }

    private boolean isVoucherInputValid() {
        OptionalLong parsedAmount = currentAmountValue();
        // Valid means the amount parses to a positive value and the code has exactly three letters
        // after normalizing.
        return parsedAmount.isPresent()
                && parsedAmount.getAsLong() > 0L
                && normalizedCode().length() == 3;
    }

    private OptionalLong currentAmountValue() {
        if (this.amountInput == null) {
            return OptionalLong.empty();
        }

        return MoneyMath.parse(this.amountInput.getValue().trim());
    }

    private String normalizedCode() {
        if (this.codeInput == null) {
            return "";
        }

        // After EconomySavedData.normalizeCode, anything outside A-Z is stripped again, so only
        // letters count toward the length.
        return EconomySavedData.normalizeCode(this.codeInput.getValue()).replaceAll("[^A-Z]", "");
    }

    private static String sanitize(String value, int maxLength) {
        // Trims first, then removes control characters, then cuts to maxLength: "  Bob\t " becomes
        // "Bob".
        String text = value == null ? "" : value.trim().replaceAll("\\p{Cntrl}", "");
        if (text.length() <= maxLength) {
            return text;
        }

        return text.substring(0, Math.max(0, maxLength));
    }

    private static boolean isAllowedDescriptionChar(char codePoint) {
        // Accepts only characters from space upward, excluding DEL (127).
        return codePoint >= 32 && codePoint != 127;
    }

    private static String sanitizeDescription(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }

        // Newlines become spaces before the control-character pass, so pasted lines stay separated
        // by a space instead of being joined.
        String normalized = value
                .replace('\n', ' ')
                .replace('\r', ' ')
                .replaceAll("\\p{Cntrl}", "");

        if (normalized.length() <= DESCRIPTION_MAX_CHARS) {
            return normalized;
        }

        return normalized.substring(0, DESCRIPTION_MAX_CHARS);
    }

    /**
     * Appends cleaned text at the end; when select-all is set, non-empty input replaces the whole
     * description.
     */
    private void appendDescription(String rawText) {
        if (rawText == null || rawText.isEmpty()) {
            return;
        }

        String cleaned = sanitizeDescription(rawText);
        // Input that cleans to nothing leaves the select-all flag unchanged.
        if (cleaned.isEmpty()) {
            return;
        }

        if (this.descriptionAllSelected) {
            this.descriptionValue = "";
            this.descriptionAllSelected = false;
        }

        // Only the room left under 84 is filled: with 80 characters stored, pasting 10 appends the
        // first 4.
        int remaining = DESCRIPTION_MAX_CHARS - this.descriptionValue.length();
        if (remaining <= 0) {
            return;
        }

        String addition = cleaned.length() > remaining
                ? cleaned.substring(0, remaining)
                : cleaned;
        this.descriptionValue = this.descriptionValue + addition;
    }

    private void adjustAmountInputBounds() {
        if (this.amountInput == null) {
            return;
        }

        String value = this.amountInput.getValue();
        // An empty field is sized to fit the "0.00" hint so the hint fits.
        String measure = value == null || value.isEmpty() ? AMOUNT_HINT : value;
        // Width is the text width plus 6, clamped to 24..72; text 30 px wide gives 36.
        int targetWidth = Math.max(AMOUNT_MIN_WIDTH, Math.min(AMOUNT_MAX_WIDTH, this.font.width(measure) + 6));

        // Keep the amount field right-aligned while its width follows the text
        this.amountInput.setX(this.leftPos + AMOUNT_INPUT_RIGHT_X - targetWidth);
        // With that 36 px width the box starts at leftPos + 81 and still ends at 117.
        this.amountInput.setWidth(targetWidth);
    }

    private boolean isWithinDescriptionArea(double mouseX, double mouseY) {
        int x = this.leftPos + DETAILS_X;
        int y = this.topPos + DETAILS_Y;
        // The clickable area is 9 * 3 - 1 = 26 px tall and 172 px wide from (10, 48), with its
        // right and bottom edges excluded.
        int height = FIELD_HEIGHT * 3 - 1;
        return mouseX >= x && mouseX < x + DETAILS_WIDTH && mouseY >= y && mouseY < y + height;
    }

    /**
     * Textured button that runs the given action on click and dims its label while inactive.
     */
    private final class VoucherButton extends Button {

        private VoucherButton(int x, int y, Component label, Runnable action) {
            super(x, y, BUTTON_WIDTH, BUTTON_HEIGHT, label, button -> action.run(), DEFAULT_NARRATION);
        }

        @Override
        protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            guiGraphics.blit(
                    BUTTON_TEXTURE,
                    getX(),
                    getY(),
                    0.0F,
                    0.0F,
                    this.width,
                    this.height,
                    this.width,
                    this.height
            );

            // The label is centred: the button width minus the text width, halved, gives X, and
            // (19 - 8) / 2 = 5 gives Y.
            int color = active ? LABEL_COLOR : 0xFF7A6B60;
            int textX = getX() + (this.width - VoucherBookScreen.this.font.width(getMessage())) / 2;
            int textY = getY() + (this.height - 8) / 2;
            guiGraphics.drawString(VoucherBookScreen.this.font, getMessage(), textX, textY, color, false);
        }
    }

    /**
     * Square button whose click flips the screen's paid flag and whose icon shows the current
     * state.
     */
    private final class PaidToggleButton extends Button {

        private PaidToggleButton(int x, int y) {
            super(
                    x,
                    y,
                    PAID_TOGGLE_SIZE,
                    PAID_TOGGLE_SIZE,
                    Component.empty(),
                    button -> VoucherBookScreen.this.paid = !VoucherBookScreen.this.paid,
                    DEFAULT_NARRATION
            );
        }

        @Override
        protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            ResourceLocation icon = VoucherBookScreen.this.paid ? PAID_ON_TEXTURE : PAID_OFF_TEXTURE;
            guiGraphics.blit(icon, getX(), getY(), 0.0F, 0.0F, PAID_TOGGLE_SIZE, PAID_TOGGLE_SIZE, PAID_TOGGLE_SIZE, PAID_TOGGLE_SIZE);
        }
    }
}
