/*
 * Client screen for a cash register or safe block: a manager picks a panel from a main menu, while
 * a non-manager facing a locked block with an open payment request is sent straight to the payment
 * panel. Every panel reads live state from the block entity at the menu's position and from the
 * per-position reserve entries in ClientCashRegisterState, and no panel keeps its own copy of
 * stock. User actions queue per-denomination deltas in pendingToRegister or send request payloads
 * to the server, then set an awaiting flag that greys out buttons until a sync callback clears it.
 * refreshButtons is the single place that derives widget visibility, activity, labels and
 * positions from this state, and it runs after each change and on every tick.
 */
package net.gartatro.seigniorage.client.screen;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;
import net.gartatro.seigniorage.block.ModBlocks;
import net.gartatro.seigniorage.block.entity.CashRegisterBlockEntity;
import net.gartatro.seigniorage.client.ClientCashRegisterState;
import net.gartatro.seigniorage.economy.MoneyMath;
import net.gartatro.seigniorage.menu.CashRegisterMenu;
import net.gartatro.seigniorage.money.MoneyItemData;
import net.gartatro.seigniorage.money.WalletContents;
import net.gartatro.seigniorage.network.AcceptCashRegisterPaymentOfferPayload;
import net.gartatro.seigniorage.network.ClearCashRegisterPaymentPayload;
import net.gartatro.seigniorage.network.ConfirmCashRegisterMovesPayload;
import net.gartatro.seigniorage.network.ExecuteCashRegisterPaymentPayload;
import net.gartatro.seigniorage.network.MarkCashRegisterPaymentPaidPayload;
import net.gartatro.seigniorage.network.MoveCashRegisterAllPayload;
import net.gartatro.seigniorage.network.RequestCashRegisterPaymentOptionsPayload;
import net.gartatro.seigniorage.network.RequestCashRegisterWithdrawOptionsPayload;
import net.gartatro.seigniorage.network.SubmitCashRegisterPaymentOfferPayload;
import net.gartatro.seigniorage.network.SyncCashRegisterPaymentOptionsPayload;
import net.gartatro.seigniorage.network.SyncCashRegisterReservePayload;
import net.gartatro.seigniorage.network.SyncCashRegisterWithdrawOptionsPayload;
import net.gartatro.seigniorage.network.ToggleCashRegisterLockPayload;
import net.gartatro.seigniorage.registry.ModDataComponents;

/**
 * Pairs each look (cash register and safe) with its own textures and colours; usesSafeTheme picks
 * between them on every draw from the current block state.
 */
public final class CashRegisterScreen extends AbstractContainerScreen<CashRegisterMenu> {
    private static final ResourceLocation CASH_REGISTER_SCREEN_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "seigniorage",
            "textures/gui/cash_register/screen.png"
    );
    private static final ResourceLocation SAFE_SCREEN_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "seigniorage",
            "textures/gui/safe/screen.png"
    );
    private static final ResourceLocation CASH_REGISTER_FLAP_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "seigniorage",
            "textures/gui/cash_register/flap.png"
    );
    private static final ResourceLocation SAFE_FLAP_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "seigniorage",
            "textures/gui/safe/flap.png"
    );
    private static final ResourceLocation LOCKED_ICON = ResourceLocation.fromNamespaceAndPath(
            "seigniorage",
            "textures/gui/common/icon/locked_lock.png"
    );
    private static final ResourceLocation UNLOCKED_ICON = ResourceLocation.fromNamespaceAndPath(
            "seigniorage",
            "textures/gui/common/icon/unlocked_lock.png"
    );
    private static final ResourceLocation CASH_REGISTER_MOVE_PANEL_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "seigniorage",
            "textures/gui/cash_register/move_panel.png"
    );
    private static final ResourceLocation SAFE_MOVE_PANEL_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "seigniorage",
            "textures/gui/safe/move_panel.png"
    );
    private static final ResourceLocation CASH_REGISTER_MONEY_ROW_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "seigniorage",
            "textures/gui/cash_register/money_row.png"
    );
    private static final ResourceLocation SAFE_MONEY_ROW_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "seigniorage",
            "textures/gui/safe/money_row.png"
    );
    private static final ResourceLocation CASH_REGISTER_MOVE_BUTTON_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "seigniorage",
            "textures/gui/cash_register/move_button.png"
    );
    private static final ResourceLocation SAFE_MOVE_BUTTON_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "seigniorage",
            "textures/gui/safe/move_button.png"
    );
    private static final ResourceLocation CASH_REGISTER_MOVE_LEFT_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "seigniorage",
            "textures/gui/cash_register/move_direction_left.png"
    );
    private static final ResourceLocation SAFE_MOVE_LEFT_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "seigniorage",
            "textures/gui/safe/move_direction_left.png"
    );
    private static final ResourceLocation CASH_REGISTER_MOVE_RIGHT_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "seigniorage",
            "textures/gui/cash_register/move_direction_right.png"
    );
    private static final ResourceLocation SAFE_MOVE_RIGHT_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "seigniorage",
            "textures/gui/safe/move_direction_right.png"
    );
    private static final ResourceLocation CASH_REGISTER_SCROLLBAR_TRACK_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "seigniorage",
            "textures/gui/cash_register/scrollbar_track.png"
    );
    private static final ResourceLocation SAFE_SCROLLBAR_TRACK_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "seigniorage",
            "textures/gui/safe/scrollbar_track.png"
    );
    private static final ResourceLocation CASH_REGISTER_SCROLLBAR_THUMB_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "seigniorage",
            "textures/gui/cash_register/scrollbar_thumb.png"
    );
    private static final ResourceLocation SAFE_SCROLLBAR_THUMB_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "seigniorage",
            "textures/gui/safe/scrollbar_thumb.png"
    );
    private static final ResourceLocation CASH_REGISTER_WITHDRAW_INPUT_LEFT_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "seigniorage",
            "textures/gui/cash_register/input/input_left.png"
    );
    private static final ResourceLocation SAFE_WITHDRAW_INPUT_LEFT_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "seigniorage",
            "textures/gui/safe/input/input_left.png"
    );
    private static final ResourceLocation CASH_REGISTER_WITHDRAW_INPUT_MIDDLE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "seigniorage",
            "textures/gui/cash_register/input/input_middle.png"
    );
    private static final ResourceLocation SAFE_WITHDRAW_INPUT_MIDDLE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "seigniorage",
            "textures/gui/safe/input/input_middle.png"
    );
    private static final ResourceLocation CASH_REGISTER_WITHDRAW_INPUT_RIGHT_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "seigniorage",
            "textures/gui/cash_register/input/input_right.png"
    );
    private static final ResourceLocation SAFE_WITHDRAW_INPUT_RIGHT_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "seigniorage",
            "textures/gui/safe/input/input_right.png"
    );
    private static final ResourceLocation CASH_REGISTER_GENERIC_BUTTON_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "seigniorage",
            "textures/gui/cash_register/generic_button.png"
    );
    private static final ResourceLocation SAFE_GENERIC_BUTTON_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "seigniorage",
            "textures/gui/safe/generic_button.png"
    );
    private static final ResourceLocation CASH_REGISTER_LONG_GENERIC_BUTTON_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "seigniorage",
            "textures/gui/cash_register/long_generic_button.png"
    );

    /**
     * Layout sizes and offsets in GUI pixels, relative to the screen's top-left corner (leftPos,
     * topPos) unless a method adds those itself.
     */
    private static final int SCREEN_WIDTH = 196;
    private static final int SCREEN_HEIGHT = 192;
    private static final int FLAP_WIDTH = 18;
    private static final int FLAP_HEIGHT = 20;
    private static final int FLAP_Y = 14;
    private static final int MAIN_MENU_BUTTON_WIDTH = 56;
    private static final int MAIN_MENU_BUTTON_HEIGHT = 18;
    private static final int MAIN_MENU_BUTTON_GAP = 6;
    private static final int MAIN_MENU_TITLE_Y = 28;
    private static final int MAIN_MENU_SUBTITLE_Y = 40;
    private static final int PAYMENT_MAIN_BUTTON_X = 10;
    private static final int PAYMENT_MAIN_BUTTON_Y = 164;
    private static final int PAYMENT_MAIN_BUTTON_WIDTH = 56;
    private static final int PAYMENT_MAIN_BUTTON_HEIGHT = 18;
    private static final int PAYMENT_QUIT_BUTTON_WIDTH = 104;
    private static final int PAYMENT_QUIT_BUTTON_HEIGHT = 20;
    private static final int PAYMENT_QUIT_BUTTON_Y = 150;
    private static final int PAYMENT_VALIDATE_BUTTON_WIDTH = 78;
    private static final int PAYMENT_VALIDATE_BUTTON_HEIGHT = 18;
    private static final int PAYMENT_VALIDATE_BUTTON_Y = 84;
    private static final int PAYMENT_OPTION_WIDTH = 78;
    private static final int PAYMENT_OPTION_HEIGHT = 18;
    private static final int PAYMENT_OPTION_Y = 108;
    private static final int PAYMENT_MANUAL_BUTTON_WIDTH = 140;
    private static final int PAYMENT_MANUAL_BUTTON_HEIGHT = 20;
    private static final int PAYMENT_MANUAL_BUTTON_Y = 102;
    private static final int PAYMENT_ACTION_BUTTON_WIDTH = 88;
    private static final int PAYMENT_ACTION_BUTTON_HEIGHT = 20;
    private static final int PAYMENT_ACTION_BUTTON_Y = 132;
    private static final int PAYMENT_ACCEPT_BUTTON_WIDTH = 88;
    private static final int PAYMENT_ACCEPT_BUTTON_HEIGHT = 20;
    private static final int PAYMENT_ACCEPT_BUTTON_Y = 126;
    private static final int WITHDRAW_AMOUNT_X = 10;
    private static final int WITHDRAW_AMOUNT_Y = 44;
    private static final int WITHDRAW_AMOUNT_WIDTH = 72;
    private static final int WITHDRAW_FIELD_HEIGHT = 18;
    private static final int WITHDRAW_CODE_X = 86;
    private static final int WITHDRAW_CODE_WIDTH = 40;
    private static final int WITHDRAW_VALIDATE_X = 130;
    private static final int WITHDRAW_VALIDATE_WIDTH = 56;
    private static final int WITHDRAW_OPTIONS_Y = 84;
    private static final int WITHDRAW_OPTION_WIDTH = 82;
    private static final int WITHDRAW_OPTION_HEIGHT = 20;
    private static final int WITHDRAW_OPTION_GAP = 8;
    private static final int WITHDRAW_CONFIRM_WIDTH = 90;
    private static final int WITHDRAW_CONFIRM_HEIGHT = 20;
    private static final int WITHDRAW_CONFIRM_Y = 118;
    private static final int WITHDRAW_INPUT_LEFT_WIDTH = 6;
    private static final int WITHDRAW_INPUT_MIDDLE_WIDTH = 1;
    private static final int WITHDRAW_INPUT_RIGHT_WIDTH = 6;
    private static final int WITHDRAW_INPUT_TEXT_INSET_X = 6;
    private static final int WITHDRAW_INPUT_TEXT_INSET_Y = 5;
    private static final int CASH_REGISTER_WITHDRAW_INPUT_TEXT_COLOR = 0xFFEEE2D0;
    private static final int SAFE_WITHDRAW_INPUT_TEXT_COLOR = 0xFF8A8A8A;

    private static final int PANEL_X = 12;
    private static final int PANEL_Y = 34;
    private static final int PANEL_WIDTH = 172;
    private static final int PANEL_HEIGHT = 118;
    private static final int ROW_X = 14;
    private static final int ROW_Y = 34;
    private static final int ROW_WIDTH = 164;
    private static final int ROW_HEIGHT = 18;
    private static final int ROW_GAP = 2;
    /**
     * Vertical distance from one list row to the next: 18 + 2 = 20 px, so six rows span 120 px
     * starting at y 34.
     */
    private static final int ROW_STEP = ROW_HEIGHT + ROW_GAP;
    /**
     * Number of list rows drawn at once in the move and summary panels; the scroll offset ranges
     * from 0 to the row count minus this value.
     */
    private static final int VISIBLE_ROWS = 6;

    /**
     * Summary currency names longer than this many characters are cut and end with "...", and a
     * hover tooltip then shows the full name.
     */
    private static final int SUMMARY_NAME_MAX_CHARS = 10;
    private static final int PLAYER_TEXT_X = 24;
    private static final int LEFT_ARROW_X = 69;
    private static final int RIGHT_ARROW_X = 107;
    private static final int ITEM_RENDER_X = 86;
    private static final int RESERVE_TEXT_X = 166;
    private static final int ROW_CONTENT_Y_OFFSET = 5;
    private static final int ARROW_Y_OFFSET = 3;
    private static final int ARROW_SIZE = 12;

    private static final int CONFIRM_BUTTON_X = 126;
    private static final int CONFIRM_BUTTON_Y = 162;
    private static final int CONFIRM_BUTTON_WIDTH = 44;
    private static final int CONFIRM_BUTTON_HEIGHT = 20;

    private static final int GENERIC_BUTTON_WIDTH = 44;
    private static final int GENERIC_BUTTON_HEIGHT = 18;

    private static final int SCROLLBAR_X = 180;
    private static final int SCROLLBAR_Y = 34;
    private static final int SCROLLBAR_WIDTH = 6;
    private static final int SCROLLBAR_HEIGHT = 118;
    private static final int THUMB_HEIGHT = 12;

    private static final int CASH_REGISTER_LOCKED_TEXT_COLOR = 0xFF5F4A3A;
    private static final int CASH_REGISTER_MAIN_TEXT_COLOR = 0xFF6A4E35;
    private static final int CASH_REGISTER_SECONDARY_TEXT_COLOR = 0xFF8A6A4B;
    private static final int CASH_REGISTER_PENDING_TEXT_COLOR = 0xFF9A7A4E;
    private static final int SAFE_LOCKED_TEXT_COLOR = 0xFF4A4A4A;
    private static final int SAFE_MAIN_TEXT_COLOR = 0xFF5A5A5A;
    private static final int SAFE_SECONDARY_TEXT_COLOR = 0xFF6A6A6A;
    private static final int SAFE_PENDING_TEXT_COLOR = 0xFF7A7A7A;
    private static final int BRASS_TEXT_COLOR = 0xFFE0B869;
    private static final int SAFE_ACTIVE_TEXT_COLOR = 0xFF9A9A9A;
    private static final int SAFE_INACTIVE_TEXT_COLOR = 0xFF6A6A6A;
    /**
     * reversed() applies to the whole chain built so far, so rows sort by currency code
     * descending, then by unit value descending, then by name ascending. For example, all rows
     * with code "ZZZ" come before those with "AAA", and within one code a value of 100 comes
     * before 5.
     */
    private static final Comparator<RowEntry> ENTRY_ORDER = Comparator.comparing(RowEntry::currencyCode)
            .thenComparingLong(RowEntry::unitValue)
            .reversed()
            .thenComparing(RowEntry::name);

    /**
     * Null whenever the player cannot manage the block; containerTick compares this to
     * shouldShowLockButton and rebuilds all widgets when the two disagree.
     */
    private LockFlapButton lockButton;
    private GenericTextButton depositTabButton;
    private GenericTextButton moveTabButton;
    private GenericTextButton withdrawTabButton;
    private GenericTextButton summaryTabButton;
    private GenericTextButton paymentTabButton;
    private GenericTextButton quitPaymentButton;
    private GenericTextButton validatePaymentButton;
    private GenericTextButton lowerPaymentButton;
    private GenericTextButton upperPaymentButton;
    private GenericTextButton paymentActionButton;
    private GenericTextButton acceptPaymentOfferButton;
    private GenericTextButton manualMarkPaymentButton;
    private ConfirmButton confirmButton;
    private GenericTextButton getAllButton;
    private GenericTextButton giveAllButton;
    private EditBox withdrawAmountInput;
    private EditBox withdrawCodeInput;
    private GenericTextButton validateWithdrawButton;
    private GenericTextButton lowerWithdrawButton;
    private GenericTextButton upperWithdrawButton;
    private GenericTextButton confirmWithdrawButton;
    /**
     * One left and one right arrow per visible row slot (not per entry); the row slot is mapped to
     * an entry through rowScrollOffset at click time.
     */
    private final List<RowArrowButton> leftArrowButtons = new ArrayList<>();
    private final List<RowArrowButton> rightArrowButtons = new ArrayList<>();
    /**
     * Pending transfer per denomination id. A positive value moves that many items from the player
     * into the reserve, a negative one moves them out. changeRowDelta removes entries that reach
     * zero, so an empty map means nothing to confirm.
     */
    private final Map<UUID, Integer> pendingToRegister = new LinkedHashMap<>();

    /**
     * Set after a move, payment or clear request is sent; blocks further actions until
     * onServerReserveSync resets it.
     */
    private boolean awaitingSync;
    /**
     * True from a withdraw or deposit Validate click until the options sync arrives, a reserve
     * sync arrives, or the 3 second timeout in containerTick fires.
     */
    private boolean awaitingWithdrawValidation;
    /**
     * Wall-clock time of the last Validate click; 0 means no timeout is running.
     */
    private long withdrawValidationStartedAtMs;
    /**
     * Only one panel is shown at a time; MAIN_MENU is where a manager chooses the others, and
     * PAYMENT is also opened automatically for a paying player.
     */
    private enum MainPanel {
        MAIN_MENU,
        MOVE,
        DEPOSIT,
        WITHDRAW,
        SUMMARY,
        PAYMENT
    }

    /**
     * Index of the first list entry drawn in the move or summary panel; kept within range by
     * clampScroll.
     */
    private int rowScrollOffset;
    private boolean draggingScrollbar;
    /**
     * Distance from the thumb top to the grab point, so dragging keeps the thumb under the same
     * spot of the cursor.
     */
    private int scrollbarDragOffsetY;

    private WithdrawPreview lowerWithdrawPreview;
    private WithdrawPreview upperWithdrawPreview;
    /**
     * Which withdraw option the Withdraw button will apply; null when neither preview exists.
     */
    private WithdrawChoice selectedWithdrawChoice;
    private String withdrawStatusMessage = "";
    private String withdrawResultCurrencyCode = "";
    private long withdrawTargetValue;
    private PaymentPreview lowerPaymentPreview;
    private PaymentPreview upperPaymentPreview;
    private PaymentChoice selectedPaymentChoice;
    /**
     * Set from the payment options sync; when true, the lower preview is the exact amount and the
     * choice becomes EXACT.
     */
    private boolean paymentExactMatch;
    private boolean awaitingPaymentValidation;
    private String paymentStatusMessage = "";
    private String paymentResultCurrencyCode = "";
    private long paymentTargetValue;
    private MainPanel activePanel = MainPanel.MAIN_MENU;

    /**
     * The default title and inventory label positions are parked at Integer.MAX_VALUE, far off
     * screen; renderLabels is overridden and draws its own text instead.
     */
    public CashRegisterScreen(final CashRegisterMenu menu, final Inventory playerInventory, final Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = SCREEN_WIDTH;
        this.imageHeight = SCREEN_HEIGHT;
        this.inventoryLabelX = Integer.MAX_VALUE;
        this.inventoryLabelY = Integer.MAX_VALUE;
        this.titleLabelX = Integer.MAX_VALUE;
        this.titleLabelY = Integer.MAX_VALUE;
    }

    @Override
    protected void init() {
        // init also runs again when containerTick forces a rebuild, so existing widgets and the
        // arrow lists are cleared first to avoid duplicates.
        super.init();
        this.clearWidgets();
        this.leftArrowButtons.clear();
        this.rightArrowButtons.clear();
        this.initLockButton();
        this.initMainMenuButtons();
        this.initMoveButtons();
        this.initWithdrawWidgets();
        this.initPaymentWidgets();
        // A non-manager who reaches a locked block with an open payment request lands on the
        // payment panel; everyone else keeps the current panel.
        final CashRegisterBlockEntity blockEntity = this.blockEntity();
        if (blockEntity != null && this.isPayerView(blockEntity)) {
            this.activePanel = MainPanel.PAYMENT;
        }
        // Hides and disables every widget that does not belong to the active panel and role before
        // the first frame.
        this.refreshButtons();
    }

    /**
     * Only managers get the lock flap. It sits just past the right edge of the background (x =
     * leftPos + imageWidth) and sends a toggle request for this block's position; the icon updates
     * once the block entity's lock state changes.
     */
    private void initLockButton() {
        final CashRegisterBlockEntity blockEntity = this.blockEntity();
        if (blockEntity == null || !this.canManage(blockEntity)) {
            this.lockButton = null;
            return;
        }
        this.lockButton = this.addRenderableWidget(new LockFlapButton(
                this.leftPos + this.imageWidth,
                this.topPos + FLAP_Y,
                button -> PacketDistributor.sendToServer(new ToggleCashRegisterLockPayload(this.menu.blockPos()))
        ));
    }

    /**
     * Builds the per-row arrows and the bottom button row of the move panel. The three bottom
     * buttons span 44 + 44 + 44 + 2 × 6 = 144 px, centred in the 196 px screen, so they start 26
     * px in: Get All at 26, Confirm at 76, Give All at 126.
     */
    private void initMoveButtons() {
        for (int row = 0; row < VISIBLE_ROWS; row++) {
            final int y = this.topPos + ROW_Y + row * ROW_STEP + ARROW_Y_OFFSET;
            // The left arrow pulls items from the register toward the player (playerToRegister
            // false); the right one pushes from the player into the register.
            final RowArrowButton left = this.addRenderableWidget(new RowArrowButton(this.leftPos + LEFT_ARROW_X, y, row, false));
            final RowArrowButton right = this.addRenderableWidget(new RowArrowButton(this.leftPos + RIGHT_ARROW_X, y, row, true));
            this.leftArrowButtons.add(left);
            this.rightArrowButtons.add(right);
        }

        final int buttonsTotalWidth = GENERIC_BUTTON_WIDTH * 2 + CONFIRM_BUTTON_WIDTH + MAIN_MENU_BUTTON_GAP * 2;
        final int startX = this.leftPos + (SCREEN_WIDTH - buttonsTotalWidth) / 2;
        final int buttonY = this.topPos + CONFIRM_BUTTON_Y;

        this.getAllButton = this.addRenderableWidget(new GenericTextButton(
                startX,
                buttonY,
                Component.literal("Get All"),
                () -> this.selectAll(MoveCashRegisterAllPayload.Direction.REGISTER_TO_PLAYER)
        ));

        this.confirmButton = this.addRenderableWidget(new ConfirmButton(
                startX + GENERIC_BUTTON_WIDTH + MAIN_MENU_BUTTON_GAP,
                buttonY
        ));

        this.giveAllButton = this.addRenderableWidget(new GenericTextButton(
                startX + GENERIC_BUTTON_WIDTH + CONFIRM_BUTTON_WIDTH + MAIN_MENU_BUTTON_GAP * 2,
                buttonY,
                Component.literal("Give All"),
                () -> this.selectAll(MoveCashRegisterAllPayload.Direction.PLAYER_TO_REGISTER)
        ));
    }

    /**
     * Stacks the four manager tabs in one centred column. The column is 4 × 18 + 3 × 6 = 90 px
     * tall, so it starts at (192 − 90) / 2 + 6 = 57 px down, at x = (196 − 56) / 2 = 70. The
     * Payment tab sits apart at the bottom left and is shown only while a payment request exists.
     */
    private void initMainMenuButtons() {
        final int totalHeight = MAIN_MENU_BUTTON_HEIGHT * 4 + MAIN_MENU_BUTTON_GAP * 3;
        final int x = this.leftPos + (SCREEN_WIDTH - MAIN_MENU_BUTTON_WIDTH) / 2;
        final int startY = this.topPos + (SCREEN_HEIGHT - totalHeight) / 2 + 6;

        this.depositTabButton = this.addRenderableWidget(new GenericTextButton(
                x,
                startY,
                MAIN_MENU_BUTTON_WIDTH,
                MAIN_MENU_BUTTON_HEIGHT,
                Component.literal("Deposit"),
                () -> this.selectPanel(MainPanel.DEPOSIT)
        ));

        this.moveTabButton = this.addRenderableWidget(new GenericTextButton(
                x,
                startY + MAIN_MENU_BUTTON_HEIGHT + MAIN_MENU_BUTTON_GAP,
                MAIN_MENU_BUTTON_WIDTH,
                MAIN_MENU_BUTTON_HEIGHT,
                Component.literal("Move"),
                () -> this.selectPanel(MainPanel.MOVE)
        ));

        this.withdrawTabButton = this.addRenderableWidget(new GenericTextButton(
                x,
                startY + (MAIN_MENU_BUTTON_HEIGHT + MAIN_MENU_BUTTON_GAP) * 2,
                MAIN_MENU_BUTTON_WIDTH,
                MAIN_MENU_BUTTON_HEIGHT,
                Component.literal("Withdraw"),
                () -> this.selectPanel(MainPanel.WITHDRAW)
        ));

        this.summaryTabButton = this.addRenderableWidget(new GenericTextButton(
                x,
                startY + (MAIN_MENU_BUTTON_HEIGHT + MAIN_MENU_BUTTON_GAP) * 3,
                MAIN_MENU_BUTTON_WIDTH,
                MAIN_MENU_BUTTON_HEIGHT,
                Component.literal("Summary"),
                () -> this.selectPanel(MainPanel.SUMMARY)
        ));

        this.paymentTabButton = this.addRenderableWidget(new GenericTextButton(
                this.leftPos + PAYMENT_MAIN_BUTTON_X,
                this.topPos + PAYMENT_MAIN_BUTTON_Y,
                PAYMENT_MAIN_BUTTON_WIDTH,
                PAYMENT_MAIN_BUTTON_HEIGHT,
                Component.literal("Payment"),
                () -> this.selectPanel(MainPanel.PAYMENT)
        ));
    }

    /**
     * Deposit and withdraw share these widgets. The text boxes are borderless and sit 6 px right
     * and 5 px down inside frames drawn by renderWithdrawInputFrame, so their width is the frame
     * width minus 12: 60 px for the amount and 28 px for the code.
     */
    private void initWithdrawWidgets() {
        this.withdrawAmountInput = this.addRenderableWidget(new EditBox(
                this.font,
                this.leftPos + WITHDRAW_AMOUNT_X + WITHDRAW_INPUT_TEXT_INSET_X,
                this.topPos + WITHDRAW_AMOUNT_Y + WITHDRAW_INPUT_TEXT_INSET_Y,
                WITHDRAW_AMOUNT_WIDTH - WITHDRAW_INPUT_TEXT_INSET_X * 2,
                8,
                Component.literal("Amount")
        ));
        this.withdrawAmountInput.setMaxLength(32);
        this.withdrawAmountInput.setBordered(false);
        // The same colour is used whether or not the box is editable, so locking the fields during
        // validation does not change how the text looks.
        final int withdrawInputTextColor = this.withdrawInputTextColor();
        this.withdrawAmountInput.setTextColor(withdrawInputTextColor);
        this.withdrawAmountInput.setTextColorUneditable(withdrawInputTextColor);

        this.withdrawCodeInput = this.addRenderableWidget(new EditBox(
                this.font,
                this.leftPos + WITHDRAW_CODE_X + WITHDRAW_INPUT_TEXT_INSET_X,
                this.topPos + WITHDRAW_AMOUNT_Y + WITHDRAW_INPUT_TEXT_INSET_Y,
                WITHDRAW_CODE_WIDTH - WITHDRAW_INPUT_TEXT_INSET_X * 2,
                8,
                Component.literal("Code")
        ));
        // Currency codes are at most three characters, and the responder below upper-cases
        // whatever is typed.
        this.withdrawCodeInput.setMaxLength(3);
        this.withdrawCodeInput.setBordered(false);
        this.withdrawCodeInput.setTextColor(withdrawInputTextColor);
        this.withdrawCodeInput.setTextColorUneditable(withdrawInputTextColor);
        this.withdrawCodeInput.setResponder(this::onWithdrawCodeInputChanged);
        // Called once here because the responder only runs on later edits.
        this.updateWithdrawCodeSuggestion();

        this.validateWithdrawButton = this.addRenderableWidget(new GenericTextButton(
                this.leftPos + WITHDRAW_VALIDATE_X,
                this.topPos + WITHDRAW_AMOUNT_Y,
                WITHDRAW_VALIDATE_WIDTH,
                MAIN_MENU_BUTTON_HEIGHT,
                Component.literal("Validate"),
                this::requestWithdrawOptions
        ));

        // Default positions for the two option buttons (12 px and 102 px from the left);
        // refreshButtons moves a single option to the centre.
        final int optionsLeftX = this.leftPos + PANEL_X;
        final int optionsRightX = optionsLeftX + WITHDRAW_OPTION_WIDTH + WITHDRAW_OPTION_GAP;
        this.lowerWithdrawButton = this.addRenderableWidget(new GenericTextButton(
                optionsLeftX,
                this.topPos + WITHDRAW_OPTIONS_Y,
                WITHDRAW_OPTION_WIDTH,
                WITHDRAW_OPTION_HEIGHT,
                Component.literal("Lower"),
                () -> this.selectWithdrawChoice(WithdrawChoice.LOWER)
        ));
        this.upperWithdrawButton = this.addRenderableWidget(new GenericTextButton(
                optionsRightX,
                this.topPos + WITHDRAW_OPTIONS_Y,
                WITHDRAW_OPTION_WIDTH,
                WITHDRAW_OPTION_HEIGHT,
                Component.literal("Upper"),
                () -> this.selectWithdrawChoice(WithdrawChoice.UPPER)
        ));
        this.confirmWithdrawButton = this.addRenderableWidget(new GenericTextButton(
                this.leftPos + (SCREEN_WIDTH - WITHDRAW_CONFIRM_WIDTH) / 2,
                this.topPos + WITHDRAW_CONFIRM_Y,
                WITHDRAW_CONFIRM_WIDTH,
                WITHDRAW_CONFIRM_HEIGHT,
                Component.literal("Withdraw"),
                this::confirmSelectedWithdraw
        ));
    }

    /**
     * Builds the payment widgets for both roles. The manual-mark, quit and accept buttons are
     * shown only to managers, and the validate, option and action buttons only to the payer. Since
     * isPayerView excludes managers, the overlapping accept (y 126) and action (y 132) buttons are
     * never visible together.
     */
    private void initPaymentWidgets() {
        this.manualMarkPaymentButton = this.addRenderableWidget(new GenericTextButton(
                this.leftPos + (SCREEN_WIDTH - PAYMENT_MANUAL_BUTTON_WIDTH) / 2,
                this.topPos + PAYMENT_MANUAL_BUTTON_Y,
                PAYMENT_MANUAL_BUTTON_WIDTH,
                PAYMENT_MANUAL_BUTTON_HEIGHT,
                Component.literal("Manually mark as Payed"),
                this::requestManualMarkPaymentPaid,
                true
        ));

        this.quitPaymentButton = this.addRenderableWidget(new GenericTextButton(
                this.leftPos + (SCREEN_WIDTH - PAYMENT_QUIT_BUTTON_WIDTH) / 2,
                this.topPos + PAYMENT_QUIT_BUTTON_Y,
                PAYMENT_QUIT_BUTTON_WIDTH,
                PAYMENT_QUIT_BUTTON_HEIGHT,
                Component.literal("Quit Payment Mode"),
                this::requestClearPayment,
                true
        ));

        this.validatePaymentButton = this.addRenderableWidget(new GenericTextButton(
                this.leftPos + (SCREEN_WIDTH - PAYMENT_VALIDATE_BUTTON_WIDTH) / 2,
                this.topPos + PAYMENT_VALIDATE_BUTTON_Y,
                PAYMENT_VALIDATE_BUTTON_WIDTH,
                PAYMENT_VALIDATE_BUTTON_HEIGHT,
                Component.literal("Validate"),
                this::requestPaymentOptions
        ));

        // Payment options start 16 px in, with the second one 16 + 78 + 8 = 102 px in, reusing the
        // withdraw gap.
        final int paymentOptionsLeftX = this.leftPos + 16;
        this.lowerPaymentButton = this.addRenderableWidget(new GenericTextButton(
                paymentOptionsLeftX,
                this.topPos + PAYMENT_OPTION_Y,
                PAYMENT_OPTION_WIDTH,
                PAYMENT_OPTION_HEIGHT,
                Component.literal("Lower"),
                () -> this.selectPaymentChoice(PaymentChoice.LOWER)
        ));
        this.upperPaymentButton = this.addRenderableWidget(new GenericTextButton(
                paymentOptionsLeftX + PAYMENT_OPTION_WIDTH + WITHDRAW_OPTION_GAP,
                this.topPos + PAYMENT_OPTION_Y,
                PAYMENT_OPTION_WIDTH,
                PAYMENT_OPTION_HEIGHT,
                Component.literal("Upper"),
                () -> this.selectPaymentChoice(PaymentChoice.UPPER)
        ));
        this.paymentActionButton = this.addRenderableWidget(new GenericTextButton(
                this.leftPos + (SCREEN_WIDTH - PAYMENT_ACTION_BUTTON_WIDTH) / 2,
                this.topPos + PAYMENT_ACTION_BUTTON_Y,
                PAYMENT_ACTION_BUTTON_WIDTH,
                PAYMENT_ACTION_BUTTON_HEIGHT,
                Component.literal("Ask"),
                this::triggerPaymentAction
        ));
        this.acceptPaymentOfferButton = this.addRenderableWidget(new GenericTextButton(
                this.leftPos + (SCREEN_WIDTH - PAYMENT_ACCEPT_BUTTON_WIDTH) / 2,
                this.topPos + PAYMENT_ACCEPT_BUTTON_Y,
                PAYMENT_ACCEPT_BUTTON_WIDTH,
                PAYMENT_ACCEPT_BUTTON_HEIGHT,
                Component.literal("Accept"),
                this::requestAcceptPaymentOffer,
                true
        ));
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // True when the lock button exists but should not, or is missing but should exist; for
        // example, it becomes true after management rights change. The whole widget set is
        // rebuilt, and refreshButtons runs inside init.
        if ((this.lockButton == null) == this.shouldShowLockButton()) {
            this.init();
            return;
        }
        final CashRegisterBlockEntity blockEntity = this.blockEntity();
        if (this.activePanel == MainPanel.MAIN_MENU && blockEntity != null && this.isPayerView(blockEntity)) {
            this.activePanel = MainPanel.PAYMENT;
        }
        // Drops back to the main menu once the payment request is gone, for example after it is
        // paid or cleared, and wipes stale payment previews and status.
        if (this.activePanel == MainPanel.PAYMENT && (blockEntity == null || !blockEntity.hasPaymentRequest())) {
            this.activePanel = MainPanel.MAIN_MENU;
            this.clearPaymentResults(true);
        }
        // Gives up on a Validate request after 3 000 ms without an answer, unlocking the fields
        // and telling the user to retry.
        if (this.awaitingWithdrawValidation && this.withdrawValidationStartedAtMs > 0L) {
            final long elapsed = System.currentTimeMillis() - this.withdrawValidationStartedAtMs;
            if (elapsed >= 3_000L) {
                this.awaitingWithdrawValidation = false;
                this.withdrawValidationStartedAtMs = 0L;
                this.withdrawStatusMessage = "No response. Try Validate again.";
            }
        }
        this.refreshButtons();
    }

    /**
     * Applies a fresh reserve snapshot. Every queued delta and awaiting flag is discarded because
     * the counts they were based on changed. Previews are cleared but status messages are kept,
     * and the scroll offset is clamped again because the row count may have shrunk.
     */
    public void onServerReserveSync() {
        this.pendingToRegister.clear();
        this.awaitingSync = false;
        this.awaitingWithdrawValidation = false;
        this.awaitingPaymentValidation = false;
        this.withdrawValidationStartedAtMs = 0L;
        this.clearWithdrawResults(false);
        this.clearPaymentResults(false);
        this.rowScrollOffset = clampScroll(this.rowScrollOffset, this.currentScrollableRowCount());
        this.refreshButtons();
    }

    /**
     * Applies a withdraw or deposit options reply: previews are built with the sign that matches
     * the direction, the currency code and target are stored, and the lower option is selected by
     * default, or the upper one if lower is missing. The status "Options ready." is hidden when at
     * least one option exists, since the buttons already say so.
     */
    public void onWithdrawOptionsSync(final SyncCashRegisterWithdrawOptionsPayload payload) {
        this.awaitingWithdrawValidation = false;
        this.withdrawValidationStartedAtMs = 0L;
        this.withdrawResultCurrencyCode = payload.currencyCode() == null ? "" : payload.currencyCode();
        this.withdrawTargetValue = Math.max(0L, payload.targetValue());

        final String status = payload.statusMessage() == null ? "" : payload.statusMessage();
        this.lowerWithdrawPreview = this.toWithdrawPreview(payload.lower(), payload.direction());
        this.upperWithdrawPreview = this.toWithdrawPreview(payload.upper(), payload.direction());
        this.withdrawStatusMessage = "Options ready.".equals(status) && (this.lowerWithdrawPreview != null || this.upperWithdrawPreview != null)
                ? ""
                : status;

        if (this.lowerWithdrawPreview != null) {
            this.selectedWithdrawChoice = WithdrawChoice.LOWER;
        } else if (this.upperWithdrawPreview != null) {
            this.selectedWithdrawChoice = WithdrawChoice.UPPER;
        } else {
            this.selectedWithdrawChoice = null;
        }

        this.refreshButtons();
    }

    /**
     * Applies a payment options reply. Selection priority is EXACT (exact match with a lower
     * preview), then LOWER, then UPPER, else none. "Options ready." is blanked after the fact so
     * only meaningful messages reach the label.
     */
    public void onPaymentOptionsSync(final SyncCashRegisterPaymentOptionsPayload payload) {
        this.awaitingPaymentValidation = false;
        this.paymentResultCurrencyCode = payload.currencyCode() == null ? "" : payload.currencyCode();
        this.paymentTargetValue = Math.max(0L, payload.targetValue());
        this.paymentExactMatch = payload.exactMatch();
        this.lowerPaymentPreview = this.toPaymentPreview(payload.lower());
        this.upperPaymentPreview = this.toPaymentPreview(payload.upper());
        this.paymentStatusMessage = payload.statusMessage() == null ? "" : payload.statusMessage();

        if (this.paymentExactMatch && this.lowerPaymentPreview != null) {
            this.selectedPaymentChoice = PaymentChoice.EXACT;
        } else if (this.lowerPaymentPreview != null) {
            this.selectedPaymentChoice = PaymentChoice.LOWER;
        } else if (this.upperPaymentPreview != null) {
            this.selectedPaymentChoice = PaymentChoice.UPPER;
        } else {
            this.selectedPaymentChoice = null;
        }

        if ("Options ready.".equals(this.paymentStatusMessage)) {
            this.paymentStatusMessage = "";
        }
        this.refreshButtons();
    }

    @Override
    protected void renderBg(final GuiGraphics guiGraphics, final float partialTick, final int mouseX, final int mouseY) {
        // Resets the shader colour so a tint left by an earlier draw does not darken the
        // background.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        guiGraphics.blit(this.screenTexture(), this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight, this.imageWidth, this.imageHeight);
        final CashRegisterBlockEntity blockEntity = this.blockEntity();
        final boolean payerView = blockEntity != null && this.isPayerView(blockEntity);
        // Non-managers who are not paying see only the bare background; renderLabels adds the
        // "Locked by" line.
        if (blockEntity == null || (!this.canManage(blockEntity) && !payerView)) {
            return;
        }

        // Move and summary share the same panel frame and scrollbar; only the row contents differ.
        if (this.isMovePanel() || this.isSummaryPanel()) {
            guiGraphics.blit(
                    this.movePanelTexture(),
                    this.leftPos + PANEL_X,
                    this.topPos + PANEL_Y,
                    0,
                    0,
                    PANEL_WIDTH,
                    PANEL_HEIGHT,
                    PANEL_WIDTH,
                    PANEL_HEIGHT
            );

            if (this.isMovePanel()) {
                this.renderRows(guiGraphics);
            } else {
                this.renderSummaryRows(guiGraphics);
            }
            this.renderScrollbar(guiGraphics);
        } else if (this.isTransferOptionsPanel()) {
            this.renderWithdrawInputFrame(guiGraphics, this.leftPos + WITHDRAW_AMOUNT_X, this.topPos + WITHDRAW_AMOUNT_Y, WITHDRAW_AMOUNT_WIDTH);
            this.renderWithdrawInputFrame(guiGraphics, this.leftPos + WITHDRAW_CODE_X, this.topPos + WITHDRAW_AMOUNT_Y, WITHDRAW_CODE_WIDTH);
        }
    }

    @Override
    public void render(final GuiGraphics guiGraphics, final int mouseX, final int mouseY, final float partialTick) {
        // Custom tooltips are drawn after the widgets and before the vanilla slot tooltip, so they
        // appear above the panel contents.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        this.renderCustomTooltips(guiGraphics, mouseX, mouseY);
        this.renderTooltip(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void renderLabels(final GuiGraphics guiGraphics, final int mouseX, final int mouseY) {
        final CashRegisterBlockEntity blockEntity = this.blockEntity();
        if (blockEntity == null) {
            return;
        }
        if (!this.canManage(blockEntity) && !this.isPayerView(blockEntity)) {
            // A blank lock owner name is shown as "Unknown".
            final String lockedBy = blockEntity.lockedByName().isBlank() ? "Unknown" : blockEntity.lockedByName();
            final Component line = Component.literal("Locked by " + lockedBy);
            final int x = (this.imageWidth - this.font.width(line)) / 2;
            guiGraphics.drawString(this.font, line, x, 88, this.lockedTextColor(), false);
            return;
        }

        if (this.isMainMenu()) {
            final Component title = Component.literal(this.usesSafeTheme() ? "Safe" : "Cash Register");
            final Component subtitle = Component.literal("Choose an action");
            final int titleX = (this.imageWidth - this.font.width(title)) / 2;
            final int subtitleX = (this.imageWidth - this.font.width(subtitle)) / 2;
            guiGraphics.drawString(this.font, title, titleX, MAIN_MENU_TITLE_Y, this.mainTextColor(), false);
            guiGraphics.drawString(this.font, subtitle, subtitleX, MAIN_MENU_SUBTITLE_Y, this.secondaryTextColor(), false);
            return;
        }

        if (this.isMovePanel()) {
            guiGraphics.drawString(this.font, Component.literal("You"), PLAYER_TEXT_X, 24, this.mainTextColor(), false);
            final String registerLabel = this.usesSafeTheme() ? "Safe" : "Cash Register";
            // Right-aligns the register label so it ends at x 176, over the reserve count column.
            guiGraphics.drawString(this.font, Component.literal(registerLabel), 176 - this.font.width(registerLabel), 24, this.mainTextColor(), false);
            return;
        }
        if (this.isSummaryPanel()) {
            guiGraphics.drawString(this.font, Component.literal("Currency Name"), PLAYER_TEXT_X - 4, 24, this.mainTextColor(), false);
            final String totalLabel = "Total Amount";
            guiGraphics.drawString(this.font, Component.literal(totalLabel), 176 - this.font.width(totalLabel), 24, this.mainTextColor(), false);
            return;
        }
        if (this.activePanel == MainPanel.PAYMENT) {
            if (blockEntity.hasPaymentRequest()) {
                // Managers see the request and any offer from the payer, including its percentage
                // formatted with Locale.ROOT so the decimal mark is always a dot (for example,
                // "(95.50%)"). Payers see their validation state, their selection and the status
                // line, cut to fit the screen minus 20 px.
                final String amount = MoneyMath.format(blockEntity.paymentAmountValue());
                final String code = blockEntity.paymentCurrencyCode();
                final boolean manager = this.canManage(blockEntity);
                final String line = "Pay " + amount + " " + code;
                guiGraphics.drawString(this.font, Component.literal("Payment Required"), (this.imageWidth - this.font.width("Payment Required")) / 2, 28, this.mainTextColor(), false);
                guiGraphics.drawString(this.font, Component.literal(line), (this.imageWidth - this.font.width(line)) / 2, 42, this.secondaryTextColor(), false);

                if (manager) {
                    if (blockEntity.hasPaymentOffer()) {
                        final String offerLine1 = blockEntity.paymentOfferPayerName() + " offers:";
                        final String offerLine2 = MoneyMath.format(blockEntity.paymentOfferAmountValue()) + " " + code
                                + " (" + String.format(Locale.ROOT, "%.2f", blockEntity.paymentOfferPercentage()) + "%)";
                        guiGraphics.drawString(this.font, Component.literal(this.trimToWidth(offerLine1, this.imageWidth - 20)), 10, 64, this.pendingTextColor(), false);
                        guiGraphics.drawString(this.font, Component.literal(this.trimToWidth(offerLine2, this.imageWidth - 20)), 10, 76, this.pendingTextColor(), false);
                        if (blockEntity.isPaymentOfferAccepted()) {
                            guiGraphics.drawString(this.font, Component.literal("Offer accepted. Waiting payment."), 10, 88, this.secondaryTextColor(), false);
                        }
                    } else {
                        guiGraphics.drawString(this.font, Component.literal("No offers yet."), (this.imageWidth - this.font.width("No offers yet.")) / 2, 70, this.secondaryTextColor(), false);
                    }
                } else {
                    if (this.awaitingPaymentValidation) {
                        guiGraphics.drawString(this.font, Component.literal("Validating..."), 10, 64, this.pendingTextColor(), false);
                    } else if (this.selectedPaymentChoice != null) {
                        final String selected = this.selectedPaymentChoice == PaymentChoice.EXACT
                                ? "Selected: exact"
                                : this.selectedPaymentChoice == PaymentChoice.LOWER ? "Selected: lower" : "Selected: upper";
                        guiGraphics.drawString(this.font, Component.literal(selected), 10, 64, this.pendingTextColor(), false);
                    }
                    if (!this.paymentStatusMessage.isBlank()) {
                        guiGraphics.drawString(this.font, Component.literal(this.trimToWidth(this.paymentStatusMessage, this.imageWidth - 20)), 10, 76, this.secondaryTextColor(), false);
                    }
                }
            } else {
                guiGraphics.drawString(this.font, Component.literal("No active payment."), (this.imageWidth - this.font.width("No active payment.")) / 2, 56, this.secondaryTextColor(), false);
            }
            return;
        }
        if (this.isTransferOptionsPanel()) {
            final String actionLabel = this.activePanel == MainPanel.DEPOSIT ? "Deposit" : "Withdraw";
            guiGraphics.drawString(this.font, Component.literal("Amount"), WITHDRAW_AMOUNT_X, WITHDRAW_AMOUNT_Y - 9, this.secondaryTextColor(), false);
            guiGraphics.drawString(this.font, Component.literal("Code"), WITHDRAW_CODE_X, WITHDRAW_AMOUNT_Y - 9, this.secondaryTextColor(), false);

            final boolean hasLowerOption = this.lowerWithdrawPreview != null;
            final boolean hasUpperOption = this.upperWithdrawPreview != null;
            final boolean sameOptions = hasLowerOption && hasUpperOption && this.lowerWithdrawPreview.equals(this.upperWithdrawPreview);
            // 0 while validating, 1 when both previews are equal (shown as one exact option),
            // otherwise the number of non-null previews; this only decides between "Option" and
            // "Options".
            final int optionCount = this.awaitingWithdrawValidation ? 0 : sameOptions ? 1 : (hasLowerOption ? 1 : 0) + (hasUpperOption ? 1 : 0);

            if (this.awaitingWithdrawValidation) {
                guiGraphics.drawString(this.font, Component.literal("Validating..."), 10, 75, this.pendingTextColor(), false);
            } else if (optionCount > 0) {
                guiGraphics.drawString(this.font, Component.literal(optionCount == 1 ? "Option" : "Options"), 10, 75, this.secondaryTextColor(), false);
            }

            if (!this.withdrawStatusMessage.isBlank()) {
                guiGraphics.drawString(
                        this.font,
                        Component.literal(this.withdrawStatusMessage),
                        10,
                        144,
                        this.secondaryTextColor(),
                        false
                );
            }

            if (this.selectedWithdrawChoice != null) {
                // Two equal previews are shown as a single "exact" choice, whichever of lower or
                // upper is selected.
                final String choice = sameOptions
                        ? "exact"
                        : this.selectedWithdrawChoice == WithdrawChoice.LOWER ? "lower" : "upper";
                guiGraphics.drawString(this.font, Component.literal("Selected: " + choice), 10, 109, this.pendingTextColor(), false);
            }

            guiGraphics.drawString(this.font, Component.literal(actionLabel), 10, 119, this.mainTextColor(), false);
        }
    }

    /**
     * Draws a horizontally resizable frame from a left cap, a middle piece and a right cap. For
     * width 72 this gives left 6, middle 60 and right 6 px. For width 4 the left cap is cut to 4
     * px and the other two parts are skipped. Blending is enabled only around these draws.
     */
    private void renderWithdrawInputFrame(final GuiGraphics guiGraphics, final int x, final int y, final int width) {
        final int leftWidth = Math.min(WITHDRAW_INPUT_LEFT_WIDTH, width);
        final int rightWidth = Math.min(WITHDRAW_INPUT_RIGHT_WIDTH, Math.max(0, width - leftWidth));
        final int middleWidth = Math.max(0, width - leftWidth - rightWidth);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        guiGraphics.blit(
                this.withdrawInputLeftTexture(),
                x,
                y,
                0.0F,
                0.0F,
                leftWidth,
                WITHDRAW_FIELD_HEIGHT,
                WITHDRAW_INPUT_LEFT_WIDTH,
                ROW_HEIGHT
        );
        // The middle piece is 1 px wide in the texture and is drawn over the whole remaining width
        // between the caps.
        if (middleWidth > 0) {
            guiGraphics.blit(
                    this.withdrawInputMiddleTexture(),
                    x + leftWidth,
                    y,
                    0.0F,
                    0.0F,
                    middleWidth,
                    WITHDRAW_FIELD_HEIGHT,
                    WITHDRAW_INPUT_MIDDLE_WIDTH,
                    ROW_HEIGHT
            );
        }
        if (rightWidth > 0) {
            final int rightX = x + width - rightWidth;
            guiGraphics.blit(
                    this.withdrawInputRightTexture(),
                    rightX,
                    y,
                    0.0F,
                    0.0F,
                    rightWidth,
                    WITHDRAW_FIELD_HEIGHT,
                    WITHDRAW_INPUT_RIGHT_WIDTH,
                    ROW_HEIGHT
            );
        }
        RenderSystem.disableBlend();
    }

    /**
     * Always draws all six row backgrounds, then fills only those backed by an entry. Pending
     * deltas are shown beside both counts with opposite signs: a player with 5 items, a reserve of
     * 2 and a pending +3 show "5(-3)" and "2(+3)".
     */
    private void renderRows(final GuiGraphics guiGraphics) {
        final List<RowEntry> rows = this.currentRows();
        final int start = this.rowScrollOffset;
        for (int row = 0; row < VISIBLE_ROWS; row++) {
            final int index = start + row;
            final int x = this.leftPos + ROW_X;
            final int y = this.topPos + ROW_Y + row * ROW_STEP;
            guiGraphics.blit(this.moneyRowTexture(), x, y, 0, 0, ROW_WIDTH, ROW_HEIGHT, ROW_WIDTH, ROW_HEIGHT);

            if (index >= rows.size()) {
                continue;
            }
            final RowEntry entry = rows.get(index);
            final int deltaToRegister = this.pendingToRegister.getOrDefault(entry.denominationId(), 0);
            final int playerDelta = -deltaToRegister;
            final int reserveDelta = deltaToRegister;
            guiGraphics.drawString(this.font, Component.literal(formatCount(entry.playerCount(), playerDelta)), this.leftPos + PLAYER_TEXT_X, this.topPos + ROW_Y + row * ROW_STEP + ROW_CONTENT_Y_OFFSET, this.mainTextColor(), false);
            guiGraphics.renderItem(entry.displayStack(), this.leftPos + ITEM_RENDER_X, this.topPos + ROW_Y + row * ROW_STEP + 1);
            final String reserveText = formatCount(entry.reserveCount(), reserveDelta);
            // The reserve count is right-aligned so it ends at x 166 however many digits it has.
            guiGraphics.drawString(this.font, Component.literal(reserveText), this.leftPos + RESERVE_TEXT_X - this.font.width(reserveText), this.topPos + ROW_Y + row * ROW_STEP + ROW_CONTENT_Y_OFFSET, this.mainTextColor(), false);
        }
    }

    /**
     * Lists one total per currency. The name and code label is cut to 94 px on the left, and the
     * total is right-aligned 6 px before the row's right edge.
     */
    private void renderSummaryRows(final GuiGraphics guiGraphics) {
        final List<SummaryRow> rows = this.summaryRows();
        final int start = this.rowScrollOffset;
        for (int row = 0; row < VISIBLE_ROWS; row++) {
            final int index = start + row;
            final int x = this.leftPos + ROW_X;
            final int y = this.topPos + ROW_Y + row * ROW_STEP;
            guiGraphics.blit(this.moneyRowTexture(), x, y, 0, 0, ROW_WIDTH, ROW_HEIGHT, ROW_WIDTH, ROW_HEIGHT);

            if (index >= rows.size()) {
                continue;
            }

            final SummaryRow entry = rows.get(index);
            final String name = this.trimToWidth(this.summaryDisplayName(entry), 94);
            final String totalText = MoneyMath.format(entry.totalValue());
            guiGraphics.drawString(this.font, Component.literal(name), x + 6, y + ROW_CONTENT_Y_OFFSET, this.mainTextColor(), false);
            guiGraphics.drawString(this.font, Component.literal(totalText), x + ROW_WIDTH - 6 - this.font.width(totalText), y + ROW_CONTENT_Y_OFFSET, this.mainTextColor(), false);
        }
    }

    private void renderScrollbar(final GuiGraphics guiGraphics) {
        final int x = this.leftPos + SCROLLBAR_X;
        final int y = this.topPos + SCROLLBAR_Y;
        // With six or fewer rows nothing can scroll, so neither the track nor the thumb is drawn.
        final int maxOffset = Math.max(0, this.currentScrollableRowCount() - VISIBLE_ROWS);
        if (maxOffset <= 0) {
            return;
        }

        guiGraphics.blit(this.scrollbarTrackTexture(), x, y, 0, 0, SCROLLBAR_WIDTH, SCROLLBAR_HEIGHT, SCROLLBAR_WIDTH, SCROLLBAR_HEIGHT);
        // The thumb moves over 118 − 12 = 106 px. With 10 rows (max offset 4) and offset 2,
        // progress is 0.5 and the thumb sits 53 px below the track top.
        final float progress = (float) this.rowScrollOffset / maxOffset;
        final int thumbY = y + Mth.floor(progress * (SCROLLBAR_HEIGHT - THUMB_HEIGHT));
        guiGraphics.blit(this.scrollbarThumbTexture(), x, thumbY, 0, 0, SCROLLBAR_WIDTH, THUMB_HEIGHT, SCROLLBAR_WIDTH, THUMB_HEIGHT);
    }

    @Override
    public boolean mouseScrolled(final double mouseX, final double mouseY, final double scrollX, final double scrollY) {
        final CashRegisterBlockEntity blockEntity = this.blockEntity();
        // Scrolling only moves the list for managers on the move or summary panel, and only over
        // the rows and scrollbar (172 × 118 px from x 14, y 34); otherwise the event goes to the
        // base screen.
        if (blockEntity == null || !this.canManage(blockEntity) || !this.isScrollablePanel()) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }

        final int x = this.leftPos + ROW_X;
        final int y = this.topPos + ROW_Y;
        if (mouseX < x || mouseX >= x + ROW_WIDTH + SCROLLBAR_WIDTH + 2 || mouseY < y || mouseY >= y + PANEL_HEIGHT) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }

        // Each wheel notch moves exactly one row. Scrolling down (negative scrollY) advances the
        // list, and the result is clamped to the valid range.
        final int delta = scrollY < 0.0 ? 1 : -1;
        this.rowScrollOffset = clampScroll(this.rowScrollOffset + delta, this.currentScrollableRowCount());
        this.refreshButtons();
        return true;
    }

    @Override
    public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
        // Only left clicks on the scrollbar of a scrollable panel with more than six rows are
        // taken here; every other click reaches the widgets.
        if (button != 0 || !this.isScrollablePanel() || !this.canInteractWithScrollbar(mouseX, mouseY)) {
            return super.mouseClicked(mouseX, mouseY, button);
        }

        final int thumbTop = this.currentThumbTop();
        // Grabbing the thumb keeps the cursor's offset within it, so the thumb does not jump.
        if (mouseY >= thumbTop && mouseY < thumbTop + THUMB_HEIGHT) {
            this.draggingScrollbar = true;
            this.scrollbarDragOffsetY = Mth.floor(mouseY) - thumbTop;
            return true;
        }

        // A click on the track centres the thumb on the cursor (offset 6 of 12 px) and starts a
        // drag from there.
        this.draggingScrollbar = true;
        this.scrollbarDragOffsetY = THUMB_HEIGHT / 2;
        this.updateScrollFromMouseY(Mth.floor(mouseY));
        return true;
    }

    @Override
    public boolean mouseDragged(final double mouseX, final double mouseY, final int button, final double dragX, final double dragY) {
        if (button != 0 || !this.isScrollablePanel() || !this.draggingScrollbar) {
            return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        }

        this.updateScrollFromMouseY(Mth.floor(mouseY));
        return true;
    }

    @Override
    public boolean mouseReleased(final double mouseX, final double mouseY, final int button) {
        if (button == 0 && this.draggingScrollbar) {
            this.draggingScrollbar = false;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(final int keyCode, final int scanCode, final int modifiers) {
        // Tab accepts the pending currency-code completion; if there is nothing to complete, the
        // key falls through to normal focus handling.
        if (this.isTransferOptionsPanel() && this.withdrawCodeInput != null && this.withdrawCodeInput.isFocused() && keyCode == InputConstants.KEY_TAB) {
            if (this.applyWithdrawCodeCompletion()) {
                return true;
            }
        }
        // While a text box has focus, the inventory key types its letter instead of closing the screen.
        if (this.getFocused() instanceof EditBox box && box.canConsumeInput() && this.minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Adjusts one row's pending transfer by the modifier step. Pushing into the register is capped
     * by the items the player has left (count minus already queued), the step, and the free
     * reserve capacity. Pulling out is capped by the reserve count plus any queued inflow. For
     * example, with a reserve of 4, no pending delta and shift held, min(64, 4) = 4 gives a delta
     * of −4.
     */
    private void changeRowDelta(final int visibleRow, final boolean playerToRegister) {
        final List<RowEntry> rows = this.currentRows();
        final int index = this.rowScrollOffset + visibleRow;
        // The row slot may have no entry after the list shrinks or is scrolled, so such clicks are
        // ignored.
        if (index < 0 || index >= rows.size()) {
            return;
        }

        final RowEntry row = rows.get(index);
        final int currentDelta = this.pendingToRegister.getOrDefault(row.denominationId(), 0);
        final int step = this.modifierStep();

        if (playerToRegister) {
            final int movable = row.playerCount() - currentDelta;
            if (movable <= 0) {
                return;
            }
            final int room = this.remainingReserveCapacityForSelection();
            if (room <= 0) {
                return;
            }
            this.pendingToRegister.put(row.denominationId(), currentDelta + Math.min(Math.min(step, movable), room));
        } else {
            final int movable = row.reserveCount() + currentDelta;
            if (movable <= 0) {
                return;
            }
            this.pendingToRegister.put(row.denominationId(), currentDelta - Math.min(step, movable));
        }

        // Zero entries are removed so an empty map reliably means no pending change, which the
        // Confirm button and sendConfirmInternal rely on.
        if (this.pendingToRegister.get(row.denominationId()) == 0) {
            this.pendingToRegister.remove(row.denominationId());
        }
        this.refreshButtons();
    }

    /**
     * Shift is checked first, so shift plus control moves 64.
     */
    private int modifierStep() {
        if (this.hasShiftDown()) {
            return 64;
        }
        if (this.hasControlDown()) {
            return 10;
        }
        return 1;
    }

    /**
     * Confirm is only honoured from the move panel; the withdraw and deposit flow calls
     * sendConfirmInternal directly.
     */
    private void sendConfirm() {
        if (!this.isMovePanel()) {
            return;
        }
        this.sendConfirmInternal();
    }

    /**
     * Sends all non-zero queued deltas in one move payload, clears the queue and waits for the
     * reserve sync. Nothing is sent when the queue is empty.
     */
    private void sendConfirmInternal() {
        if (this.pendingToRegister.isEmpty()) {
            return;
        }
        final List<ConfirmCashRegisterMovesPayload.Entry> entries = this.pendingToRegister.entrySet().stream()
                .filter(entry -> entry.getValue() != 0)
                .map(entry -> new ConfirmCashRegisterMovesPayload.Entry(entry.getKey(), entry.getValue()))
                .toList();
        if (entries.isEmpty()) {
            return;
        }
        PacketDistributor.sendToServer(new ConfirmCashRegisterMovesPayload(this.menu.blockPos(), entries));
        this.pendingToRegister.clear();
        this.awaitingSync = true;
        this.refreshButtons();
    }

    /**
     * Ignored while another request is outstanding; awaitingSync blocks repeats until the reserve
     * sync arrives.
     */
    private void requestClearPayment() {
        if (this.activePanel != MainPanel.PAYMENT || this.awaitingSync) {
            return;
        }
        PacketDistributor.sendToServer(new ClearCashRegisterPaymentPayload(this.menu.blockPos()));
        this.awaitingSync = true;
        this.refreshButtons();
    }

    /**
     * Only a manager can mark the current request as paid, and only while one exists. This request
     * does not set awaitingSync.
     */
    private void requestManualMarkPaymentPaid() {
        if (this.activePanel != MainPanel.PAYMENT) {
            return;
        }
        final CashRegisterBlockEntity blockEntity = this.blockEntity();
        if (blockEntity == null || !this.canManage(blockEntity) || !blockEntity.hasPaymentRequest()) {
            return;
        }
        PacketDistributor.sendToServer(new MarkCashRegisterPaymentPaidPayload(this.menu.blockPos()));
    }

    private void requestPaymentOptions() {
        if (this.activePanel != MainPanel.PAYMENT || this.awaitingPaymentValidation || this.awaitingSync) {
            return;
        }
        // Previews are cleared before sending so old options cannot be picked while the new ones
        // are pending.
        this.awaitingPaymentValidation = true;
        this.clearPaymentResults(false);
        PacketDistributor.sendToServer(new RequestCashRegisterPaymentOptionsPayload(this.menu.blockPos()));
        this.refreshButtons();
    }

    /**
     * A choice is accepted only if its preview exists. EXACT also needs the exact-match flag
     * because it reuses the lower preview.
     */
    private void selectPaymentChoice(final PaymentChoice choice) {
        if (choice == null || this.activePanel != MainPanel.PAYMENT) {
            return;
        }
        if (choice == PaymentChoice.EXACT && (!this.paymentExactMatch || this.lowerPaymentPreview == null)) {
            return;
        }
        if (choice == PaymentChoice.LOWER && this.lowerPaymentPreview == null) {
            return;
        }
        if (choice == PaymentChoice.UPPER && this.upperPaymentPreview == null) {
            return;
        }
        this.selectedPaymentChoice = choice;
        this.refreshButtons();
    }

    /**
     * Picks what the single action button does, in priority order: execute an offer the manager
     * already accepted (flag false), pay the exact amount (flag true), or submit the lower or
     * upper option as an offer. With no valid selection it does nothing. Every path sets
     * awaitingSync.
     */
    private void triggerPaymentAction() {
        if (this.activePanel != MainPanel.PAYMENT || this.awaitingSync || this.awaitingPaymentValidation) {
            return;
        }
        final CashRegisterBlockEntity blockEntity = this.blockEntity();
        // canPayerExecuteAcceptedOffer receives null when the client has no Minecraft instance.
        if (blockEntity != null && blockEntity.canPayerExecuteAcceptedOffer(this.minecraft == null ? null : this.minecraft.player)) {
            PacketDistributor.sendToServer(new ExecuteCashRegisterPaymentPayload(this.menu.blockPos(), false));
            this.awaitingSync = true;
            this.refreshButtons();
            return;
        }
        if (this.selectedPaymentChoice == PaymentChoice.EXACT) {
            PacketDistributor.sendToServer(new ExecuteCashRegisterPaymentPayload(this.menu.blockPos(), true));
            this.awaitingSync = true;
            this.refreshButtons();
            return;
        }
        if (this.selectedPaymentChoice != PaymentChoice.LOWER && this.selectedPaymentChoice != PaymentChoice.UPPER) {
            return;
        }
        final SubmitCashRegisterPaymentOfferPayload.Choice choice =
                this.selectedPaymentChoice == PaymentChoice.UPPER
                        ? SubmitCashRegisterPaymentOfferPayload.Choice.UPPER
                        : SubmitCashRegisterPaymentOfferPayload.Choice.LOWER;
        PacketDistributor.sendToServer(new SubmitCashRegisterPaymentOfferPayload(this.menu.blockPos(), choice));
        this.awaitingSync = true;
        this.paymentStatusMessage = "Offer sent.";
        this.refreshButtons();
    }

    private void requestAcceptPaymentOffer() {
        if (this.activePanel != MainPanel.PAYMENT || this.awaitingSync) {
            return;
        }
        PacketDistributor.sendToServer(new AcceptCashRegisterPaymentOfferPayload(this.menu.blockPos()));
        this.awaitingSync = true;
        this.refreshButtons();
    }

    /**
     * Sends the raw amount and code text as typed, leaving parsing to the receiver; the direction
     * follows the open panel (deposit goes player to register). It also starts the 3 s timeout
     * clock checked in containerTick.
     */
    private void requestWithdrawOptions() {
        if (!this.isTransferOptionsPanel() || this.withdrawAmountInput == null || this.withdrawCodeInput == null || this.awaitingWithdrawValidation) {
            return;
        }
        this.awaitingWithdrawValidation = true;
        this.withdrawValidationStartedAtMs = System.currentTimeMillis();
        this.clearWithdrawResults(false);
        this.withdrawStatusMessage = "";
        PacketDistributor.sendToServer(new RequestCashRegisterWithdrawOptionsPayload(
                this.menu.blockPos(),
                this.withdrawAmountInput.getValue(),
                this.withdrawCodeInput.getValue(),
                this.activePanel == MainPanel.DEPOSIT
                        ? RequestCashRegisterWithdrawOptionsPayload.Direction.PLAYER_TO_REGISTER
                        : RequestCashRegisterWithdrawOptionsPayload.Direction.REGISTER_TO_PLAYER
        ));
        this.refreshButtons();
    }

    /**
     * Forces the code box to upper case. When the text had to change it returns without updating
     * the suggestion here; refreshButtons also updates the suggestion while the transfer panel is
     * shown.
     */
    private void onWithdrawCodeInputChanged(final String value) {
        if (this.withdrawCodeInput == null) {
            return;
        }
        final String normalized = value == null ? "" : value.toUpperCase(Locale.ROOT);
        if (!normalized.equals(value)) {
            this.withdrawCodeInput.setValue(normalized);
            return;
        }
        this.updateWithdrawCodeSuggestion();
    }

    /**
     * Shows the missing tail of the first matching reserve currency as grey hint text. Typing "AB"
     * when the reserve holds "ABC" suggests "C". An exact or absent match clears the hint.
     */
    private void updateWithdrawCodeSuggestion() {
        if (this.withdrawCodeInput == null) {
            return;
        }
        final String current = this.withdrawCodeInput.getValue();
        final String normalized = current == null ? "" : current.toUpperCase(Locale.ROOT);
        final String completion = this.matchingWithdrawCurrencyCode(normalized);
        if (completion == null || completion.equals(normalized)) {
            this.withdrawCodeInput.setSuggestion(null);
            return;
        }
        this.withdrawCodeInput.setSuggestion(completion.substring(normalized.length()));
    }

    /**
     * Replaces the code text with the full matching code and puts the cursor and selection at its
     * end. It returns false when there is nothing to complete, so Tab keeps its normal meaning.
     */
    private boolean applyWithdrawCodeCompletion() {
        if (this.withdrawCodeInput == null) {
            return false;
        }
        final String current = this.withdrawCodeInput.getValue();
        final String normalized = current == null ? "" : current.toUpperCase(Locale.ROOT);
        final String completion = this.matchingWithdrawCurrencyCode(normalized);
        if (completion == null || completion.equals(normalized)) {
            return false;
        }
        this.withdrawCodeInput.setValue(completion);
        this.withdrawCodeInput.setSuggestion(null);
        this.withdrawCodeInput.setCursorPosition(completion.length());
        this.withdrawCodeInput.setHighlightPos(completion.length());
        return true;
    }

    /**
     * Returns the first code, in case-insensitive sorted order, that starts with the prefix. With
     * "ABD" and "ABC" in the reserve, "AB" gives "ABC". A blank prefix matches nothing, so an
     * empty box never suggests a code.
     */
    private String matchingWithdrawCurrencyCode(final String rawPrefix) {
        final String prefix = rawPrefix == null ? "" : rawPrefix.toUpperCase(Locale.ROOT);
        if (prefix.isBlank()) {
            return null;
        }
        for (final String code : this.availableWithdrawCurrencyCodes()) {
            if (code.startsWith(prefix)) {
                return code;
            }
        }
        return null;
    }

    /**
     * Codes come only from reserve entries with a positive count, upper-cased and de-duplicated,
     * so the suggestions are the same on the deposit and withdraw panels.
     */
    private List<String> availableWithdrawCurrencyCodes() {
        final Set<String> codes = new LinkedHashSet<>();
        for (final SyncCashRegisterReservePayload.Entry entry : ClientCashRegisterState.entries(this.menu.blockPos())) {
            if (entry == null || entry.count() <= 0L) {
                continue;
            }
            final String code = entry.currencyCode();
            if (code == null || code.isBlank()) {
                continue;
            }
            codes.add(code.toUpperCase(Locale.ROOT));
        }
        return codes.stream()
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .toList();
    }

    /**
     * Clicks on an option whose preview is missing are ignored, so the selection always points to
     * an existing preview.
     */
    private void selectWithdrawChoice(final WithdrawChoice choice) {
        if (!this.isTransferOptionsPanel() || choice == null) {
            return;
        }
        if (choice == WithdrawChoice.LOWER && this.lowerWithdrawPreview == null) {
            return;
        }
        if (choice == WithdrawChoice.UPPER && this.upperWithdrawPreview == null) {
            return;
        }
        this.selectedWithdrawChoice = choice;
        this.refreshButtons();
    }

    /**
     * Applies the chosen preview through the move pipeline. It replaces any queued move deltas
     * with the preview's per-denomination deltas, sends them as one confirm payload, then closes
     * the container.
     */
    private void confirmSelectedWithdraw() {
        if (!this.isTransferOptionsPanel() || this.awaitingSync || this.awaitingWithdrawValidation) {
            return;
        }
        final WithdrawPreview preview = this.selectedWithdrawPreview();
        if (preview == null || preview.deltaToRegisterByDenomination().isEmpty()) {
            return;
        }
        this.pendingToRegister.clear();
        this.pendingToRegister.putAll(preview.deltaToRegisterByDenomination());
        this.sendConfirmInternal();
        if (this.minecraft != null && this.minecraft.player != null) {
            this.minecraft.player.closeContainer();
        }
    }

    /**
     * Central widget-state pass, called after every state change and each tick. It derives role
     * (manager or payer), panel and pending-request flags, then sets visibility, activity, labels
     * and positions for every widget group. It also clamps the scroll offset so the arrow buttons
     * map to existing rows.
     */
    private void refreshButtons() {
        final CashRegisterBlockEntity blockEntity = this.blockEntity();
        final boolean manage = blockEntity != null && this.canManage(blockEntity);
        final boolean payer = blockEntity != null && this.isPayerView(blockEntity);
        final boolean hasPayment = blockEntity != null && blockEntity.hasPaymentRequest();
        final boolean showMainMenu = manage && this.isMainMenu();
        final boolean showMove = manage && this.isMovePanel();
        final boolean showTransferOptions = manage && this.isTransferOptionsPanel();
        final boolean showPayment = (manage || payer) && hasPayment && this.activePanel == MainPanel.PAYMENT;
        final boolean showPaymentAsManager = showPayment && manage;
        final boolean showPaymentAsPayer = showPayment && payer;
        final boolean hasLowerOption = this.lowerWithdrawPreview != null;
        final boolean hasUpperOption = this.upperWithdrawPreview != null;
        final boolean sameOptions = hasLowerOption && hasUpperOption && this.lowerWithdrawPreview.equals(this.upperWithdrawPreview);
        final boolean hasAnyOption = hasLowerOption || hasUpperOption;
        // Option buttons appear only after validation has finished and at least one preview
        // exists.
        final boolean showResolvedOptions = showTransferOptions && !this.awaitingWithdrawValidation && hasAnyOption;

        final List<RowEntry> rows = this.currentRows();
        this.rowScrollOffset = clampScroll(this.rowScrollOffset, this.currentScrollableRowCount());
        for (int row = 0; row < VISIBLE_ROWS; row++) {
            final int index = this.rowScrollOffset + row;
            final RowEntry entry = index < rows.size() ? rows.get(index) : null;
            final RowArrowButton left = this.leftArrowButtons.get(row);
            final RowArrowButton right = this.rightArrowButtons.get(row);

            left.visible = showMove && entry != null;
            right.visible = showMove && entry != null;

            final int totalDelta = entry == null ? 0 : this.pendingToRegister.getOrDefault(entry.denominationId(), 0);
            // The left arrow is live while there is still reserve left to pull once queued moves
            // are counted; the right one needs player items left and reserve room.
            left.active = showMove && entry != null && !this.awaitingSync && entry.reserveCount() + totalDelta > 0;
            right.active = showMove && entry != null && !this.awaitingSync && entry.playerCount() - totalDelta > 0
                    && this.remainingReserveCapacityForSelection() > 0;
        }

        // Null checks guard against this running before the matching init step has created the
        // buttons.
        if (this.depositTabButton != null && this.moveTabButton != null && this.withdrawTabButton != null && this.summaryTabButton != null && this.paymentTabButton != null) {
            this.depositTabButton.visible = showMainMenu;
            this.moveTabButton.visible = showMainMenu;
            this.withdrawTabButton.visible = showMainMenu;
            this.summaryTabButton.visible = showMainMenu;
            this.paymentTabButton.visible = showMainMenu && hasPayment;
            this.depositTabButton.active = showMainMenu;
            this.moveTabButton.active = showMainMenu;
            this.withdrawTabButton.active = showMainMenu;
            this.summaryTabButton.active = showMainMenu;
            this.paymentTabButton.active = showMainMenu && hasPayment;
        }

        if (this.confirmButton != null && this.getAllButton != null && this.giveAllButton != null) {
            this.confirmButton.visible = showMove;
            this.confirmButton.active = showMove && !this.pendingToRegister.isEmpty() && !this.awaitingSync;
            this.getAllButton.visible = showMove;
            this.getAllButton.active = showMove && !this.awaitingSync;
            this.giveAllButton.visible = showMove;
            this.giveAllButton.active = showMove && !this.awaitingSync;
        }

        if (this.withdrawAmountInput != null && this.withdrawCodeInput != null && this.validateWithdrawButton != null
                && this.lowerWithdrawButton != null && this.upperWithdrawButton != null
                && this.confirmWithdrawButton != null) {
            this.withdrawAmountInput.setVisible(showTransferOptions);
            this.withdrawCodeInput.setVisible(showTransferOptions);
            this.withdrawAmountInput.setEditable(showTransferOptions && !this.awaitingWithdrawValidation);
            this.withdrawCodeInput.setEditable(showTransferOptions && !this.awaitingWithdrawValidation);
            if (showTransferOptions) {
                this.updateWithdrawCodeSuggestion();
            } else {
                this.withdrawCodeInput.setSuggestion(null);
            }
            this.validateWithdrawButton.visible = showTransferOptions;
            // Validate needs both fields filled and no request in flight.
            this.validateWithdrawButton.active = showTransferOptions
                    && !this.awaitingWithdrawValidation
                    && !this.awaitingSync
                    && !this.withdrawAmountInput.getValue().isBlank()
                    && !this.withdrawCodeInput.getValue().isBlank();

            final int optionsLeftX = this.leftPos + PANEL_X;
            final int optionsRightX = optionsLeftX + WITHDRAW_OPTION_WIDTH + WITHDRAW_OPTION_GAP;
            final int optionsCenteredX = this.leftPos + (SCREEN_WIDTH - WITHDRAW_OPTION_WIDTH) / 2;
            // One option is centred when only lower exists, when lower and upper are equal (shown
            // as lower), or when only upper exists. Both are shown side by side only when they
            // differ, and only then is the "> " selection marker added.
            final boolean showSingleCenteredLower = showResolvedOptions && hasLowerOption && (!hasUpperOption || sameOptions);
            final boolean showSingleCenteredUpper = showResolvedOptions && !hasLowerOption && hasUpperOption;
            final boolean showDualOptions = showResolvedOptions && hasLowerOption && hasUpperOption && !sameOptions;

            this.lowerWithdrawButton.visible = showDualOptions || showSingleCenteredLower;
            this.lowerWithdrawButton.active = this.lowerWithdrawButton.visible && !this.awaitingSync;
            if (this.lowerWithdrawPreview != null) {
                final String prefix = showDualOptions && this.selectedWithdrawChoice == WithdrawChoice.LOWER ? "> " : "";
                final String label = prefix
                        + MoneyMath.format(this.lowerWithdrawPreview.totalValue())
                        + " "
                        + this.withdrawResultCurrencyCode;
                this.lowerWithdrawButton.setMessage(Component.literal(label));
            }
            this.lowerWithdrawButton.setX(showSingleCenteredLower ? optionsCenteredX : optionsLeftX);
            this.lowerWithdrawButton.setY(this.topPos + WITHDRAW_OPTIONS_Y);

            this.upperWithdrawButton.visible = showDualOptions || showSingleCenteredUpper;
            this.upperWithdrawButton.active = this.upperWithdrawButton.visible && !this.awaitingSync;
            if (this.upperWithdrawPreview != null) {
                final String prefix = showDualOptions && this.selectedWithdrawChoice == WithdrawChoice.UPPER ? "> " : "";
                final String label = prefix
                        + MoneyMath.format(this.upperWithdrawPreview.totalValue())
                        + " "
                        + this.withdrawResultCurrencyCode;
                this.upperWithdrawButton.setMessage(Component.literal(label));
            }
            this.upperWithdrawButton.setX(showSingleCenteredUpper ? optionsCenteredX : optionsRightX);
            this.upperWithdrawButton.setY(this.topPos + WITHDRAW_OPTIONS_Y);

            this.confirmWithdrawButton.visible = showResolvedOptions;
            this.confirmWithdrawButton.active = showResolvedOptions
                    && !this.awaitingSync
                    && !this.awaitingWithdrawValidation
                    && this.selectedWithdrawPreview() != null;
            this.confirmWithdrawButton.setMessage(Component.literal(this.activePanel == MainPanel.DEPOSIT ? "Deposit" : "Withdraw"));
        }

        if (this.quitPaymentButton != null) {
            this.quitPaymentButton.visible = showPaymentAsManager;
            this.quitPaymentButton.active = showPaymentAsManager && !this.awaitingSync;
        }

        if (this.manualMarkPaymentButton != null) {
            this.manualMarkPaymentButton.visible = showPaymentAsManager;
            this.manualMarkPaymentButton.active = showPaymentAsManager && !this.awaitingSync;
        }

        if (this.validatePaymentButton != null && this.lowerPaymentButton != null
                && this.upperPaymentButton != null && this.paymentActionButton != null
                && this.acceptPaymentOfferButton != null) {
            this.validatePaymentButton.visible = showPaymentAsPayer;
            this.validatePaymentButton.active = showPaymentAsPayer && !this.awaitingSync && !this.awaitingPaymentValidation;

            final int paymentOptionsLeftX = this.leftPos + 16;
            final int paymentOptionsCenteredX = this.leftPos + (SCREEN_WIDTH - PAYMENT_OPTION_WIDTH) / 2;
            final boolean showPaymentOptions = showPaymentAsPayer
                    && !this.awaitingPaymentValidation
                    && (this.lowerPaymentPreview != null || this.upperPaymentPreview != null);
            // With an exact match only the lower button is shown, centred, and it stands for the
            // exact amount; the upper button appears only in dual mode or when it is the only
            // option.
            final boolean showSingleExact = showPaymentOptions && this.paymentExactMatch && this.lowerPaymentPreview != null;
            final boolean showSingleLower = showPaymentOptions && this.lowerPaymentPreview != null && this.upperPaymentPreview == null;
            final boolean showSingleUpper = showPaymentOptions && this.lowerPaymentPreview == null && this.upperPaymentPreview != null;
            final boolean showDual = showPaymentOptions
                    && this.lowerPaymentPreview != null
                    && this.upperPaymentPreview != null
                    && !this.paymentExactMatch;

            this.lowerPaymentButton.visible = showDual || showSingleLower || showSingleExact;
            this.lowerPaymentButton.active = this.lowerPaymentButton.visible && !this.awaitingSync;
            if (this.lowerPaymentPreview != null) {
                // Unlike the withdraw buttons, the "> " marker is added here even when only one
                // payment option is shown.
                final String prefix = this.selectedPaymentChoice == PaymentChoice.LOWER || this.selectedPaymentChoice == PaymentChoice.EXACT ? "> " : "";
                final String label = prefix + MoneyMath.format(this.lowerPaymentPreview.netValue()) + " " + this.paymentResultCurrencyCode;
                this.lowerPaymentButton.setMessage(Component.literal(label));
            }
            this.lowerPaymentButton.setX(showSingleLower || showSingleExact ? paymentOptionsCenteredX : paymentOptionsLeftX);
            this.lowerPaymentButton.setY(this.topPos + PAYMENT_OPTION_Y);

            this.upperPaymentButton.visible = showDual || showSingleUpper;
            this.upperPaymentButton.active = this.upperPaymentButton.visible && !this.awaitingSync;
            if (this.upperPaymentPreview != null) {
                final String prefix = this.selectedPaymentChoice == PaymentChoice.UPPER ? "> " : "";
                final String label = prefix + MoneyMath.format(this.upperPaymentPreview.netValue()) + " " + this.paymentResultCurrencyCode;
                this.upperPaymentButton.setMessage(Component.literal(label));
            }
            this.upperPaymentButton.setX(showSingleUpper ? paymentOptionsCenteredX : paymentOptionsLeftX + PAYMENT_OPTION_WIDTH + WITHDRAW_OPTION_GAP);
            this.upperPaymentButton.setY(this.topPos + PAYMENT_OPTION_Y);

            // "Pay" is shown when an accepted offer can be executed or the exact amount is
            // selected; otherwise the button sends an offer and reads "Ask".
            final boolean acceptedOfferReady = blockEntity != null
                    && this.minecraft != null
                    && blockEntity.canPayerExecuteAcceptedOffer(this.minecraft.player);
            this.paymentActionButton.visible = showPaymentAsPayer && (showPaymentOptions || acceptedOfferReady);
            this.paymentActionButton.active = this.paymentActionButton.visible && !this.awaitingSync && !this.awaitingPaymentValidation;
            if (acceptedOfferReady) {
                this.paymentActionButton.setMessage(Component.literal("Pay"));
            } else if (showSingleExact && this.selectedPaymentChoice == PaymentChoice.EXACT) {
                this.paymentActionButton.setMessage(Component.literal("Pay"));
            } else {
                this.paymentActionButton.setMessage(Component.literal("Ask"));
            }

            // A manager can accept only an offer that exists and has not yet been accepted.
            final boolean canAccept = showPaymentAsManager
                    && blockEntity != null
                    && blockEntity.hasPaymentOffer()
                    && !blockEntity.isPaymentOfferAccepted();
            this.acceptPaymentOfferButton.visible = canAccept;
            this.acceptPaymentOfferButton.active = canAccept && !this.awaitingSync;
        }
    }

    /**
     * Merges the player's holdings and the reserve into one row per denomination id. Player rows
     * are inserted first, so their name and icon win when both sides hold the same denomination.
     * The merged rows are sorted by ENTRY_ORDER and rebuilt on every call.
     */
    private List<RowEntry> currentRows() {
        final Map<UUID, MutableRowEntry> rows = new LinkedHashMap<>();

        for (final RowEntry playerRow : this.playerRows()) {
            rows.computeIfAbsent(playerRow.denominationId(), ignored -> new MutableRowEntry(playerRow)).playerCount = playerRow.playerCount();
        }

        for (final RowEntry reserveRow : this.reserveRows()) {
            rows.computeIfAbsent(reserveRow.denominationId(), ignored -> new MutableRowEntry(reserveRow)).reserveCount = reserveRow.reserveCount();
        }

        return rows.values().stream().map(MutableRowEntry::freeze).sorted(ENTRY_ORDER).toList();
    }

    /**
     * The summary groups by currency, so its row count differs from the move panel's
     * per-denomination count; scrolling uses whichever panel is open.
     */
    private int currentScrollableRowCount() {
        return this.isSummaryPanel() ? this.summaryRows().size() : this.currentRows().size();
    }

    /**
     * Totals the reserve by currency. Entries with no count or value are skipped. The display
     * stack's money data, when present, overrides the code and name. Subtotals such as 50 × 3 =
     * 150 are added per upper-cased code, and both the product and the sum stop at Long.MAX_VALUE
     * instead of wrapping. Rows are sorted by name, then by code, ignoring case.
     */
    private List<SummaryRow> summaryRows() {
        final Map<String, MutableSummaryRow> totalsByCurrency = new LinkedHashMap<>();
        for (final SyncCashRegisterReservePayload.Entry entry : ClientCashRegisterState.entries(this.menu.blockPos())) {
            if (entry == null || entry.count() <= 0L || entry.unitValue() <= 0L) {
                continue;
            }
            String currencyCode = entry.currencyCode() == null ? "" : entry.currencyCode().toUpperCase(Locale.ROOT);
            String currencyName = currencyCode;
            final ItemStack display = entry.displayStack();
            if (display != null && !display.isEmpty()) {
                final MoneyItemData money = display.get(ModDataComponents.MONEY_DATA.get());
                if (money != null && !money.currencyName().isBlank()) {
                    currencyName = money.currencyName();
                }
                if (money != null && !money.currencyCode().isBlank()) {
                    currencyCode = money.currencyCode().toUpperCase(Locale.ROOT);
                }
            }
            if (currencyName == null || currencyName.isBlank()) {
                currencyName = "Unknown";
            }
            if (currencyCode.isBlank()) {
                currencyCode = "???";
            }

            final String currencyCodeKey = currencyCode;
            final String currencyNameValue = currencyName;
            long subtotal;
            try {
                subtotal = Math.multiplyExact(entry.unitValue(), entry.count());
            } catch (final ArithmeticException ignored) {
                subtotal = Long.MAX_VALUE;
            }
            final MutableSummaryRow row = totalsByCurrency.computeIfAbsent(
                    currencyCodeKey,
                    ignored -> new MutableSummaryRow(currencyNameValue, currencyCodeKey, 0L)
            );
            // A later entry of the same currency fills in a real name when the row so far only has
            // a blank or "Unknown" one.
            if ((row.currencyName == null || row.currencyName.isBlank() || "Unknown".equalsIgnoreCase(row.currencyName)) && currencyNameValue != null
                    && !currencyNameValue.isBlank()) {
                row.currencyName = currencyNameValue;
            }
            long updated;
            try {
                updated = Math.addExact(row.totalValue, subtotal);
            } catch (final ArithmeticException ignored) {
                updated = Long.MAX_VALUE;
            }
            row.totalValue = updated;
        }

        return totalsByCurrency.values().stream()
                .map(MutableSummaryRow::freeze)
                .sorted(Comparator.comparing(SummaryRow::currencyName, String.CASE_INSENSITIVE_ORDER)
                        .thenComparing(SummaryRow::currencyCode, String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    /**
     * Counts every money item in each slot the player's inventory container reports, including
     * items inside wallets. An empty list is returned when there is no local player.
     */
    private List<RowEntry> playerRows() {
        final Minecraft minecraft = this.minecraft;
        if (minecraft == null || minecraft.player == null) {
            return List.of();
        }

        final Map<UUID, MutableRowEntry> rows = new LinkedHashMap<>();
        for (int slot = 0; slot < minecraft.player.getInventory().getContainerSize(); slot++) {
            this.addClientStack(rows, minecraft.player.getInventory().getItem(slot));
        }
        return rows.values().stream().map(MutableRowEntry::freeze).toList();
    }

    /**
     * Reserve rows carry no player count, and their counts are clamped into int range by safeInt.
     */
    private List<RowEntry> reserveRows() {
        return ClientCashRegisterState.entries(this.menu.blockPos()).stream()
                .map(entry -> new RowEntry(
                        entry.denominationId(),
                        entry.denominationName(),
                        entry.currencyCode(),
                        entry.unitValue(),
                        0,
                        safeInt(entry.count()),
                        entry.displayStack().copy()
                ))
                .toList();
    }

    /**
     * Adds a money stack's full count to its denomination row, then recurses into wallet contents,
     * so money inside nested wallets is counted too. A stack is checked both as money and as a
     * wallet.
     */
    private void addClientStack(final Map<UUID, MutableRowEntry> rows, final ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return;
        }

        final MoneyItemData money = stack.get(ModDataComponents.MONEY_DATA.get());
        if (money != null && money.hasMonetaryValue()) {
            rows.computeIfAbsent(
                    money.denominationId(),
                    id -> new MutableRowEntry(new RowEntry(
                            id,
                            money.denominationName(),
                            money.currencyCode(),
                            money.value(),
                            0,
                            0,
                            copySingle(stack)
                    ))
            ).playerCount += stack.getCount();
        }

        final WalletContents walletContents = stack.get(ModDataComponents.WALLET_CONTENTS.get());
        if (walletContents == null) {
            return;
        }
        for (final ItemStack stored : walletContents.stacks()) {
            if (!stored.isEmpty()) {
                this.addClientStack(rows, stored);
            }
        }
    }

    /**
     * Keeps the offset between 0 and size − 6. Ten rows allow offsets 0 to 4, while three rows
     * force 0.
     */
    private static int clampScroll(final int offset, final int size) {
        return Mth.clamp(offset, 0, Math.max(0, size - VISIBLE_ROWS));
    }

    /**
     * Narrows a count to int: negative values become 0 and anything above Integer.MAX_VALUE
     * saturates.
     */
    private static int safeInt(final long value) {
        return value > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) Math.max(0L, value);
    }

    /**
     * A zero delta shows just the count; otherwise the signed delta goes in parentheses, such as
     * "2(+3)" or "5(-3)", since negative numbers already carry their minus sign.
     */
    private String formatCount(final int base, final int delta) {
        if (delta == 0) {
            return Integer.toString(base);
        }
        return base + "(" + (delta > 0 ? "+" : "") + delta + ")";
    }

    private String trimToWidth(final String value, final int width) {
        return this.font.plainSubstrByWidth(value, width);
    }

    /**
     * Cuts names over 10 characters and appends the code. "Golden Marks" with code "GMK" becomes
     * "Golden Mar... (GMK)". A blank code shows as "???".
     */
    private String summaryDisplayName(final SummaryRow row) {
        final String fullName = this.summaryFullName(row);
        final String code = row.currencyCode() == null || row.currencyCode().isBlank() ? "???" : row.currencyCode();
        String namePart = fullName;
        if (namePart.length() > SUMMARY_NAME_MAX_CHARS) {
            namePart = namePart.substring(0, SUMMARY_NAME_MAX_CHARS) + "...";
        }
        return namePart + " (" + code + ")";
    }

    private String summaryFullName(final SummaryRow row) {
        return row == null || row.currencyName() == null || row.currencyName().isBlank() ? "Unknown" : row.currencyName();
    }

    private boolean isSummaryNameTruncated(final SummaryRow row) {
        return this.summaryFullName(row).length() > SUMMARY_NAME_MAX_CHARS;
    }

    /**
     * Only managers get these tooltips. On the summary panel a hovered row whose name was cut
     * shows the full name. On the move panel the 16 × 16 item icon shows the denomination name and
     * unit value, and the label-less Confirm button shows "Confirm". At most one tooltip is drawn
     * per frame.
     */
    private void renderCustomTooltips(final GuiGraphics guiGraphics, final int mouseX, final int mouseY) {
        final CashRegisterBlockEntity blockEntity = this.blockEntity();
        if (blockEntity == null || !this.canManage(blockEntity)) {
            return;
        }

        if (this.isSummaryPanel()) {
            final List<SummaryRow> rows = this.summaryRows();
            for (int row = 0; row < VISIBLE_ROWS; row++) {
                final int index = this.rowScrollOffset + row;
                if (index >= rows.size()) {
                    break;
                }
                final int x = this.leftPos + ROW_X;
                final int y = this.topPos + ROW_Y + row * ROW_STEP;
                if (mouseX < x || mouseX >= x + ROW_WIDTH || mouseY < y || mouseY >= y + ROW_HEIGHT) {
                    continue;
                }
                final SummaryRow entry = rows.get(index);
                if (this.isSummaryNameTruncated(entry)) {
                    guiGraphics.renderTooltip(this.font, Component.literal(this.summaryFullName(entry)), mouseX, mouseY);
                    return;
                }
            }
            return;
        }

        if (!this.isMovePanel()) {
            return;
        }

        final List<RowEntry> rows = this.currentRows();
        for (int row = 0; row < VISIBLE_ROWS; row++) {
            final int index = this.rowScrollOffset + row;
            if (index >= rows.size()) {
                break;
            }
            final int x = this.leftPos + ITEM_RENDER_X;
            final int y = this.topPos + ROW_Y + row * ROW_STEP + 1;
            if (mouseX < x || mouseX >= x + 16 || mouseY < y || mouseY >= y + 16) {
                continue;
            }

            final RowEntry entry = rows.get(index);
            final List<FormattedCharSequence> tooltip = List.of(
                    Component.literal(entry.name()).getVisualOrderText(),
                    Component.literal("Value: " + MoneyMath.format(entry.unitValue()) + " " + entry.currencyCode()).getVisualOrderText()
            );
            guiGraphics.renderTooltip(this.font, tooltip, mouseX, mouseY);
            return;
        }

        if (this.confirmButton != null && this.confirmButton.visible) {
            final int x = this.confirmButton.getX();
            final int y = this.confirmButton.getY();
            if (mouseX >= x && mouseX < x + this.confirmButton.getWidth()
                    && mouseY >= y && mouseY < y + this.confirmButton.getHeight()) {
                guiGraphics.renderTooltip(this.font, Component.literal("Confirm"), mouseX, mouseY);
            }
        }
    }

    /**
     * The theme depends only on which block sits at the menu position: either safe block uses the
     * grey theme, anything else or no block entity uses the cash register look.
     */
    private boolean usesSafeTheme() {
        final CashRegisterBlockEntity blockEntity = this.blockEntity();
        if (blockEntity == null) {
            return false;
        }
        final BlockState state = blockEntity.getBlockState();
        return state.is(ModBlocks.SAFE.get()) || state.is(ModBlocks.NETHERITE_SAFE.get());
    }

    /**
     * Each texture and colour getter below picks the safe or cash register variant of the same
     * element through usesSafeTheme.
     */
    private ResourceLocation screenTexture() {
        return this.usesSafeTheme() ? SAFE_SCREEN_TEXTURE : CASH_REGISTER_SCREEN_TEXTURE;
    }

    private ResourceLocation flapTexture() {
        return this.usesSafeTheme() ? SAFE_FLAP_TEXTURE : CASH_REGISTER_FLAP_TEXTURE;
    }

    private ResourceLocation movePanelTexture() {
        return this.usesSafeTheme() ? SAFE_MOVE_PANEL_TEXTURE : CASH_REGISTER_MOVE_PANEL_TEXTURE;
    }

    private ResourceLocation moneyRowTexture() {
        return this.usesSafeTheme() ? SAFE_MONEY_ROW_TEXTURE : CASH_REGISTER_MONEY_ROW_TEXTURE;
    }

    private ResourceLocation moveButtonTexture() {
        return this.usesSafeTheme() ? SAFE_MOVE_BUTTON_TEXTURE : CASH_REGISTER_MOVE_BUTTON_TEXTURE;
    }

    private ResourceLocation moveLeftTexture() {
        return this.usesSafeTheme() ? SAFE_MOVE_LEFT_TEXTURE : CASH_REGISTER_MOVE_LEFT_TEXTURE;
    }

    private ResourceLocation moveRightTexture() {
        return this.usesSafeTheme() ? SAFE_MOVE_RIGHT_TEXTURE : CASH_REGISTER_MOVE_RIGHT_TEXTURE;
    }

    private ResourceLocation scrollbarTrackTexture() {
        return this.usesSafeTheme() ? SAFE_SCROLLBAR_TRACK_TEXTURE : CASH_REGISTER_SCROLLBAR_TRACK_TEXTURE;
    }

    private ResourceLocation scrollbarThumbTexture() {
        return this.usesSafeTheme() ? SAFE_SCROLLBAR_THUMB_TEXTURE : CASH_REGISTER_SCROLLBAR_THUMB_TEXTURE;
    }

    private ResourceLocation withdrawInputLeftTexture() {
        return this.usesSafeTheme() ? SAFE_WITHDRAW_INPUT_LEFT_TEXTURE : CASH_REGISTER_WITHDRAW_INPUT_LEFT_TEXTURE;
    }

    private ResourceLocation withdrawInputMiddleTexture() {
        return this.usesSafeTheme() ? SAFE_WITHDRAW_INPUT_MIDDLE_TEXTURE : CASH_REGISTER_WITHDRAW_INPUT_MIDDLE_TEXTURE;
    }

    private ResourceLocation withdrawInputRightTexture() {
        return this.usesSafeTheme() ? SAFE_WITHDRAW_INPUT_RIGHT_TEXTURE : CASH_REGISTER_WITHDRAW_INPUT_RIGHT_TEXTURE;
    }

    private ResourceLocation genericButtonTexture() {
        return this.usesSafeTheme() ? SAFE_GENERIC_BUTTON_TEXTURE : CASH_REGISTER_GENERIC_BUTTON_TEXTURE;
    }

    private ResourceLocation longGenericButtonTexture() {
        return this.usesSafeTheme() ? SAFE_GENERIC_BUTTON_TEXTURE : CASH_REGISTER_LONG_GENERIC_BUTTON_TEXTURE;
    }

    private int lockedTextColor() {
        return this.usesSafeTheme() ? SAFE_LOCKED_TEXT_COLOR : CASH_REGISTER_LOCKED_TEXT_COLOR;
    }

    private int mainTextColor() {
        return this.usesSafeTheme() ? SAFE_MAIN_TEXT_COLOR : CASH_REGISTER_MAIN_TEXT_COLOR;
    }

    private int secondaryTextColor() {
        return this.usesSafeTheme() ? SAFE_SECONDARY_TEXT_COLOR : CASH_REGISTER_SECONDARY_TEXT_COLOR;
    }

    private int pendingTextColor() {
        return this.usesSafeTheme() ? SAFE_PENDING_TEXT_COLOR : CASH_REGISTER_PENDING_TEXT_COLOR;
    }

    private int withdrawInputTextColor() {
        return this.usesSafeTheme() ? SAFE_WITHDRAW_INPUT_TEXT_COLOR : CASH_REGISTER_WITHDRAW_INPUT_TEXT_COLOR;
    }

    private int activeButtonTextColor() {
        return this.usesSafeTheme() ? SAFE_ACTIVE_TEXT_COLOR : BRASS_TEXT_COLOR;
    }

    private int inactiveButtonTextColor() {
        return this.usesSafeTheme() ? SAFE_INACTIVE_TEXT_COLOR : CASH_REGISTER_SECONDARY_TEXT_COLOR;
    }

    /**
     * Darkens custom button textures to 75% under the safe theme. Every caller must follow up with
     * resetButtonTint, or later draws would stay darkened.
     */
    private void applySafeButtonTint() {
        if (this.usesSafeTheme()) {
            RenderSystem.setShaderColor(0.75F, 0.75F, 0.75F, 1.0F);
        }
    }

    private void resetButtonTint() {
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Looked up fresh on each call from the client level at the menu's position. It returns null
     * when the chunk has no block entity there or it is of another type, and every caller handles
     * that null.
     */
    private CashRegisterBlockEntity blockEntity() {
        final Minecraft minecraft = this.minecraft;
        if (minecraft == null || minecraft.level == null) {
            return null;
        }
        return minecraft.level.getBlockEntity(this.menu.blockPos()) instanceof CashRegisterBlockEntity blockEntity ? blockEntity : null;
    }

    private boolean canManage(final CashRegisterBlockEntity blockEntity) {
        return this.minecraft != null
                && this.minecraft.player != null
                && blockEntity.canManage(this.minecraft.player);
    }

    /**
     * A payer view needs a locked block, an open payment request and a player who cannot manage
     * it, so manager and payer views never apply at the same time.
     */
    private boolean isPayerView(final CashRegisterBlockEntity blockEntity) {
        return this.minecraft != null
                && this.minecraft.player != null
                && blockEntity != null
                && blockEntity.isLocked()
                && blockEntity.hasPaymentRequest()
                && !blockEntity.canManage(this.minecraft.player);
    }

    private boolean isMainMenu() {
        return this.activePanel == MainPanel.MAIN_MENU;
    }

    private boolean isMovePanel() {
        return this.activePanel == MainPanel.MOVE;
    }

    private boolean isSummaryPanel() {
        return this.activePanel == MainPanel.SUMMARY;
    }
    private boolean isScrollablePanel() {
        return this.isMovePanel() || this.isSummaryPanel();
    }

    private boolean isWithdrawPanel() {
        return this.activePanel == MainPanel.WITHDRAW;
    }

    /**
     * Deposit and withdraw share the same widgets and request flow; only the direction sent and
     * the button label differ.
     */
    private boolean isTransferOptionsPanel() {
        return this.activePanel == MainPanel.WITHDRAW || this.activePanel == MainPanel.DEPOSIT;
    }

    private boolean shouldShowLockButton() {
        final CashRegisterBlockEntity blockEntity = this.blockEntity();
        return blockEntity != null && this.canManage(blockEntity);
    }

    private boolean canInteractWithScrollbar(final double mouseX, final double mouseY) {
        final CashRegisterBlockEntity blockEntity = this.blockEntity();
        if (blockEntity == null || !this.canManage(blockEntity) || !this.isScrollablePanel()) {
            return false;
        }
        if (!this.hasScrollableRows()) {
            return false;
        }
        final int x = this.leftPos + SCROLLBAR_X;
        final int y = this.topPos + SCROLLBAR_Y;
        return mouseX >= x && mouseX < x + SCROLLBAR_WIDTH && mouseY >= y && mouseY < y + SCROLLBAR_HEIGHT;
    }

    private boolean hasScrollableRows() {
        return this.currentScrollableRowCount() > VISIBLE_ROWS;
    }

    /**
     * Uses the same formula as renderScrollbar, so mouse hit-testing matches where the thumb is
     * drawn; it returns the track top when nothing scrolls.
     */
    private int currentThumbTop() {
        final int maxOffset = Math.max(0, this.currentScrollableRowCount() - VISIBLE_ROWS);
        if (maxOffset <= 0) {
            return this.topPos + SCROLLBAR_Y;
        }
        final float progress = (float) this.rowScrollOffset / maxOffset;
        return this.topPos + SCROLLBAR_Y + Mth.floor(progress * (SCROLLBAR_HEIGHT - THUMB_HEIGHT));
    }

    /**
     * Maps the thumb's intended top position to a row offset, rounding to the nearest row. With 10
     * rows (max offset 4), a thumb 53 px below the track top gives progress 0.5, and floor(0.5 × 4
     * + 0.5) = 2.
     */
    private void updateScrollFromMouseY(final int mouseY) {
        final int maxOffset = Math.max(0, this.currentScrollableRowCount() - VISIBLE_ROWS);
        if (maxOffset <= 0) {
            this.rowScrollOffset = 0;
            this.refreshButtons();
            return;
        }
        final int trackTop = this.topPos + SCROLLBAR_Y;
        final int travel = SCROLLBAR_HEIGHT - THUMB_HEIGHT;
        final int thumbTop = mouseY - this.scrollbarDragOffsetY;
        final float progress = travel <= 0 ? 0.0F : (float) (thumbTop - trackTop) / travel;
        this.rowScrollOffset = Mth.clamp(Mth.floor(progress * maxOffset + 0.5F), 0, maxOffset);
        this.refreshButtons();
    }

    /**
     * One merged line of the move panel: how many of this denomination the player holds and how
     * many the reserve holds, with a one-item icon stack.
     */
    private record RowEntry(UUID denominationId, String name, String currencyCode, long unitValue, int playerCount, int reserveCount, ItemStack displayStack) {
    }

    private record SummaryRow(String currencyName, String currencyCode, long totalValue) {
    }

    /**
     * Accumulator for summaryRows. The code is the grouping key and fixed, while the name may be
     * upgraded and the total grows.
     */
    private static final class MutableSummaryRow {
        private String currencyName;
        private final String currencyCode;
        private long totalValue;

        private MutableSummaryRow(final String currencyName, final String currencyCode, final long totalValue) {
            this.currencyName = currencyName;
            this.currencyCode = currencyCode;
            this.totalValue = totalValue;
        }

        private SummaryRow freeze() {
            return new SummaryRow(this.currencyName, this.currencyCode, this.totalValue);
        }
    }

    private enum WithdrawChoice {
        LOWER,
        UPPER
    }

    private enum PaymentChoice {
        LOWER,
        UPPER,
        EXACT
    }

    /**
     * A withdraw or deposit option: its total value and the per-denomination deltas to queue,
     * already signed for the direction (positive into the register).
     */
    private record WithdrawPreview(long totalValue, Map<UUID, Integer> deltaToRegisterByDenomination) {
    }

    private record PaymentPreview(long netValue, double percentageOfTarget) {
    }

    /**
     * Accumulator used while merging player and reserve rows. The display stack is copied on the
     * way in and out, so the frozen rows never share an ItemStack with it.
     */
    private static final class MutableRowEntry {
        private final UUID denominationId;
        private final String name;
        private final String currencyCode;
        private final long unitValue;
        private final ItemStack displayStack;
        private int playerCount;
        private int reserveCount;

        private MutableRowEntry(final RowEntry entry) {
            this.denominationId = entry.denominationId();
            this.name = entry.name();
            this.currencyCode = entry.currencyCode();
            this.unitValue = entry.unitValue();
            this.displayStack = entry.displayStack().copy();
            this.playerCount = entry.playerCount();
            this.reserveCount = entry.reserveCount();
        }

        private RowEntry freeze() {
            return new RowEntry(
                    this.denominationId,
                    this.name,
                    this.currencyCode,
                    this.unitValue,
                    this.playerCount,
                    this.reserveCount,
                    this.displayStack.copy()
            );
        }
    }

    /**
     * A one-item copy of a stack, used as a row icon without changing the player's stack.
     */
    private static ItemStack copySingle(final ItemStack stack) {
        final ItemStack copy = stack.copy();
        copy.setCount(1);
        return copy;
    }

    /**
     * Flap button whose icon follows the block entity's lock state on every frame, so it updates
     * as soon as the state changes, with no rebuild.
     */
    private final class LockFlapButton extends Button {
        private LockFlapButton(final int x, final int y, final OnPress onPress) {
            super(x, y, FLAP_WIDTH, FLAP_HEIGHT, Component.empty(), onPress, DEFAULT_NARRATION);
        }

        @Override
        protected void renderWidget(final GuiGraphics guiGraphics, final int mouseX, final int mouseY, final float partialTick) {
            final CashRegisterBlockEntity blockEntity = CashRegisterScreen.this.blockEntity();
            final ResourceLocation icon = blockEntity != null && blockEntity.isLocked() ? LOCKED_ICON : UNLOCKED_ICON;
            guiGraphics.blit(CashRegisterScreen.this.flapTexture(), this.getX(), this.getY(), 0, 0, this.width, this.height, this.width, this.height);
            guiGraphics.blit(icon, this.getX(), this.getY() + 2, 0, 0, 16, 16, 16, 16);
        }
    }

    /**
     * Rebuilds the queue from scratch. Give All fills rows in sorted order until the reserve
     * capacity runs out: with 10 free slots and player counts 6 then 8, it queues +6 and then +4.
     * Get All queues each reserve count as a negative delta with no capacity check.
     */
    private void selectAll(final MoveCashRegisterAllPayload.Direction direction) {
        if (!this.isMovePanel()) return;
        this.pendingToRegister.clear();
        for (final RowEntry entry : this.currentRows()) {
            if (direction == MoveCashRegisterAllPayload.Direction.PLAYER_TO_REGISTER) {
                // Recomputed on every row because pendingNetToReserve already includes the rows
                // queued earlier in this loop.
                final int remaining = this.remainingReserveCapacityForSelection();
                if (remaining <= 0) break;
                if (entry.playerCount() > 0) {
                    final int toMove = Math.min(entry.playerCount(), remaining);
                    if (toMove > 0) this.pendingToRegister.put(entry.denominationId(), toMove);
                }
            } else {
                if (entry.reserveCount() > 0) {
                    this.pendingToRegister.put(entry.denominationId(), -entry.reserveCount());
                }
            }
        }
        this.awaitingSync = false;
        this.refreshButtons();
    }

    /**
     * With no block entity the capacity is treated as unlimited; otherwise the configured maximum
     * is narrowed to int.
     */
    private int reserveMaxDenominations() {
        final CashRegisterBlockEntity blockEntity = this.blockEntity();
        if (blockEntity == null) {
            return Integer.MAX_VALUE;
        }
        return safeInt(blockEntity.maxTotalDenominations());
    }

    /**
     * Total item count across all reserve entries, with each count clamped to int range.
     */
    private int reserveCurrentDenominations() {
        int total = 0;
        for (final SyncCashRegisterReservePayload.Entry entry : ClientCashRegisterState.entries(this.menu.blockPos())) {
            if (entry == null) continue;
            total = Mth.clamp(total + safeInt(entry.count()), 0, Integer.MAX_VALUE);
        }
        return total;
    }

    /**
     * Net number of items the queued moves would add to the reserve; negative when more is queued
     * to leave than to enter.
     */
    private int pendingNetToReserve() {
        int total = 0;
        for (final int delta : this.pendingToRegister.values()) {
            total = Mth.clamp(total + delta, Integer.MIN_VALUE, Integer.MAX_VALUE);
        }
        return total;
    }

    /**
     * Free reserve slots after the queued moves. With a maximum of 100, 90 stored and +5 queued, 5
     * remain. The projected count never goes below 0 and the result never goes below 0.
     */
    private int remainingReserveCapacityForSelection() {
        final int projected = Mth.clamp(this.reserveCurrentDenominations() + this.pendingNetToReserve(), 0, Integer.MAX_VALUE);
        return Math.max(0, this.reserveMaxDenominations() - projected);
    }

    /**
     * Switching is only allowed from the main menu. Choosing any panel other than move drops
     * queued moves and any scrollbar drag. All withdraw and payment results, awaiting flags and
     * status messages are cleared so no old options carry into the new panel.
     */
    private void selectPanel(final MainPanel panel) {
        if (!this.isMainMenu()) {
            return;
        }
        this.activePanel = panel == null ? MainPanel.MAIN_MENU : panel;
        if (!this.isMovePanel()) {
            this.pendingToRegister.clear();
            this.awaitingSync = false;
            this.draggingScrollbar = false;
        }
        this.awaitingWithdrawValidation = false;
        this.withdrawValidationStartedAtMs = 0L;
        this.clearWithdrawResults(true);
        this.awaitingPaymentValidation = false;
        this.clearPaymentResults(true);
        this.refreshButtons();
    }

    private WithdrawPreview selectedWithdrawPreview() {
        if (this.selectedWithdrawChoice == WithdrawChoice.LOWER) {
            return this.lowerWithdrawPreview;
        }
        if (this.selectedWithdrawChoice == WithdrawChoice.UPPER) {
            return this.upperWithdrawPreview;
        }
        return null;
    }

    /**
     * The clearStatus flag lets callers keep the last status message, as reserve syncs and new
     * Validate requests do, or wipe it, as panel switches do.
     */
    private void clearWithdrawResults(final boolean clearStatus) {
        this.lowerWithdrawPreview = null;
        this.upperWithdrawPreview = null;
        this.selectedWithdrawChoice = null;
        this.withdrawResultCurrencyCode = "";
        this.withdrawTargetValue = 0L;
        if (clearStatus) {
            this.withdrawStatusMessage = "";
        }
    }

    private void clearPaymentResults(final boolean clearStatus) {
        this.lowerPaymentPreview = null;
        this.upperPaymentPreview = null;
        this.selectedPaymentChoice = null;
        this.paymentExactMatch = false;
        this.paymentResultCurrencyCode = "";
        this.paymentTargetValue = 0L;
        if (clearStatus) {
            this.paymentStatusMessage = "";
        }
    }

    /**
     * Turns one server option into a preview, or null if it has no value or no usable entries.
     * Counts become +n for deposits and −n for withdrawals. For example, 3 items become +3 into
     * the register or −3 out of it. The map is stored as an unmodifiable copy.
     */
    private WithdrawPreview toWithdrawPreview(
            final SyncCashRegisterWithdrawOptionsPayload.Option option,
            final RequestCashRegisterWithdrawOptionsPayload.Direction direction
    ) {
        if (option == null || option.totalValue() <= 0L || option.entries() == null || option.entries().isEmpty()) {
            return null;
        }

        final Map<UUID, Integer> deltas = new LinkedHashMap<>();
        final boolean toRegister = direction == RequestCashRegisterWithdrawOptionsPayload.Direction.PLAYER_TO_REGISTER;
        for (final SyncCashRegisterWithdrawOptionsPayload.Entry entry : option.entries()) {
            if (entry == null || entry.denominationId() == null || entry.count() <= 0L) {
                continue;
            }
            final int count = safeInt(entry.count());
            if (count <= 0) {
                continue;
            }
            deltas.put(entry.denominationId(), toRegister ? count : -count);
        }
        if (deltas.isEmpty()) {
            return null;
        }

        return new WithdrawPreview(option.totalValue(), Map.copyOf(deltas));
    }

    /**
     * Options with no positive net value are treated as absent, which hides their button.
     */
    private PaymentPreview toPaymentPreview(final SyncCashRegisterPaymentOptionsPayload.Option option) {
        if (option == null || option.netValue() <= 0L) {
            return null;
        }

        return new PaymentPreview(
                option.netValue(),
                option.percentageOfTarget()
        );
    }

    /**
     * Arrow for one visible row slot. The click is passed to changeRowDelta with the slot index
     * and direction, and the icon matches the direction.
     */
    private final class RowArrowButton extends Button {
        private final int visibleRow;
        private final boolean playerToRegister;

        private RowArrowButton(final int x, final int y, final int visibleRow, final boolean playerToRegister) {
            super(x, y, ARROW_SIZE, ARROW_SIZE, Component.empty(), button -> CashRegisterScreen.this.changeRowDelta(visibleRow, playerToRegister), DEFAULT_NARRATION);
            this.visibleRow = visibleRow;
            this.playerToRegister = playerToRegister;
        }

        @Override
        protected void renderWidget(final GuiGraphics guiGraphics, final int mouseX, final int mouseY, final float partialTick) {
            final ResourceLocation icon = this.playerToRegister ? CashRegisterScreen.this.moveRightTexture() : CashRegisterScreen.this.moveLeftTexture();
            CashRegisterScreen.this.applySafeButtonTint();
            guiGraphics.blit(icon, this.getX(), this.getY(), 0, 0, this.width, this.height, this.width, this.height);
            CashRegisterScreen.this.resetButtonTint();
        }
    }

    /**
     * Draws only a texture with no text; the "Confirm" meaning comes from the hover tooltip in
     * renderCustomTooltips.
     */
    private final class ConfirmButton extends Button {
        private ConfirmButton(final int x, final int y) {
            super(x, y, CONFIRM_BUTTON_WIDTH, CONFIRM_BUTTON_HEIGHT, Component.empty(), button -> CashRegisterScreen.this.sendConfirm(), DEFAULT_NARRATION);
        }

        @Override
        protected void renderWidget(final GuiGraphics guiGraphics, final int mouseX, final int mouseY, final float partialTick) {
            CashRegisterScreen.this.applySafeButtonTint();
            guiGraphics.blit(CashRegisterScreen.this.moveButtonTexture(), this.getX(), this.getY(), 0, 0, this.width, this.height, this.width, this.height);
            CashRegisterScreen.this.resetButtonTint();
        }
    }

    /**
     * Themed text button. The shorter constructors default to 44 × 18 and the regular texture. The
     * label is centred, assuming 8 px high text, and is drawn with the active or inactive theme
     * colour so disabled buttons look dimmed.
     */
    private final class GenericTextButton extends Button {
        private final boolean longTexture;

        private GenericTextButton(final int x, final int y, final Component label, final Runnable action) {
            this(x, y, GENERIC_BUTTON_WIDTH, GENERIC_BUTTON_HEIGHT, label, action, false);
        }

        private GenericTextButton(final int x, final int y, final int width, final int height, final Component label, final Runnable action) {
            this(x, y, width, height, label, action, false);
        }

        private GenericTextButton(final int x, final int y, final int width, final int height, final Component label, final Runnable action, final boolean longTexture) {
            super(x, y, width, height, label, button -> action.run(), DEFAULT_NARRATION);
            this.longTexture = longTexture;
        }

        @Override
        protected void renderWidget(final GuiGraphics guiGraphics, final int mouseX, final int mouseY, final float partialTick) {
            CashRegisterScreen.this.applySafeButtonTint();
            guiGraphics.blit(this.longTexture ? CashRegisterScreen.this.longGenericButtonTexture() : CashRegisterScreen.this.genericButtonTexture(), this.getX(), this.getY(), 0, 0, this.width, this.height, this.width, this.height);
            CashRegisterScreen.this.resetButtonTint();
            final int color = this.active ? CashRegisterScreen.this.activeButtonTextColor() : CashRegisterScreen.this.inactiveButtonTextColor();
            guiGraphics.drawCenteredString(CashRegisterScreen.this.font, this.getMessage(), this.getX() + this.width / 2, this.getY() + (this.height - 8) / 2, color);
        }
    }
}
