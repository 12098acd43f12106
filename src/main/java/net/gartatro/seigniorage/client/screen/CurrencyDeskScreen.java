/*
 * Runs the client screen of a currency desk menu. A rail of tabs on the left picks either the
 * create tab or a currency. The create tab holds a form for a new currency's name, three-letter
 * code, unit and 4x4 symbol. A currency tab has four subtabs: a summary, a denomination list (with
 * a create mode and an issuance-orders mode), an issuance-value graph and the member list. Layout
 * is written in a 256x256 local space: drawing pushes a pose scaled by uiScale, while widgets and
 * hit tests convert through sx, sy, sw and sh. Widgets for every view are built once in init, and
 * syncCreateWidgetState, run each tick and after each state change, decides which are visible and
 * active. A confirm popup blocks the rest of the screen until Yes or No, and requests leave as
 * payloads sent to the server.
 */
package net.gartatro.seigniorage.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import net.gartatro.seigniorage.client.CoinPalette;
import net.gartatro.seigniorage.economy.GroupRole;
import net.gartatro.seigniorage.economy.MoneyMath;
import net.gartatro.seigniorage.item.ModItems;
import net.gartatro.seigniorage.menu.CurrencyDeskMenu;
import net.gartatro.seigniorage.money.IssuanceOrderPlanner;
import net.gartatro.seigniorage.money.MoneyItemData;
import net.gartatro.seigniorage.money.MoneyKind;
import net.gartatro.seigniorage.network.CreateCurrencyDeskPayload;
import net.gartatro.seigniorage.network.CreateDenominationDeskPayload;
import net.gartatro.seigniorage.network.CreateIssuanceOrdersDeskPayload;
import net.gartatro.seigniorage.network.ManageDenominationDeskPayload;
import net.gartatro.seigniorage.registry.ModDataComponents;
import org.lwjgl.glfw.GLFW;

/**
 * Reads all tab, denomination and member data from the menu's tabs() list. The only state kept
 * here is the UI state: selection, scroll offsets, designer values and the popup.
 */
public final class CurrencyDeskScreen extends AbstractContainerScreen<CurrencyDeskMenu> {
    /**
     * The panel is scaled to fit 90% of the tighter screen dimension. Example: a 427x240 GUI gives
     * 427*0.9/256 = 1.50 and 240*0.9/256 = 0.84375, so uiScale is 0.84375.
     */
    private static final float MAX_SCREEN_SHARE = 0.90F;
    /**
     * Each blit below passes the texture's own size as the source size. Caps and corners are drawn
     * whole, while the 1-pixel middle slices are stretched to fill.
     */
    private static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/currency_desk/currency_desk_background.png");
    private static final ResourceLocation TAB_OWNER = ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/currency_desk/currency_tab_owner.png");
    private static final ResourceLocation TAB_MEMBER = ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/currency_desk/currency_tab_member.png");
    private static final ResourceLocation TAB_CREATE = ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/currency_desk/currency_tab_create.png");
    private static final ResourceLocation TAB_MORE = ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/currency_desk/currency_tab_more.png");
    private static final ResourceLocation TAB_HOVER = ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/currency_desk/currency_tab_hover.png");
    private static final ResourceLocation TAB_OWNER_ICON = ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/currency_desk/currency_tab_owner_icon.png");
    private static final ResourceLocation TAB_MEMBER_ICON = ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/currency_desk/currency_tab_member_icon.png");
    private static final ResourceLocation INPUT_LEFT = ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/currency_desk/input/input_left.png");
    private static final ResourceLocation INPUT_MIDDLE = ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/currency_desk/input/input_middle.png");
    private static final ResourceLocation INPUT_RIGHT = ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/currency_desk/input/input_right.png");
    private static final ResourceLocation BUTTON_LEFT = ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/currency_desk/button/button_left.png");
    private static final ResourceLocation BUTTON_MIDDLE = ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/currency_desk/button/button_middle.png");
    private static final ResourceLocation BUTTON_RIGHT = ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/currency_desk/button/button_right.png");
    private static final ResourceLocation BUTTON_YES = ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/currency_desk/button/button_yes.png");
    private static final ResourceLocation BUTTON_NO = ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/currency_desk/button/button_no.png");
    private static final ResourceLocation BUTTON_ERASE = ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/currency_desk/button/button_erase.png");
    private static final ResourceLocation BUTTON_DISCONTINUE = ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/currency_desk/button/button_discontinue.png");
    private static final ResourceLocation POPUP_TOP_LEFT = ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/currency_desk/popup/popup_top_left.png");
    private static final ResourceLocation POPUP_TOP = ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/currency_desk/popup/popup_top.png");
    private static final ResourceLocation POPUP_TOP_RIGHT = ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/currency_desk/popup/popup_top_right.png");
    private static final ResourceLocation POPUP_LEFT = ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/currency_desk/popup/popup_left.png");
    private static final ResourceLocation POPUP_CENTER = ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/currency_desk/popup/popup_center.png");
    private static final ResourceLocation POPUP_RIGHT = ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/currency_desk/popup/popup_right.png");
    private static final ResourceLocation POPUP_BOTTOM_LEFT = ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/currency_desk/popup/popup_bottom_left.png");
    private static final ResourceLocation POPUP_BOTTOM = ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/currency_desk/popup/popup_bottom.png");
    private static final ResourceLocation POPUP_BOTTOM_RIGHT = ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/currency_desk/popup/popup_bottom_right.png");
    private static final ResourceLocation SUBTAB_SUMMARY = ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/currency_desk/subtab/summary.png");
    private static final ResourceLocation SUBTAB_DENOMINATIONS = ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/currency_desk/subtab/denominations.png");
    private static final ResourceLocation SUBTAB_ANALYSIS = ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/currency_desk/subtab/analysis.png");
    private static final ResourceLocation SUBTAB_GROUP = ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/currency_desk/subtab/group.png");
    private static final ResourceLocation LIST_TOP_LEFT = ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/currency_desk/list_background/list_top_left.png");
    private static final ResourceLocation LIST_TOP = ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/currency_desk/list_background/list_top.png");
    private static final ResourceLocation LIST_MIDDLE = ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/gui/currency_desk/list_background/list_middle.png");

    /**
     * The unit for every *_X, *_Y and *_WIDTH constant in this class: positions are in this
     * 256x256 space before uiScale is applied.
     */
    private static final int BACKGROUND_WIDTH = 256;
    private static final int BACKGROUND_HEIGHT = 256;
    /**
     * Input frames are three-slice: 6-pixel caps and a 1-pixel middle stretched between them, as
     * drawn by renderInputFrame.
     */
    private static final int INPUT_HEIGHT = 16;
    private static final int INPUT_LEFT_WIDTH = 6;
    private static final int INPUT_MIDDLE_WIDTH = 1;
    private static final int INPUT_RIGHT_WIDTH = 6;
    private static final int INPUT_TEXT_INSET_X = 6;
    private static final int INPUT_TEXT_INSET_Y = 4;
    /**
     * SlicedButton uses 4-pixel caps and a stretched 1-pixel middle, all at this height.
     */
    private static final int BUTTON_HEIGHT = 16;
    private static final int BUTTON_LEFT_WIDTH = 4;
    private static final int BUTTON_MIDDLE_WIDTH = 1;
    private static final int BUTTON_RIGHT_WIDTH = 4;
    /**
     * The fixed size of the Yes and No popup buttons, which are textures with no drawn text.
     */
    private static final int DEDICATED_BUTTON_WIDTH = 18;
    private static final int DEDICATED_BUTTON_HEIGHT = BUTTON_HEIGHT;
    private static final int TAB_WIDTH = 48;
    private static final int TAB_HEIGHT = 24;
    private static final int TAB_SPACING = 2;
    private static final int MAX_VISIBLE_TABS = 8;
    /**
     * 8 tabs of 24 plus 7 gaps of 2 gives 206 local pixels.
     */
    private static final int TAB_RAIL_HEIGHT = MAX_VISIBLE_TABS * TAB_HEIGHT + (MAX_VISIBLE_TABS - 1) * TAB_SPACING;
    private static final int TAB_START_Y = 25;
    private static final int TAB_GAP = 6;
    /**
     * Negative, so the tab rail hangs left of the background: -54 is the 48-pixel tab width plus
     * the 6-pixel gap.
     */
    private static final int TAB_X = -54;
    /**
     * Multiplied into the shader colour for tabs and subtabs that are not selected; the colour is
     * reset to white right after each blit.
     */
    private static final float UNSELECTED_TINT = 0.72F;
    private static final int TAB_ICON_X = 4;
    private static final int TAB_ICON_Y = 8;
    private static final int TAB_ICON_SIZE = 8;
    /**
     * 4 + 8 + 4 = 16: the code text starts past the 8-pixel role icon with 4 pixels on each side.
     */
    private static final int TAB_TEXT_LEFT = TAB_ICON_X + TAB_ICON_SIZE + 4;
    private static final int TAB_TEXT_RIGHT_PADDING = 4;
    private static final int LABEL_COLOR = 0x3F3122;
    private static final int INPUT_TEXT_COLOR = 0xF2F2EE;
    private static final int BUTTON_TEXT_COLOR = INPUT_TEXT_COLOR;
    private static final int GRID_EMPTY_COLOR = 0xFFF2F2EB;
    private static final int GRID_FULL_COLOR = 0xFF4B4B43;
    private static final int GRID_BORDER_COLOR = 0xFF4B4A47;
    private static final int GRID_HOVER_COLOR = 0x80B7B7B1;
    private static final int POPUP_TEXT_COLOR = 0xFF3F3122;
    private static final int SCREEN_OVERLAY_COLOR = 0x90000000;
    /**
     * Create form rows: labels at x 32, fields at x 72, rows 32 apart, with each label 4 below its
     * field's top so it lines up with the field text.
     */
    private static final int NAME_LABEL_X = 32;
    private static final int NAME_LABEL_Y = 56;
    private static final int NAME_FIELD_X = 72;
    private static final int NAME_FIELD_Y = 52;
    private static final int NAME_FIELD_WIDTH = 92;
    private static final int CODE_LABEL_X = 32;
    private static final int CODE_LABEL_Y = 88;
    private static final int CODE_FIELD_X = 72;
    private static final int CODE_FIELD_Y = 84;
    private static final int CODE_FIELD_WIDTH = 44;
    private static final int UNIT_LABEL_X = 32;
    private static final int UNIT_LABEL_Y = 120;
    private static final int UNIT_FIELD_X = 72;
    private static final int UNIT_FIELD_Y = 116;
    private static final int UNIT_FIELD_WIDTH = 92;
    /**
     * The symbol grid is 4x4 cells of 11 pixels, so 44x44 local pixels, starting at (181, 64) on
     * the create panel.
     */
    private static final int GRID_X = 181;
    private static final int GRID_Y = 64;
    private static final int GRID_DIMENSION = 4;
    private static final int GRID_CELL_SIZE = 11;
    private static final int CREATE_BUTTON_CENTER_X = 113;
    private static final int CREATE_BUTTON_Y = 160;
    private static final int ERROR_X = 32;
    private static final int ERROR_Y = 192;
    private static final int ERROR_WIDTH = 192;
    private static final int ERROR_COLOR = 0x9C2F28;
    /**
     * The popup is centred in the panel: (256 - 136) / 2 = 60 and (256 - 72) / 2 = 92.
     */
    private static final int POPUP_WIDTH = 136;
    private static final int POPUP_HEIGHT = 72;
    private static final int POPUP_BUTTON_HEIGHT = 20;
    private static final int BUTTON_TEXT_PADDING = 14;
    private static final int BUTTON_MIN_WIDTH = 22;
    private static final int POPUP_BUTTON_GAP = 8;
    private static final int POPUP_CORNER = 4;
    private static final int SUBTAB_WIDTH = 48;
    private static final int SUBTAB_HEIGHT = 24;
    private static final int SUBTAB_GAP = 2;
    /**
     * Four 48-wide subtabs with three 2-pixel gaps: 192 + 6 = 198.
     */
    private static final int SUBTAB_TOTAL_WIDTH = SUBTAB_WIDTH * 4 + SUBTAB_GAP * 3;
    /**
     * (256 - 198) / 2 = 29, so the subtab strip is centred.
     */
    private static final int SUBTAB_START_X = (BACKGROUND_WIDTH - SUBTAB_TOTAL_WIDTH) / 2;
    private static final int SUBTAB_Y = 18;
    private static final int SUMMARY_LABEL_X = 32;
    private static final int SUMMARY_VALUE_X = 32;
    private static final int SUMMARY_NAME_LABEL_Y = 72;
    private static final int SUMMARY_NAME_VALUE_Y = 84;
    private static final int SUMMARY_CODE_LABEL_Y = 110;
    private static final int SUMMARY_CODE_VALUE_Y = 122;
    private static final int SUMMARY_UNIT_LABEL_Y = 148;
    private static final int SUMMARY_UNIT_VALUE_Y = 160;
    private static final int SUMMARY_SYMBOL_LABEL_X = 180;
    private static final int SUMMARY_SYMBOL_LABEL_Y = 72;
    private static final int SUMMARY_SYMBOL_GRID_X = GRID_X;
    private static final int SUMMARY_SYMBOL_GRID_Y = 88;
    private static final int SUMMARY_ROLE_LABEL_X = 32;
    private static final int SUMMARY_ROLE_Y = 224;
    /**
     * The erase button sits in the bottom-right corner of the summary view, on the same baseline y
     * of 224 as the role line.
     */
    private static final int ERASE_BUTTON_X = 224;
    private static final int ERASE_BUTTON_Y = 224;
    private static final int ERASE_BUTTON_SIZE = BUTTON_HEIGHT;
    private static final int ANALYSIS_TOTAL_LABEL_X = 32;
    private static final int ANALYSIS_TOTAL_LABEL_Y = 58;
    private static final int ANALYSIS_TOTAL_VALUE_X = 32;
    private static final int ANALYSIS_TOTAL_VALUE_Y = 72;
    private static final int ANALYSIS_DECOMMISSIONED_LABEL_X = 32;
    private static final int ANALYSIS_DECOMMISSIONED_LABEL_Y = 82;
    private static final int ANALYSIS_DECOMMISSIONED_VALUE_X = 32;
    private static final int ANALYSIS_DECOMMISSIONED_VALUE_Y = 96;
    /**
     * The graph spans x 36..220 and y 118..212 in local space.
     */
    private static final int ANALYSIS_GRAPH_X = 36;
    private static final int ANALYSIS_GRAPH_Y = 118;
    private static final int ANALYSIS_GRAPH_WIDTH = 184;
    private static final int ANALYSIS_GRAPH_HEIGHT = 94;
    private static final int ANALYSIS_AXIS_COLOR = 0xFF4B4B43;
    private static final int ANALYSIS_GRID_COLOR = 0x26B7B7B1;
    private static final int ANALYSIS_LINE_COLOR = 0xFF2C7A68;
    private static final int ANALYSIS_POINT_COLOR = 0xFF18483E;
    private static final int ANALYSIS_LABEL_COLOR = 0xFF5C4A36;

    private static final int LIST_CORNER = 2;
    /**
     * The two denomination action buttons stack above the list: issuance orders at y 46 and create
     * at y 66.
     */
    private static final int DENOMINATIONS_ISSUANCE_BUTTON_Y = 46;
    private static final int DENOMINATIONS_BUTTON_Y = 66;
    private static final int DENOMINATIONS_LIST_X = 32;
    private static final int DENOMINATIONS_LIST_Y = 98;
    private static final int DENOMINATIONS_LIST_WIDTH = 192;
    private static final int DENOMINATIONS_LIST_HEIGHT = 128;
    /**
     * The scrollbar is 6 pixels right of the list, whose right edge is 32 + 192 = 224.
     */
    private static final int DENOM_SCROLLBAR_X = 230;
    private static final int DENOM_SCROLLBAR_Y = DENOMINATIONS_LIST_Y;
    private static final int DENOM_SCROLLBAR_WIDTH = 6;
    private static final int DENOM_SCROLLBAR_HEIGHT = DENOMINATIONS_LIST_HEIGHT;
    private static final int DENOM_SCROLLBAR_TRACK_COLOR = 0x3C4B4B43;
    private static final int DENOM_SCROLLBAR_THUMB_COLOR = 0xFFB7B7B1;
    private static final int DENOM_SCROLLBAR_THUMB_HOVER_COLOR = GRID_EMPTY_COLOR;
    private static final int DENOM_TABLE_HEADER_Y = 86;
    /**
     * The row pitch is 22 + 2 = 24, so (128 - 8) / 24 gives 5 visible rows in the denomination
     * list.
     */
    private static final int DENOM_ROW_HEIGHT = 22;
    private static final int DENOM_ROW_GAP = 2;
    private static final int DENOM_ROW_ITEM_SIZE = 12;
    private static final int DENOM_ACTION_BUTTON_SIZE = 16;
    private static final int DENOM_TABLE_INSET_X = 8;
    /**
     * Column chain: icon at 32 + 8 = 40, name at 40 + 12 + 4 = 56, value at 56 + 52 + 24 = 132.
     */
    private static final int DENOM_ICON_X = DENOMINATIONS_LIST_X + DENOM_TABLE_INSET_X;
    private static final int DENOM_NAME_VALUE_X = DENOM_ICON_X + DENOM_ROW_ITEM_SIZE + 4;
    private static final int DENOM_NAME_WIDTH = 52;
    private static final int DENOM_VALUE_VALUE_X = DENOM_NAME_VALUE_X + DENOM_NAME_WIDTH + 24;
    private static final int DENOM_VALUE_WIDTH = 28;
    /**
     * 132 + 28 + 12 = 172 for the issued count.
     */
    private static final int DENOM_ISSUED_VALUE_X = DENOM_VALUE_VALUE_X + DENOM_VALUE_WIDTH + 12;
    private static final int DENOM_ISSUED_WIDTH = 20;
    /**
     * 172 + 20 + 10 = 202, so the 16-pixel action button ends at 218, inside the list's right edge
     * of 224.
     */
    private static final int DENOM_ACTION_BUTTON_X = DENOM_ISSUED_VALUE_X + DENOM_ISSUED_WIDTH + 10;
    private static final int DENOM_ACTION_BUTTON_Y_OFFSET = 3;
    private static final int DENOM_NAME_HEADER_X = DENOM_NAME_VALUE_X;
    private static final int DENOM_VALUE_HEADER_X = DENOM_VALUE_VALUE_X;
    /**
     * Fixed at 170, two pixels left of the issued values at 172.
     */
    private static final int DENOM_ISSUED_HEADER_X = 170;
    private static final int DENOM_CARD_STATUS_COLOR = 0x7F5D3C;
    private static final int DENOM_ROW_TEXT_COLOR = 0xFFE7DED0;
    private static final int DENOM_ROW_MUTED_COLOR = 0xFFD0BEA7;
    private static final int DENOM_ROW_SEPARATOR_COLOR = 0x26F2F2EB;
    private static final int DENOM_ISSUANCE_COPIES_X = DENOMINATIONS_LIST_X;
    /**
     * The copies label sits at y 78, and its input frame 4 higher at 74 so the frame text lines up
     * with the label.
     */
    private static final int DENOM_ISSUANCE_COPIES_Y = DENOM_TABLE_HEADER_Y - 8;
    private static final int DENOM_ISSUANCE_COPIES_INPUT_X = DENOM_ISSUANCE_COPIES_X + 48;
    private static final int DENOM_ISSUANCE_COPIES_INPUT_Y = DENOM_ISSUANCE_COPIES_Y - 4;
    private static final int DENOM_ISSUANCE_COPIES_INPUT_WIDTH = 30;
    private static final int DENOM_ISSUANCE_HEADER_Y = DENOM_TABLE_HEADER_Y + 6;
    /**
     * The issuance header repeats the card-view chain: name at 56, value at 132, then amount at
     * 132 + 28 + 30 = 190.
     */
    private static final int DENOM_ISSUANCE_NAME_HEADER_X = DENOMINATIONS_LIST_X + DENOM_TABLE_INSET_X + DENOM_ROW_ITEM_SIZE + 4;
    private static final int DENOM_ISSUANCE_VALUE_HEADER_X = DENOM_ISSUANCE_NAME_HEADER_X + DENOM_NAME_WIDTH + 24;
    private static final int DENOM_ISSUANCE_AMOUNT_HEADER_X = DENOM_ISSUANCE_VALUE_HEADER_X + DENOM_VALUE_WIDTH + 30;
    private static final int DENOM_ISSUANCE_AMOUNT_INPUT_X = DENOM_ISSUANCE_AMOUNT_HEADER_X;
    /**
     * The amount frame is 28 wide from x 190, ending at 218 like the card-view action button.
     */
    private static final int DENOM_ISSUANCE_AMOUNT_INPUT_WIDTH = 28;
    private static final int DENOM_ISSUANCE_CREATE_BUTTON_X = DENOMINATIONS_LIST_X;
    /**
     * 160 + 72 = 232, near the bottom of the panel.
     */
    private static final int DENOM_ISSUANCE_CREATE_BUTTON_Y = CREATE_BUTTON_Y + 72;
    private static final int DENOM_CREATE_NAME_LABEL_Y = 104;
    private static final int DENOM_CREATE_NAME_FIELD_Y = 100;
    private static final int DENOM_CREATE_VALUE_LABEL_Y = 132;
    private static final int DENOM_CREATE_VALUE_FIELD_Y = 128;
    private static final int DENOM_CREATE_LEFT_LABEL_X = 32;
    private static final int DENOM_CREATE_LEFT_FIELD_X = 82;
    private static final int DENOM_CREATE_INPUT_WIDTH = 102;
    private static final int DENOM_CREATE_ASPECT_BUTTON_X = 28;
    private static final int DENOM_CREATE_ASPECT_BUTTON_Y = 82;
    private static final int DENOM_CREATE_VARIANT_BUTTON_X = 128;
    private static final int DENOM_CREATE_VARIANT_BUTTON_Y = DENOM_CREATE_ASPECT_BUTTON_Y;
    private static final int DENOM_CREATE_BUTTON_WIDTH = 82;
    private static final int DENOM_CREATE_PREVIEW_X = 184;
    private static final int DENOM_CREATE_PREVIEW_Y = 98;
    private static final int DENOM_CREATE_PREVIEW_WIDTH = 42;
    private static final int DENOM_CREATE_PREVIEW_HEIGHT = 42;
    private static final int DENOM_CREATE_PREVIEW_ITEM_SIZE = 34;
    private static final int DENOM_CREATE_SLIDER_LABEL_X = 30;
    private static final int DENOM_CREATE_SLIDER_X = 86;
    private static final int DENOM_CREATE_SLIDER_WIDTH = 140;
    private static final int DENOM_CREATE_SLIDER_HEIGHT = 12;
    private static final int DENOM_CREATE_HUE_Y = 170;
    private static final int DENOM_CREATE_SATURATION_Y = 186;
    private static final int DENOM_CREATE_VALUE_Y = 202;
    private static final int DENOM_CREATE_FINISH_Y = 218;
    private static final int DENOM_CREATE_BACK_BUTTON_X = 28;
    private static final int DENOM_CREATE_BACK_BUTTON_Y = 62;
    private static final int DENOM_CREATE_CONFIRM_BUTTON_X = 174;
    private static final int DENOM_CREATE_CONFIRM_BUTTON_Y = CREATE_BUTTON_Y + 72;

    private static final int GROUP_TABLE_HEADER_Y = 86;
    private static final int GROUP_LIST_X = 32;
    private static final int GROUP_LIST_Y = 98;
    private static final int GROUP_LIST_WIDTH = 192;
    private static final int GROUP_LIST_HEIGHT = 128;
    private static final int GROUP_ROW_HEIGHT = 22;
    private static final int GROUP_ROW_GAP = 2;
    private static final int GROUP_PLAYER_HEADER_X = 40;
    private static final int GROUP_ROLE_HEADER_X = 172;
    private static final int GROUP_PLAYER_VALUE_X = 40;
    private static final int GROUP_PLAYER_WIDTH = 116;
    private static final int GROUP_ROLE_VALUE_X = 172;
    private static final int GROUP_ROLE_WIDTH = 32;

    /**
     * The id goes into the denomination payload and the preview item; the label is shown on the
     * variant button. selectedDenominationVariantIndex indexes into whichever list matches the
     * aspect.
     */
    private static final List<TemplateOption> COIN_TEMPLATE_OPTIONS = List.of(
            new TemplateOption("coin", "Classic"),
            new TemplateOption("tiny_coin", "Tiny"),
            new TemplateOption("cap_coin", "Cap"),
            new TemplateOption("cog_coin", "Cog"),
            new TemplateOption("tiny_cog_coin", "Tiny Cog"),
            new TemplateOption("nut_coin", "Nut"),
            new TemplateOption("seal_coin", "Seal")
    );
    /**
     * Bill templates, picked by currentTemplateOptions when the aspect is BILL.
     */
    private static final List<TemplateOption> BILL_TEMPLATE_OPTIONS = List.of(
            new TemplateOption("bill", "Standard"),
            new TemplateOption("tiny_bill", "Tiny"),
            new TemplateOption("tiny_ticket_bill", "Tiny Ticket"),
            new TemplateOption("sticker_bill", "Sticker"),
            new TemplateOption("ticket_bill", "Ticket"),
            new TemplateOption("vertical_bill", "Vertical"),
            new TemplateOption("voucher_bill", "Voucher")
    );

    /**
     * The create tab's symbol, one flag per cell in row-major order (index = row * 4 + column).
     * symbolBitmap16 packs it into bits.
     */
    private final boolean[] symbolPixels = new boolean[GRID_DIMENSION * GRID_DIMENSION];
    /**
     * Index into menu.tabs(), or -1 when there are no tabs; init clamps it into range.
     */
    private int selectedTabIndex;
    /**
     * Index of the first tab shown when more than MAX_VISIBLE_TABS tabs exist; it is ignored
     * otherwise.
     */
    private int tabScrollOffset;
    /**
     * First visible row of the denomination list. It is shared by the card view and the issuance
     * view, and both designer resets set it back to 0.
     */
    private int denominationListScrollOffset;
    private CurrencySubview selectedCurrencySubview = CurrencySubview.SUMMARY;
    /**
     * Set in init and used by every local-to-screen conversion and every scaled pose.
     */
    private float uiScale;
    /**
     * Every click handler here that sets one of these two modes true sets the other false, so the
     * denominations view shows the list, the create form or the issuance form.
     */
    private boolean denominationCreateMode;
    private boolean denominationIssuanceOrdersMode;
    private DenominationAspectType selectedDenominationAspect = DenominationAspectType.COIN;
    /**
     * Set back to 0 whenever the aspect changes, because it indexes the aspect's own template
     * list.
     */
    private int selectedDenominationVariantIndex;
    /**
     * Slider positions in 0..1. Hue is seeded from the currency on each designer reset; the others
     * start at 0.72.
     */
    private float denominationHue;
    private float denominationSaturation = 0.72F;
    private float denominationValueLevel = 0.72F;
    private float denominationFinish = 0.72F;

    private EditBox nameInput;
    private EditBox codeInput;
    private EditBox unitInput;
    private EditBox denominationNameInput;
    private EditBox denominationValueInput;
    private EditBox issuanceCopiesInput;
    /**
     * One amount box per visible row, reused as the list scrolls.
     */
    private final List<EditBox> issuanceAmountInputs = new ArrayList<>();
    /**
     * Parallel to issuanceAmountInputs: the denomination id each slot shows, or null for an empty
     * slot.
     */
    private final List<UUID> issuanceAmountTargets = new ArrayList<>();
    /**
     * Entered amounts keyed by denomination id, so values survive scrolling while the boxes are
     * rebound to other rows.
     */
    private final Map<UUID, String> issuanceAmountValues = new HashMap<>();
    private SlicedButton createButton;
    private SlicedButton createIssuanceOrdersButton;
    private SlicedButton createDenominationButton;
    private SlicedButton denominationBackButton;
    private SlicedButton denominationIssuanceOrdersBackButton;
    private SlicedButton denominationIssuanceCreateButton;
    private SlicedButton denominationAspectButton;
    private SlicedButton denominationVariantButton;
    private SlicedButton denominationConfirmButton;
    private TexturedButton eraseButton;
    private TexturedButton confirmYesButton;
    private TexturedButton confirmNoButton;
    private boolean draggingDenominationHue;
    private boolean draggingDenominationSaturation;
    private boolean draggingDenominationValue;
    private boolean draggingDenominationFinish;
    /**
     * While true, syncCreateWidgetState hides every widget but Yes and No, and mouse handling
     * stops before subtabs, rows, sliders and the grid.
     */
    private boolean showConfirmPopup;
    /**
     * Null means Yes creates the currency from the form. Otherwise Yes sends a
     * ManageDenominationDeskPayload for this denomination id.
     */
    private UUID pendingDenominationActionId;
    /**
     * True when the pending row has been ordered or issued, by the same rule that picks the
     * discontinue texture.
     */
    private boolean pendingDenominationDiscontinue;
    /**
     * Built once from the menu and held for the screen's life; null when the menu's message is
     * blank, so nothing is drawn.
     */
    private final Component statusMessage;

    public CurrencyDeskScreen(CurrencyDeskMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = BACKGROUND_WIDTH;
        this.imageHeight = BACKGROUND_HEIGHT;
        // Moves the inventory label far outside the panel.
        this.inventoryLabelY = 1000;
        // Taken from the menu before init runs; init clamps it against the current tab count.
        this.selectedTabIndex = menu.initialSelectedIndex();
        // A blank message from the menu becomes null rather than an empty component, so
        // renderStatusMessage can skip drawing.
        this.statusMessage = menu.statusMessage().isBlank() ? null : Component.literal(menu.statusMessage());
    }

    @Override
    protected void init() {
        // The 0.10 floor keeps the layout from collapsing on a tiny window.
        uiScale = Math.max(0.10F, Math.min((width * MAX_SCREEN_SHARE) / BACKGROUND_WIDTH, (height * MAX_SCREEN_SHARE) / BACKGROUND_HEIGHT));
        // The image size must be set before super.init, which centres the panel by computing
        // leftPos and topPos from imageWidth and imageHeight.
        imageWidth = Math.max(1, Math.round(BACKGROUND_WIDTH * uiScale));
        imageHeight = Math.max(1, Math.round(BACKGROUND_HEIGHT * uiScale));
        super.init();

        // An empty tab list leaves no selection, so every is*Selected check returns false and no
        // panel draws.
        if (menu.tabs().isEmpty()) {
            selectedTabIndex = -1;
        } else {
            selectedTabIndex = Math.max(0, Math.min(selectedTabIndex, menu.tabs().size() - 1));
        }

        // Clamps the offset first, so ensureSelectedTabIsReachable starts from a legal scroll
        // position.
        tabScrollOffset = clampTabScrollOffset(tabScrollOffset);
        ensureSelectedTabIsReachable();

        // Widgets are placed in screen pixels with the uiScale just computed. Creating them once
        // here and only toggling them later keeps the widget list fixed per init.
        initCreateWidgets();
        syncCreateWidgetState();
    }

    private void initCreateWidgets() {
        // Each EditBox is inset by 6 and 4 local pixels into the frame that renderInputFrame
        // draws, and narrowed by both insets: 92 - 12 = 80 local pixels for the name.
        nameInput = addRenderableWidget(new EditBox(font, sx(NAME_FIELD_X + INPUT_TEXT_INSET_X), sy(NAME_FIELD_Y + INPUT_TEXT_INSET_Y), sw(NAME_FIELD_WIDTH - INPUT_TEXT_INSET_X * 2), sh(8), Component.literal("Currency Name")));
        nameInput.setMaxLength(32);
        nameInput.setBordered(false);
        nameInput.setTextColor(INPUT_TEXT_COLOR);
        nameInput.setTextColorUneditable(INPUT_TEXT_COLOR);
        // Every keystroke re-runs the sync, so the create button turns active the moment the form
        // becomes valid.
        nameInput.setResponder(value -> syncCreateWidgetState());

        codeInput = addRenderableWidget(new EditBox(font, sx(CODE_FIELD_X + INPUT_TEXT_INSET_X), sy(CODE_FIELD_Y + INPUT_TEXT_INSET_Y), sw(CODE_FIELD_WIDTH - INPUT_TEXT_INSET_X * 2), sh(8), Component.literal("Currency Code")));
        // Three characters at most; isCreateFormValid also requires exactly three.
        codeInput.setMaxLength(3);
        codeInput.setBordered(false);
        codeInput.setTextColor(INPUT_TEXT_COLOR);
        codeInput.setTextColorUneditable(INPUT_TEXT_COLOR);
        // Normalises the code to upper-case ASCII letters: typing "us1d" becomes "USD". setValue
        // fires this responder again with the cleaned text, and that second call reaches the sync.
        codeInput.setResponder(value -> {
            // Locale.ROOT keeps the upper-casing independent of the player's locale.
            String normalized = value.toUpperCase(Locale.ROOT).replaceAll("[^A-Z]", "");
            if (!normalized.equals(value)) {
                codeInput.setValue(normalized);
                return;
            }

            syncCreateWidgetState();
        });

        unitInput = addRenderableWidget(new EditBox(font, sx(UNIT_FIELD_X + INPUT_TEXT_INSET_X), sy(UNIT_FIELD_Y + INPUT_TEXT_INSET_Y), sw(UNIT_FIELD_WIDTH - INPUT_TEXT_INSET_X * 2), sh(8), Component.literal("Unit Name")));
        unitInput.setMaxLength(32);
        unitInput.setBordered(false);
        unitInput.setTextColor(INPUT_TEXT_COLOR);
        unitInput.setTextColorUneditable(INPUT_TEXT_COLOR);
        unitInput.setResponder(value -> syncCreateWidgetState());

        denominationNameInput = addRenderableWidget(new EditBox(font, sx(DENOM_CREATE_LEFT_FIELD_X + INPUT_TEXT_INSET_X), sy(DENOM_CREATE_NAME_FIELD_Y + INPUT_TEXT_INSET_Y), sw(DENOM_CREATE_INPUT_WIDTH - INPUT_TEXT_INSET_X * 2), sh(8), Component.literal("Denomination Name")));
        denominationNameInput.setMaxLength(32);
        denominationNameInput.setBordered(false);
        denominationNameInput.setTextColor(INPUT_TEXT_COLOR);
        denominationNameInput.setTextColorUneditable(INPUT_TEXT_COLOR);
        denominationNameInput.setResponder(value -> syncCreateWidgetState());

        denominationValueInput = addRenderableWidget(new EditBox(font, sx(DENOM_CREATE_LEFT_FIELD_X + INPUT_TEXT_INSET_X), sy(DENOM_CREATE_VALUE_FIELD_Y + INPUT_TEXT_INSET_Y), sw(DENOM_CREATE_INPUT_WIDTH - INPUT_TEXT_INSET_X * 2), sh(8), Component.literal("Denomination Value")));
        denominationValueInput.setMaxLength(16);
        denominationValueInput.setBordered(false);
        denominationValueInput.setTextColor(INPUT_TEXT_COLOR);
        denominationValueInput.setTextColorUneditable(INPUT_TEXT_COLOR);
        denominationValueInput.setResponder(value -> syncCreateWidgetState());

        issuanceCopiesInput = addRenderableWidget(new EditBox(font, sx(DENOM_ISSUANCE_COPIES_INPUT_X + INPUT_TEXT_INSET_X), sy(DENOM_ISSUANCE_COPIES_INPUT_Y + INPUT_TEXT_INSET_Y), sw(DENOM_ISSUANCE_COPIES_INPUT_WIDTH - INPUT_TEXT_INSET_X * 2), sh(8), Component.literal("Issuance Copies")));
        // Four digits at most, so copies parse to 9999 or less without overflowing an int.
        issuanceCopiesInput.setMaxLength(4);
        issuanceCopiesInput.setBordered(false);
        issuanceCopiesInput.setTextColor(INPUT_TEXT_COLOR);
        issuanceCopiesInput.setTextColorUneditable(INPUT_TEXT_COLOR);
        // Strips non-digits the same way as the code field: setValue re-enters this responder with
        // the clean text.
        issuanceCopiesInput.setResponder(value -> {
            String normalized = value.replaceAll("[^0-9]", "");
            if (!normalized.equals(value)) {
                issuanceCopiesInput.setValue(normalized);
                return;
            }

            syncCreateWidgetState();
        });

        // denominationVisibleRows is (128 - 8) / 24 = 5, so five amount fields are created. A resize
        // runs init again, so the fields and targets of the last init are dropped first.
        issuanceAmountTargets.clear();
        issuanceAmountInputs.clear();
        // Each slot's y follows the row formula: list top 98 + 4, plus the slot times the pitch of
        // 24, plus the button offset of 3 and the text inset of 4. Slot 0 lands at y 109.
        for (int slot = 0; slot < denominationVisibleRows(); slot++) {
            // Starts unbound; syncCreateWidgetState binds slots to rows once the issuance view is
            // shown.
            issuanceAmountTargets.add(null);
            EditBox amountInput = addRenderableWidget(new EditBox(
                    font,
                    sx(DENOM_ISSUANCE_AMOUNT_INPUT_X + INPUT_TEXT_INSET_X),
                    sy(DENOMINATIONS_LIST_Y + 4 + slot * (DENOM_ROW_HEIGHT + DENOM_ROW_GAP) + DENOM_ACTION_BUTTON_Y_OFFSET + 4),
                    sw(DENOM_ISSUANCE_AMOUNT_INPUT_WIDTH - INPUT_TEXT_INSET_X * 2),
                    sh(8),
                    Component.literal("Issuance Amount")
            ));
            // Nine digits caps the amount at 999,999,999, below the int limit, so the parse in
            // issuanceSelections cannot overflow.
            amountInput.setMaxLength(9);
            amountInput.setBordered(false);
            amountInput.setTextColor(INPUT_TEXT_COLOR);
            amountInput.setTextColorUneditable(INPUT_TEXT_COLOR);
            // Copied into an effectively final local so the responder lambda can capture its own
            // slot.
            int slotIndex = slot;
            amountInput.setResponder(value -> {
                String normalized = value.replaceAll("[^0-9]", "");
                if (!normalized.equals(value)) {
                    amountInput.setValue(normalized);
                    return;
                }

                // An unbound slot has no denomination to store a value for, so its text is not
                // recorded.
                UUID target = issuanceAmountTargets.get(slotIndex);
                if (target == null) {
                    return;
                }

                // An empty box removes the entry, so issuanceSelections skips that denomination
                // rather than reading an empty string.
                if (normalized.isBlank()) {
                    issuanceAmountValues.remove(target);
                } else {
                    issuanceAmountValues.put(target, normalized);
                }
            });
            issuanceAmountInputs.add(amountInput);
        }

        Component createText = Component.translatable("screen.seigniorage.currency_desk.create_button");
        // The width fits the translated text: text width + 14, and at least 22.
        int createButtonWidth = localButtonWidth(createText);
        // Centred on local x 113: the left edge is 113 minus half the width. Both the screen size
        // and the local size are passed so SlicedButton can scale its slices.
        createButton = addRenderableWidget(new SlicedButton(
                sx(CREATE_BUTTON_CENTER_X - (createButtonWidth / 2)),
                sy(CREATE_BUTTON_Y),
                sw(createButtonWidth),
                sh(BUTTON_HEIGHT),
                createButtonWidth,
                BUTTON_HEIGHT,
                createText,
                button -> {
                    // The create button does not send anything itself. It opens the popup with no
                    // pending denomination, so Yes goes to confirmCreateCurrency.
                    showConfirmPopup = true;
                    pendingDenominationActionId = null;
                    pendingDenominationDiscontinue = false;
                    syncCreateWidgetState();
                }
        ));

        Component createDenominationText = Component.translatable("screen.seigniorage.currency_desk.denominations.create_button");
        // Extra padding of 12 and 24 local pixels on top of localButtonWidth makes these two
        // buttons wider than the text needs.
        int createDenominationButtonWidth = localButtonWidth(createDenominationText) + 12;
        Component createIssuanceOrdersText = Component.translatable("screen.seigniorage.currency_desk.denominations.issue_orders_button");
        int createIssuanceOrdersButtonWidth = localButtonWidth(createIssuanceOrdersText) + 24;
        // Centred horizontally in the 256-wide panel.
        createIssuanceOrdersButton = addRenderableWidget(new SlicedButton(
                sx((BACKGROUND_WIDTH - createIssuanceOrdersButtonWidth) / 2),
                sy(DENOMINATIONS_ISSUANCE_BUTTON_Y),
                sw(createIssuanceOrdersButtonWidth),
                sh(BUTTON_HEIGHT),
                createIssuanceOrdersButtonWidth,
                BUTTON_HEIGHT,
                createIssuanceOrdersText,
                button -> {
                    // The issuance designer is reset before the mode turns on, so copies and
                    // amounts left from an earlier visit start empty.
                    denominationCreateMode = false;
                    resetIssuanceDesigner();
                    denominationIssuanceOrdersMode = true;
                    showConfirmPopup = false;
                    syncCreateWidgetState();
                }
        ));
        createDenominationButton = addRenderableWidget(new SlicedButton(
                sx((BACKGROUND_WIDTH - createDenominationButtonWidth) / 2),
                sy(DENOMINATIONS_BUTTON_Y),
                sw(createDenominationButtonWidth),
                sh(BUTTON_HEIGHT),
                createDenominationButtonWidth,
                BUTTON_HEIGHT,
                createDenominationText,
                button -> {
                    // Seeds the designer from the selected tab before entering create mode, so the
                    // hue starts at the currency's derived hue and the inputs are empty.
                    resetDenominationDesigner(getSelectedTab());
                    denominationCreateMode = true;
                    denominationIssuanceOrdersMode = false;
                    showConfirmPopup = false;
                    syncCreateWidgetState();
                    // Puts the keyboard focus on the name box so the player can type at once.
                    if (denominationNameInput != null) {
                        setFocused(denominationNameInput);
                    }
                }
        ));
        Component backText = Component.translatable("screen.seigniorage.currency_desk.denominations.back_button");
        int backButtonWidth = localButtonWidth(backText);
        denominationBackButton = addRenderableWidget(new SlicedButton(
                sx(DENOM_CREATE_BACK_BUTTON_X),
                sy(DENOM_CREATE_BACK_BUTTON_Y),
                sw(backButtonWidth),
                sh(BUTTON_HEIGHT),
                backButtonWidth,
                BUTTON_HEIGHT,
                backText,
                button -> {
                    denominationCreateMode = false;
                    syncCreateWidgetState();
                }
        ));
        // Shares the position and text of the create-mode back button; the sync shows only the one
        // matching the current mode.
        denominationIssuanceOrdersBackButton = addRenderableWidget(new SlicedButton(
                sx(DENOM_CREATE_BACK_BUTTON_X),
                sy(DENOM_CREATE_BACK_BUTTON_Y),
                sw(backButtonWidth),
                sh(BUTTON_HEIGHT),
                backButtonWidth,
                BUTTON_HEIGHT,
                backText,
                button -> {
                    denominationIssuanceOrdersMode = false;
                    resetIssuanceDesigner();
                    syncCreateWidgetState();
                }
        ));
        Component createIssuanceText = Component.translatable("screen.seigniorage.currency_desk.denominations.issuance.create_button");
        int createIssuanceButtonWidth = localButtonWidth(createIssuanceText) + 12;
        // Sends the issuance orders directly, with no popup; confirmCreateIssuanceOrders re-checks
        // validity first.
        denominationIssuanceCreateButton = addRenderableWidget(new SlicedButton(
                sx(DENOM_ISSUANCE_CREATE_BUTTON_X),
                sy(DENOM_ISSUANCE_CREATE_BUTTON_Y),
                sw(createIssuanceButtonWidth),
                sh(BUTTON_HEIGHT),
                createIssuanceButtonWidth,
                BUTTON_HEIGHT,
                createIssuanceText,
                button -> confirmCreateIssuanceOrders()
        ));
        Component createDenominationConfirmText = Component.translatable("screen.seigniorage.currency_desk.denominations.confirm_create_button");
        int createDenominationConfirmWidth = localButtonWidth(createDenominationConfirmText);
        // Also skips the popup and calls confirmCreateDenomination, which re-checks the form
        // before sending.
        denominationConfirmButton = addRenderableWidget(new SlicedButton(
                sx(DENOM_CREATE_CONFIRM_BUTTON_X),
                sy(DENOM_CREATE_CONFIRM_BUTTON_Y),
                sw(createDenominationConfirmWidth),
                sh(BUTTON_HEIGHT),
                createDenominationConfirmWidth,
                BUTTON_HEIGHT,
                createDenominationConfirmText,
                button -> confirmCreateDenomination()
        ));
        denominationAspectButton = addRenderableWidget(new SlicedButton(
                sx(DENOM_CREATE_ASPECT_BUTTON_X),
                sy(DENOM_CREATE_ASPECT_BUTTON_Y),
                sw(DENOM_CREATE_BUTTON_WIDTH),
                sh(BUTTON_HEIGHT),
                DENOM_CREATE_BUTTON_WIDTH,
                BUTTON_HEIGHT,
                currentAspectMessage(),
                button -> {
                    // Toggles between the two aspects and resets the variant to 0, since the old
                    // index belongs to the other template list.
                    selectedDenominationAspect = selectedDenominationAspect == DenominationAspectType.COIN
                            ? DenominationAspectType.BILL
                            : DenominationAspectType.COIN;
                    // Both labels are refreshed here so they update at once, before the next sync.
                    selectedDenominationVariantIndex = 0;
                    denominationAspectButton.setMessage(currentAspectMessage());
                    denominationVariantButton.setMessage(currentVariantMessage());
                    syncCreateWidgetState();
                }
        ));
        denominationVariantButton = addRenderableWidget(new SlicedButton(
                sx(DENOM_CREATE_VARIANT_BUTTON_X),
                sy(DENOM_CREATE_VARIANT_BUTTON_Y),
                sw(DENOM_CREATE_BUTTON_WIDTH),
                sh(BUTTON_HEIGHT),
                DENOM_CREATE_BUTTON_WIDTH,
                BUTTON_HEIGHT,
                currentVariantMessage(),
                button -> {
                    List<TemplateOption> options = currentTemplateOptions();
                    // Cycles through the templates and wraps: with 7 options, index 6 goes back to
                    // 0.
                    selectedDenominationVariantIndex = (selectedDenominationVariantIndex + 1) % options.size();
                    denominationVariantButton.setMessage(currentVariantMessage());
                }
        ));

        // Shown only on the summary view while no denomination of the currency has been ordered or
        // issued (see syncCreateWidgetState).
        eraseButton = addRenderableWidget(new TexturedButton(
                sx(ERASE_BUTTON_X),
                sy(ERASE_BUTTON_Y),
                sw(ERASE_BUTTON_SIZE),
                sh(ERASE_BUTTON_SIZE),
                ERASE_BUTTON_SIZE,
                ERASE_BUTTON_SIZE,
                BUTTON_ERASE,
                Component.translatable("screen.seigniorage.currency_desk.erase_button"),
                button -> {
                    if (minecraft != null && minecraft.player != null) {
                        minecraft.player.sendSystemMessage(Component.literal("Currency erase is not implemented yet."));
                    }
                }
        ));

        // The popup buttons are placed in screen pixels once here. popupY is the scaled popup top,
        // and the buttons sit 42 scaled pixels below it.
        int popupX = sx((BACKGROUND_WIDTH - POPUP_WIDTH) / 2);
        int popupY = sy((BACKGROUND_HEIGHT - POPUP_HEIGHT) / 2);
        int popupButtonY = popupY + sh(POPUP_HEIGHT - 30);
        Component yesText = Component.translatable("screen.seigniorage.currency_desk.confirm_yes");
        Component noText = Component.translatable("screen.seigniorage.currency_desk.confirm_no");
        int yesWidth = DEDICATED_BUTTON_WIDTH;
        int noWidth = DEDICATED_BUTTON_WIDTH;
        // 18 + 8 + 18 = 44 local pixels for the button pair.
        int popupButtonsTotalWidth = yesWidth + POPUP_BUTTON_GAP + noWidth;
        // (256 - 44) / 2 = 106, so Yes starts at local x 106 and No at 106 + 26 = 132.
        int popupButtonsStartX = (BACKGROUND_WIDTH - popupButtonsTotalWidth) / 2;
        confirmYesButton = addRenderableWidget(new TexturedButton(
                sx(popupButtonsStartX),
                popupButtonY,
                sw(yesWidth),
                sh(BUTTON_HEIGHT),
                yesWidth,
                BUTTON_HEIGHT,
                BUTTON_YES,
                yesText,
                button -> confirmPopupAction()
        ));
        confirmNoButton = addRenderableWidget(new TexturedButton(
                sx(popupButtonsStartX + yesWidth + POPUP_BUTTON_GAP),
                popupButtonY,
                sw(noWidth),
                sh(BUTTON_HEIGHT),
                noWidth,
                BUTTON_HEIGHT,
                BUTTON_NO,
                noText,
                button -> cancelPopupAction()
        ));
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Background, tabs and subtabs are drawn in local coordinates under this scaled pose. The
        // pose is popped before the panel methods, which push their own.
        graphics.pose().pushPose();
        graphics.pose().translate(leftPos, topPos, 0.0F);
        graphics.pose().scale(uiScale, uiScale, 1.0F);
        graphics.blit(BACKGROUND, 0, 0, 0.0F, 0.0F, BACKGROUND_WIDTH, BACKGROUND_HEIGHT, BACKGROUND_WIDTH, BACKGROUND_HEIGHT);
        renderTabs(graphics, mouseX, mouseY);
        renderCurrencySubtabs(graphics, mouseX, mouseY);
        graphics.pose().popPose();

        // Only one panel draws per frame. The create tab is checked first, because the subview
        // checks all require a currency tab.
        if (isCreateTabSelected()) {
            renderCreatePanel(graphics, mouseX, mouseY);
            return;
        }

        if (isSummarySubviewSelected()) {
            renderSummaryPanel(graphics);
            return;
        }

        if (isDenominationsSubviewSelected()) {
            renderDenominationsPanel(graphics, mouseX, mouseY);
            return;
        }

        if (isAnalysisSubviewSelected()) {
            renderAnalysisPanel(graphics);
            return;
        }

        if (isGroupSubviewSelected()) {
            renderGroupPanel(graphics);
        }
    }

    /**
     * Left empty so AbstractContainerScreen draws neither the title nor the inventory label.
     */
    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    @Override
    protected void containerTick() {
        // The per-tick sync keeps visibility, active states and amount-box bindings current. It
        // also catches changes a click handler does not sync, such as list scrolling or the paper
        // count in the inventory.
        super.containerTick();
        syncCreateWidgetState();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape closes the screen even while a text box has focus.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }

        // Swallows the inventory key so typing that letter in a field does not close the screen.
        // The character itself still reaches the focused box through charTyped.
        if (minecraft != null && minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            return true;
        }

        // A focused box gets the key first. canConsumeInput keeps a focused, editable box claiming
        // the key even when keyPressed returns false, so keys do not fall through to screen
        // shortcuts.
        if (nameInput != null && nameInput.isFocused()) {
            return nameInput.keyPressed(keyCode, scanCode, modifiers) || nameInput.canConsumeInput() || super.keyPressed(keyCode, scanCode, modifiers);
        }

        if (codeInput != null && codeInput.isFocused()) {
            return codeInput.keyPressed(keyCode, scanCode, modifiers) || codeInput.canConsumeInput() || super.keyPressed(keyCode, scanCode, modifiers);
        }

        if (unitInput != null && unitInput.isFocused()) {
            return unitInput.keyPressed(keyCode, scanCode, modifiers) || unitInput.canConsumeInput() || super.keyPressed(keyCode, scanCode, modifiers);
        }

        if (denominationNameInput != null && denominationNameInput.isFocused()) {
            return denominationNameInput.keyPressed(keyCode, scanCode, modifiers) || denominationNameInput.canConsumeInput() || super.keyPressed(keyCode, scanCode, modifiers);
        }

        if (denominationValueInput != null && denominationValueInput.isFocused()) {
            return denominationValueInput.keyPressed(keyCode, scanCode, modifiers) || denominationValueInput.canConsumeInput() || super.keyPressed(keyCode, scanCode, modifiers);
        }

        if (issuanceCopiesInput != null && issuanceCopiesInput.isFocused()) {
            return issuanceCopiesInput.keyPressed(keyCode, scanCode, modifiers) || issuanceCopiesInput.canConsumeInput() || super.keyPressed(keyCode, scanCode, modifiers);
        }

        // The amount boxes are checked last; at most one of them can be focused.
        for (EditBox input : issuanceAmountInputs) {
            if (input.isFocused()) {
                return input.keyPressed(keyCode, scanCode, modifiers) || input.canConsumeInput() || super.keyPressed(keyCode, scanCode, modifiers);
            }
        }

        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Turns off hotbar number-key swaps, so digits typed into the copies and amount fields stay in
     * the fields.
     */
    @Override
    protected boolean checkHotbarKeyPressed(int keyCode, int scanCode) {
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the desk is open.
        return false;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Tab clicks are handled before the popup check, so picking another tab also closes an
        // open popup.
        VisibleTabEntry hoveredEntry = getHoveredEntry(mouseX, mouseY);
        // Marker entries have tabIndex -1 and a MORE kind, so clicking one selects nothing and
        // falls through.
        if (hoveredEntry != null && hoveredEntry.kind() == VisibleTabKind.TAB && hoveredEntry.tabIndex() >= 0) {
            selectedTabIndex = hoveredEntry.tabIndex();
            // A new tab always opens on the summary with both denomination modes off and the
            // issuance entries cleared.
            selectedCurrencySubview = CurrencySubview.SUMMARY;
            denominationCreateMode = false;
            denominationIssuanceOrdersMode = false;
            resetIssuanceDesigner();
            showConfirmPopup = false;
            ensureSelectedTabIsReachable();
            syncCreateWidgetState();
            return true;
        }

        // With the popup open, clicks go only to the widget list, where Yes and No are the only
        // active widgets.
        if (showConfirmPopup) {
            return super.mouseClicked(mouseX, mouseY, button);
        }

        // Subtab clicks come before the row actions and sliders. getHoveredCurrencySubview returns
        // null for the create tab, so a grid click there falls through to the grid check.
        CurrencySubview hoveredSubview = getHoveredCurrencySubview(mouseX, mouseY);
        if (hoveredSubview != null) {
            selectedCurrencySubview = hoveredSubview;
            // Leaving the denominations subtab exits its modes. Clicking the denominations subtab
            // again keeps the current mode.
            if (hoveredSubview != CurrencySubview.DENOMINATIONS) {
                denominationCreateMode = false;
                denominationIssuanceOrdersMode = false;
                resetIssuanceDesigner();
            }
            syncCreateWidgetState();
            return true;
        }

        // Row action buttons exist only in the plain list view; discontinued rows ignore the
        // click.
        if (isDenominationsSubviewSelected() && !denominationCreateMode && !denominationIssuanceOrdersMode) {
            CurrencyDeskMenu.DenominationData hoveredActionDenomination = hoveredDenominationAction(mouseX, mouseY);
            if (hoveredActionDenomination != null && !hoveredActionDenomination.discontinued()) {
                pendingDenominationActionId = hoveredActionDenomination.id();
                // Decides erase versus discontinue with the same rule as the button texture:
                // ordered or issued at least once means discontinue.
                pendingDenominationDiscontinue = hoveredActionDenomination.issuanceOrdered() || hoveredActionDenomination.issuedCount() > 0L;
                showConfirmPopup = true;
                syncCreateWidgetState();
                return true;
            }
        }

        // A press on a slider bar starts a drag and applies the value at once, so a simple click
        // also moves the knob.
        if (isDenominationsSubviewSelected() && denominationCreateMode) {
            if (isInsideDenominationBar(mouseX, mouseY, DENOM_CREATE_HUE_Y)) {
                draggingDenominationHue = true;
                updateDenominationHueSelection(mouseX);
                return true;
            }

            if (isInsideDenominationBar(mouseX, mouseY, DENOM_CREATE_SATURATION_Y)) {
                draggingDenominationSaturation = true;
                updateDenominationSaturationSelection(mouseX);
                return true;
            }

            if (isInsideDenominationBar(mouseX, mouseY, DENOM_CREATE_VALUE_Y)) {
                draggingDenominationValue = true;
                updateDenominationValueSelection(mouseX);
                return true;
            }

            if (isInsideDenominationBar(mouseX, mouseY, DENOM_CREATE_FINISH_Y)) {
                draggingDenominationFinish = true;
                updateDenominationFinishSelection(mouseX);
                return true;
            }
        }

        // Each click flips one cell of the create symbol; the popup case returned earlier, so the
        // grid cannot change under it.
        if (isCreateTabSelected()) {
            int hoveredCell = hoveredGridCell(mouseX, mouseY);
            if (hoveredCell >= 0) {
                symbolPixels[hoveredCell] = !symbolPixels[hoveredCell];
                return true;
            }
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drags are swallowed while the popup is open, so a slider cannot move under it.
        if (showConfirmPopup) {
            return true;
        }

        if (draggingDenominationHue) {
            updateDenominationHueSelection(mouseX);
            return true;
        }

        if (draggingDenominationSaturation) {
            updateDenominationSaturationSelection(mouseX);
            return true;
        }

        if (draggingDenominationValue) {
            updateDenominationValueSelection(mouseX);
            return true;
        }

        if (draggingDenominationFinish) {
            updateDenominationFinishSelection(mouseX);
            return true;
        }

        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Any release ends every slider drag, whichever button started it.
        draggingDenominationHue = false;
        draggingDenominationSaturation = false;
        draggingDenominationValue = false;
        draggingDenominationFinish = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // The tab rail scrolls only when there are more than eight tabs. Wheel up (positive
        // amount) moves the offset toward the first tab, one tab per notch.
        if (isPointWithinTabRail(mouseX, mouseY) && menu.tabs().size() > MAX_VISIBLE_TABS && verticalAmount != 0.0D) {
            // If the clamp leaves the offset unchanged, the event falls through to the
            // denomination list and then to super.
            int direction = verticalAmount > 0.0D ? -1 : 1;
            int nextOffset = clampTabScrollOffset(tabScrollOffset + direction);
            if (nextOffset != tabScrollOffset) {
                tabScrollOffset = nextOffset;
                return true;
            }
        }

        // The issuance view also scrolls, since isDenominationListScrollable excludes only create
        // mode. The amount boxes are rebound to the new rows on the next tick's sync.
        if (isDenominationListScrollable() && isPointWithinDenominationScrollArea(mouseX, mouseY) && verticalAmount != 0.0D) {
            int direction = verticalAmount > 0.0D ? -1 : 1;
            int nextOffset = clampDenominationScrollOffset(denominationListScrollOffset + direction);
            if (nextOffset != denominationListScrollOffset) {
                denominationListScrollOffset = nextOffset;
                return true;
            }
        }

        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the backdrop, then all widgets, including Yes and No, before the
        // overlay.
        super.render(graphics, mouseX, mouseY, partialTick);
        // While the popup is open no tooltip is drawn, so nothing covers the popup's buttons.
        if (showConfirmPopup) {
            renderConfirmPopup(graphics);
            if (confirmYesButton != null) {
                confirmYesButton.render(graphics, mouseX, mouseY, partialTick);
            }
            if (confirmNoButton != null) {
                confirmNoButton.render(graphics, mouseX, mouseY, partialTick);
            }
            return;
        }

        // Tooltips are tried in a fixed priority order, and only the first match is drawn each
        // frame.
        Component extraTooltip = createPanelTooltip(mouseX, mouseY);
        if (extraTooltip != null) {
            graphics.renderTooltip(font, extraTooltip, mouseX, mouseY);
            return;
        }

        Component issuanceTooltip = issuancePanelTooltip(mouseX, mouseY);
        if (issuanceTooltip != null) {
            graphics.renderTooltip(font, issuanceTooltip, mouseX, mouseY);
            return;
        }

        Component analysisTooltip = analysisPanelTooltip(mouseX, mouseY);
        if (analysisTooltip != null) {
            graphics.renderTooltip(font, analysisTooltip, mouseX, mouseY);
            return;
        }

        CurrencySubview hoveredSubview = getHoveredCurrencySubview(mouseX, mouseY);
        if (hoveredSubview != null) {
            graphics.renderTooltip(font, hoveredSubview.title(), mouseX, mouseY);
            return;
        }

        if (eraseButton != null && eraseButton.visible && eraseButton.isHovered()) {
            graphics.renderTooltip(font, eraseButton.getMessage(), mouseX, mouseY);
            return;
        }

        if (createDenominationButton != null && createDenominationButton.visible && createDenominationButton.isHovered()) {
            graphics.renderTooltip(font, createDenominationButton.getMessage(), mouseX, mouseY);
            return;
        }

        if (createIssuanceOrdersButton != null && createIssuanceOrdersButton.visible && createIssuanceOrdersButton.isHovered()) {
            graphics.renderTooltip(font, createIssuanceOrdersButton.getMessage(), mouseX, mouseY);
            return;
        }

        if (denominationIssuanceCreateButton != null && denominationIssuanceCreateButton.visible && denominationIssuanceCreateButton.isHovered()) {
            // A disabled button shows the first failing validation message instead of its own
            // label.
            Component tooltip = denominationIssuanceCreateButton.active
                    ? denominationIssuanceCreateButton.getMessage()
                    : issuanceCreateValidationMessage();
            graphics.renderTooltip(font, tooltip, mouseX, mouseY);
            return;
        }

        Component denominationOverflowTooltip = hoveredDenominationOverflowTooltip(mouseX, mouseY);
        if (denominationOverflowTooltip != null) {
            graphics.renderTooltip(font, denominationOverflowTooltip, mouseX, mouseY);
            return;
        }

        if (denominationConfirmButton != null && denominationConfirmButton.visible && denominationConfirmButton.isHovered()) {
            Component tooltip = denominationConfirmButton.active
                    ? denominationConfirmButton.getMessage()
                    : denominationCreateValidationMessage();
            graphics.renderTooltip(font, tooltip, mouseX, mouseY);
            return;
        }

        // Only matches in the plain list view, because hoveredDenominationAction returns null in
        // the other modes.
        CurrencyDeskMenu.DenominationData hoveredDenomination = hoveredDenominationAction(mouseX, mouseY);
        if (hoveredDenomination != null) {
            Component tooltip;
            if (hoveredDenomination.discontinued()) {
                tooltip = Component.translatable("screen.seigniorage.currency_desk.denominations.discontinued");
            } else if (!hoveredDenomination.issuanceOrdered() && hoveredDenomination.issuedCount() <= 0L) {
                tooltip = Component.translatable("screen.seigniorage.currency_desk.denominations.erase_button");
            } else {
                tooltip = Component.translatable("screen.seigniorage.currency_desk.denominations.discontinue_button");
            }
            graphics.renderTooltip(font, tooltip, mouseX, mouseY);
            return;
        }

        VisibleTabEntry hoveredEntry = getHoveredEntry(mouseX, mouseY);
        if (hoveredEntry != null) {
            // Marker entries share one "more tabs" tooltip; currency tabs show "label (code)".
            Component tooltip = switch (hoveredEntry.kind()) {
                case TAB -> {
                    CurrencyDeskMenu.TabData tab = menu.tabs().get(hoveredEntry.tabIndex());
                    yield tab.kind() == CurrencyDeskMenu.TabKind.CREATE
                        ? Component.translatable("screen.seigniorage.currency_desk.create_currency")
                        : Component.literal(tab.label() + " (" + tab.code() + ')');
                }
                case MORE_ABOVE, MORE_BELOW -> Component.translatable("screen.seigniorage.currency_desk.more_tabs");
            };
            graphics.renderTooltip(font, tooltip, mouseX, mouseY);
        }
    }

    /**
     * Called inside renderBg's scaled pose, so x and y here are local coordinates and TAB_X places
     * the rail left of the panel.
     */
    private void renderTabs(GuiGraphics graphics, int mouseX, int mouseY) {
        List<VisibleTabEntry> visibleEntries = visibleEntries();
        VisibleTabEntry hoveredEntry = getHoveredEntry(mouseX, mouseY);
        for (int slot = 0; slot < visibleEntries.size(); slot++) {
            VisibleTabEntry entry = visibleEntries.get(slot);
            int x = TAB_X;
            int y = tabY(slot);
            boolean selected = entry.kind() == VisibleTabKind.TAB && entry.tabIndex() == selectedTabIndex;
            // Only real tabs get the hover overlay; markers show the MORE texture without it.
            boolean hovered = hoveredEntry != null && hoveredEntry.slot() == slot && entry.kind() == VisibleTabKind.TAB;

            // Markers and the selected tab are drawn untinted; other tabs are darkened by the 0.72
            // tint.
            if (!selected && entry.kind() == VisibleTabKind.TAB) {
                RenderSystem.setShaderColor(UNSELECTED_TINT, UNSELECTED_TINT, UNSELECTED_TINT, 1.0F);
            }
            graphics.blit(textureFor(entry), x, y, 0.0F, 0.0F, TAB_WIDTH, TAB_HEIGHT, TAB_WIDTH, TAB_HEIGHT);
            // The reset is needed because the shader colour persists and would tint every later
            // draw.
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

            // The hover overlay is blended over the tab, and only when the tab is not already
            // selected.
            if (hovered && !selected) {
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                graphics.blit(TAB_HOVER, x, y, 0.0F, 0.0F, TAB_WIDTH, TAB_HEIGHT, TAB_WIDTH, TAB_HEIGHT);
                RenderSystem.disableBlend();
            }

            if (entry.kind() == VisibleTabKind.TAB) {
                CurrencyDeskMenu.TabData tab = menu.tabs().get(entry.tabIndex());
                if (tab.kind() != CurrencyDeskMenu.TabKind.CREATE) {
                    Component codeText = Component.literal(tab.code()).withStyle(ChatFormatting.BOLD);
                    ResourceLocation iconTexture = tab.kind() == CurrencyDeskMenu.TabKind.OWNER ? TAB_OWNER_ICON : TAB_MEMBER_ICON;
                    RenderSystem.enableBlend();
                    RenderSystem.defaultBlendFunc();
                    graphics.blit(iconTexture, x + TAB_ICON_X, y + TAB_ICON_Y, 0.0F, 0.0F, TAB_ICON_SIZE, TAB_ICON_SIZE, TAB_ICON_SIZE, TAB_ICON_SIZE);
                    RenderSystem.disableBlend();
                    // 48 - 16 - 4 = 28 pixels for the code text.
                    int textAreaWidth = TAB_WIDTH - TAB_TEXT_LEFT - TAB_TEXT_RIGHT_PADDING;
                    // Centres the code in that area; a code wider than 28 pixels starts at the
                    // area's left edge because the offset is clamped at 0.
                    int textX = x + TAB_TEXT_LEFT + Math.max(0, (textAreaWidth - font.width(codeText)) / 2);
                    graphics.drawString(font, codeText, textX, y + TAB_ICON_Y, 0x23170E, false);
                }
            }
        }
    }

    private void renderCurrencySubtabs(GuiGraphics graphics, int mouseX, int mouseY) {
        // The create tab has no subtabs.
        if (!isCurrencyTabSelected()) {
            return;
        }

        CurrencySubview hoveredSubview = getHoveredCurrencySubview(mouseX, mouseY);
        for (CurrencySubview subview : CurrencySubview.values()) {
            int x = subtabX(subview);
            int y = SUBTAB_Y;
            boolean selected = subview == selectedCurrencySubview;
            boolean hovered = hoveredSubview == subview;

            if (!selected) {
                RenderSystem.setShaderColor(UNSELECTED_TINT, UNSELECTED_TINT, UNSELECTED_TINT, 1.0F);
            }
            graphics.blit(subview.texture(), x, y, 0.0F, 0.0F, SUBTAB_WIDTH, SUBTAB_HEIGHT, SUBTAB_WIDTH, SUBTAB_HEIGHT);
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

            if (hovered && !selected) {
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                graphics.blit(TAB_HOVER, x, y, 0.0F, 0.0F, SUBTAB_WIDTH, SUBTAB_HEIGHT, SUBTAB_WIDTH, SUBTAB_HEIGHT);
                RenderSystem.disableBlend();
            }
        }
    }

    /**
     * Draws the labels, input frames, symbol grid and status message in local space under its own
     * scaled pose. The EditBoxes draw their text separately as widgets.
     */
    private void renderCreatePanel(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.pose().pushPose();
        graphics.pose().translate(leftPos, topPos, 0.0F);
        graphics.pose().scale(uiScale, uiScale, 1.0F);
        drawLocalLabel(graphics, Component.translatable("screen.seigniorage.currency_desk.field_name"), NAME_LABEL_X, NAME_LABEL_Y);
        drawLocalLabel(graphics, Component.translatable("screen.seigniorage.currency_desk.field_code"), CODE_LABEL_X, CODE_LABEL_Y);
        drawLocalLabel(graphics, Component.translatable("screen.seigniorage.currency_desk.field_unit"), UNIT_LABEL_X, UNIT_LABEL_Y);
        drawLocalLabel(graphics, Component.translatable("screen.seigniorage.currency_desk.field_symbol"), GRID_X - 6, GRID_Y - 12);

        renderInputFrame(graphics, NAME_FIELD_X, NAME_FIELD_Y, NAME_FIELD_WIDTH);
        renderInputFrame(graphics, CODE_FIELD_X, CODE_FIELD_Y, CODE_FIELD_WIDTH);
        renderInputFrame(graphics, UNIT_FIELD_X, UNIT_FIELD_Y, UNIT_FIELD_WIDTH);

        renderSymbolGrid(graphics, mouseX, mouseY);
        renderStatusMessage(graphics);
        graphics.pose().popPose();
    }

    private void renderSummaryPanel(GuiGraphics graphics) {
        CurrencyDeskMenu.TabData selectedTab = getSelectedTab();
        // Also guards against a tab list that changed under the current selection.
        if (selectedTab == null || selectedTab.kind() == CurrencyDeskMenu.TabKind.CREATE) {
            return;
        }

        graphics.pose().pushPose();
        graphics.pose().translate(leftPos, topPos, 0.0F);
        graphics.pose().scale(uiScale, uiScale, 1.0F);
        drawLocalLabel(graphics, Component.translatable("screen.seigniorage.currency_desk.summary.name"), SUMMARY_LABEL_X, SUMMARY_NAME_LABEL_Y);
        graphics.drawString(font, Component.literal(selectedTab.label()), SUMMARY_VALUE_X, SUMMARY_NAME_VALUE_Y, LABEL_COLOR, false);

        drawLocalLabel(graphics, Component.translatable("screen.seigniorage.currency_desk.summary.code"), SUMMARY_LABEL_X, SUMMARY_CODE_LABEL_Y);
        graphics.drawString(font, Component.literal(selectedTab.code()), SUMMARY_VALUE_X, SUMMARY_CODE_VALUE_Y, LABEL_COLOR, false);

        drawLocalLabel(graphics, Component.translatable("screen.seigniorage.currency_desk.summary.unit"), SUMMARY_LABEL_X, SUMMARY_UNIT_LABEL_Y);
        graphics.drawString(font, Component.literal(selectedTab.unitName()), SUMMARY_VALUE_X, SUMMARY_UNIT_VALUE_Y, LABEL_COLOR, false);

        drawLocalLabel(graphics, Component.translatable("screen.seigniorage.currency_desk.field_symbol"), SUMMARY_SYMBOL_LABEL_X, SUMMARY_SYMBOL_LABEL_Y);
        // The bits come from the tab, with the same bit order as symbolBitmap16.
        renderReadonlySymbolGrid(graphics, selectedTab.symbolBitmap16(), SUMMARY_SYMBOL_GRID_X, SUMMARY_SYMBOL_GRID_Y);

        graphics.drawString(
            font,
            Component.translatable("screen.seigniorage.currency_desk.summary.role", displayRole(selectedTab.role())),
            SUMMARY_ROLE_LABEL_X,
            SUMMARY_ROLE_Y,
            LABEL_COLOR,
            false
        );
        graphics.pose().popPose();
    }

    /**
     * Shows the two totals from the tab, formatted by MoneyMath with the currency code, then the
     * graph.
     */
    private void renderAnalysisPanel(GuiGraphics graphics) {
        CurrencyDeskMenu.TabData selectedTab = getSelectedTab();
        if (selectedTab == null || selectedTab.kind() == CurrencyDeskMenu.TabKind.CREATE) {
            return;
        }

        graphics.pose().pushPose();
        graphics.pose().translate(leftPos, topPos, 0.0F);
        graphics.pose().scale(uiScale, uiScale, 1.0F);
        drawLocalLabel(graphics, Component.translatable("screen.seigniorage.currency_desk.analysis.total_issued_value"), ANALYSIS_TOTAL_LABEL_X, ANALYSIS_TOTAL_LABEL_Y);
        graphics.drawString(
            font,
            Component.literal(MoneyMath.format(selectedTab.totalIssuedValue()) + " " + selectedTab.code()),
            ANALYSIS_TOTAL_VALUE_X,
            ANALYSIS_TOTAL_VALUE_Y,
            LABEL_COLOR,
            false
        );

        drawLocalLabel(graphics, Component.translatable("screen.seigniorage.currency_desk.analysis.total_decommissioned_value"), ANALYSIS_DECOMMISSIONED_LABEL_X, ANALYSIS_DECOMMISSIONED_LABEL_Y);
        graphics.drawString(
            font,
            Component.literal(MoneyMath.format(selectedTab.totalDecommissionedValue()) + " " + selectedTab.code()),
            ANALYSIS_DECOMMISSIONED_VALUE_X,
            ANALYSIS_DECOMMISSIONED_VALUE_Y,
            LABEL_COLOR,
            false
        );

        renderAnalysisGraph(graphics, selectedTab);
        graphics.pose().popPose();
    }

    /**
     * Draws a step chart of cumulative issued value against world day inside the graph box.
     */
    private void renderAnalysisGraph(GuiGraphics graphics, CurrencyDeskMenu.TabData selectedTab) {
        int left = ANALYSIS_GRAPH_X;
        int top = ANALYSIS_GRAPH_Y;
        int right = left + ANALYSIS_GRAPH_WIDTH;
        int bottom = top + ANALYSIS_GRAPH_HEIGHT;

        // Three faint grid lines at quarter heights: 94/4 = 23.5 rounds to 24, then 47, and 70.5
        // rounds to 71 pixels below the top.
        graphics.fill(left, top, right, bottom, 0x10FFFFFF);
        for (int i = 1; i < 4; i++) {
            int gridY = top + Math.round((ANALYSIS_GRAPH_HEIGHT * i) / 4.0F);
            graphics.fill(left, gridY, right, gridY + 1, ANALYSIS_GRID_COLOR);
        }

        // The x axis runs along the bottom row and the y axis down the left column of the box.
        graphics.fill(left, bottom - 1, right, bottom, ANALYSIS_AXIS_COLOR);
        graphics.fill(left, top, left + 1, bottom, ANALYSIS_AXIS_COLOR);

        List<AnalysisPoint> points = expandAnalysisPoints(selectedTab);
        // The tab's current total is included in the maximum, so the scale also covers a total
        // above every history point. The floor of 1 prevents dividing by zero.
        long maxValue = Math.max(selectedTab.totalIssuedValue(), points.stream().mapToLong(AnalysisPoint::totalIssuedValue).max().orElse(0L));
        maxValue = Math.max(1L, maxValue);

        // Must run after expandAnalysisPoints, since it shifts the point days in place before they
        // are mapped to x.
        AnalysisTimeline timeline = normalizeAnalysisTimeline(selectedTab, points);
        long minDay = timeline.minDay();
        long maxDay = timeline.maxDay();

        // Each point joins the previous one with a horizontal run at the old value and then a
        // vertical step to the new value.
        for (int i = 0; i < points.size(); i++) {
            AnalysisPoint point = points.get(i);
            int pointX = analysisGraphXForDay(point.epochDay(), minDay, maxDay);
            int pointY = analysisGraphYForValue(point.totalIssuedValue(), maxValue);

            if (i > 0) {
                AnalysisPoint previous = points.get(i - 1);
                int previousX = analysisGraphXForDay(previous.epochDay(), minDay, maxDay);
                int previousY = analysisGraphYForValue(previous.totalIssuedValue(), maxValue);
                // The horizontal run stays at previousY up to the new day, so a value holds flat
                // until the day it changes.
                drawAnalysisLine(graphics, previousX, previousY, pointX, previousY);
                drawAnalysisLine(graphics, pointX, previousY, pointX, pointY);
            }

            // A 3x3 marker centred on the point.
            graphics.fill(pointX - 1, pointY - 1, pointX + 2, pointY + 2, ANALYSIS_POINT_COLOR);
        }

        Component daysLabel = Component.translatable("screen.seigniorage.currency_desk.analysis.axis_days");
        graphics.drawString(font, daysLabel, right - font.width(daysLabel), bottom + 6, ANALYSIS_LABEL_COLOR, false);
        graphics.drawString(font, Component.translatable("screen.seigniorage.currency_desk.analysis.axis_total_issued_value"), left, top - 12, ANALYSIS_LABEL_COLOR, false);
    }

    /**
     * Rebuilds cumulative points from the tab's delta-encoded history. Example: created day 10,
     * start day 10, gaps [2, 0, 5], deltas [100, 50, -30] give (10, 0), then (12, 100) replaced by
     * (12, 150) on the same day, then (17, 120), then (today, 120) if today is later.
     */
    private List<AnalysisPoint> expandAnalysisPoints(CurrencyDeskMenu.TabData selectedTab) {
        List<AnalysisPoint> points = new ArrayList<>();
        long createdDay = selectedTab.createdEpochDay();
        long today = currentWorldDay();

        // The first point is the creation day at zero, so the graph starts from nothing.
        points.add(new AnalysisPoint(createdDay, 0L));

        // With either history list empty, the graph is a flat zero line from creation to today, or
        // a single point when today is not later.
        if (selectedTab.issuedValueHistoryDayGaps().isEmpty() || selectedTab.issuedValueHistoryValueDeltas().isEmpty()) {
            if (today > createdDay) {
                points.add(new AnalysisPoint(today, 0L));
            }
            return points;
        }

        // Days accumulate from the start day through the gaps; values accumulate from zero through
        // the deltas.
        long epochDay = selectedTab.issuedValueHistoryStartEpochDay();
        long totalIssuedValue = 0L;
        // Only paired entries are used; any extra entries in the longer list are ignored.
        int count = Math.min(selectedTab.issuedValueHistoryDayGaps().size(), selectedTab.issuedValueHistoryValueDeltas().size());
        for (int i = 0; i < count; i++) {
            epochDay += selectedTab.issuedValueHistoryDayGaps().get(i);
            totalIssuedValue += selectedTab.issuedValueHistoryValueDeltas().get(i);
            // A step on the same day as the last point replaces it, keeping one point per day;
            // only the last point is compared.
            if (points.getLast().epochDay() == epochDay) {
                points.set(points.size() - 1, new AnalysisPoint(epochDay, totalIssuedValue));
            } else {
                points.add(new AnalysisPoint(epochDay, totalIssuedValue));
            }
        }

        // Extends the final value to today so the line reaches the present.
        if (today > points.getLast().epochDay()) {
            points.add(new AnalysisPoint(today, totalIssuedValue));
        }

        return points;
    }

    /**
     * Returns the day range for the x axis and, for far-future day values, shifts the points in
     * place. Example: today 50, created 2000, start 2000, last point 2010 gives span 10, range
     * 40..50 and shift -1960.
     */
    private AnalysisTimeline normalizeAnalysisTimeline(CurrencyDeskMenu.TabData selectedTab, List<AnalysisPoint> points) {
        long today = currentWorldDay();
        long createdDay = selectedTab.createdEpochDay();
        long lastPointDay = points.get(points.size() - 1).epochDay();

        // Day values far beyond the current world day are shifted so the history ends in the world's day range.
        boolean looksLikeAbsoluteCalendarDays = createdDay > today + 1024L
                || selectedTab.issuedValueHistoryStartEpochDay() > today + 1024L
                || lastPointDay > today + 1024L;
        // The usual case. Example: created 3, last point 3 gives minDay 3 and maxDay 4; maxDay is
        // kept at least one above minDay so the x mapping never divides by zero.
        if (!looksLikeAbsoluteCalendarDays) {
            long minDay = Math.max(0L, Math.min(createdDay, lastPointDay));
            long maxDay = Math.max(minDay + 1L, lastPointDay);
            return new AnalysisTimeline(minDay, maxDay);
        }

        // The span runs from the later of creation and history start to the last point, never
        // below 0.
        long inferredSpan = Math.max(0L, lastPointDay - Math.max(createdDay, selectedTab.issuedValueHistoryStartEpochDay()));
        long normalizedMaxDay = today;
        long normalizedMinDay = Math.max(0L, normalizedMaxDay - inferredSpan);
        // The shift moves the creation day onto the new minimum, and every point moves by the same
        // amount.
        long shift = normalizedMinDay - createdDay;

        // Points are replaced in the caller's list, so the caller reads shifted days after this
        // call.
        for (int i = 0; i < points.size(); i++) {
            AnalysisPoint point = points.get(i);
            points.set(i, new AnalysisPoint(point.epochDay() + shift, point.totalIssuedValue()));
        }

        return new AnalysisTimeline(normalizedMinDay, Math.max(normalizedMinDay + 1L, points.get(points.size() - 1).epochDay()));
    }

    /**
     * getDayTime counts ticks, and a game day is 24000 ticks; with no level loaded, day 0 is used.
     */
    private long currentWorldDay() {
        return minecraft != null && minecraft.level != null ? minecraft.level.getDayTime() / 24000L : 0L;
    }

    /**
     * Maps a day linearly across the 184-pixel width, clamped to the box. Example: days 40..50 and
     * day 45 give 0.5 * 183 = 91.5, rounded to 92, so x = 128.
     */
    private int analysisGraphXForDay(long epochDay, long minDay, long maxDay) {
        float fraction = maxDay <= minDay ? 0.0F : (float) (epochDay - minDay) / (float) (maxDay - minDay);
        return ANALYSIS_GRAPH_X + Math.round(Mth.clamp(fraction, 0.0F, 1.0F) * (ANALYSIS_GRAPH_WIDTH - 1));
    }

    /**
     * The bottom row is 118 + 94 - 1 = 211, and values fill 86 pixels, leaving 8 at the top.
     * Example: value 50 of max 100 gives 211 - 43 = 168.
     */
    private int analysisGraphYForValue(long totalIssuedValue, long maxValue) {
        return (ANALYSIS_GRAPH_Y + ANALYSIS_GRAPH_HEIGHT - 1) - Math.round(((float) totalIssuedValue / (float) Math.max(1L, maxValue)) * (ANALYSIS_GRAPH_HEIGHT - 8));
    }

    /**
     * Plots a one-pixel line by stepping along the longer axis and rounding the interpolated point
     * at each step; a zero-length segment becomes a single pixel.
     */
    private void drawAnalysisLine(GuiGraphics graphics, int x0, int y0, int x1, int y1) {
        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);
        // The step count is the larger of dx and dy, so each pixel along the main axis is filled
        // once.
        int steps = Math.max(dx, dy);
        if (steps <= 0) {
            graphics.fill(x0, y0, x0 + 1, y0 + 1, ANALYSIS_LINE_COLOR);
            return;
        }

        for (int i = 0; i <= steps; i++) {
            float t = i / (float) steps;
            int x = Math.round(Mth.lerp(t, x0, x1));
            int y = Math.round(Mth.lerp(t, y0, y1));
            graphics.fill(x, y, x + 1, y + 1, ANALYSIS_LINE_COLOR);
        }
    }

    /**
     * One scaled pose covers whichever of the three denomination modes is drawn.
     */
    private void renderDenominationsPanel(GuiGraphics graphics, int mouseX, int mouseY) {
        CurrencyDeskMenu.TabData selectedTab = getSelectedTab();
        if (selectedTab == null || selectedTab.kind() == CurrencyDeskMenu.TabKind.CREATE) {
            return;
        }

        graphics.pose().pushPose();
        graphics.pose().translate(leftPos, topPos, 0.0F);
        graphics.pose().scale(uiScale, uiScale, 1.0F);
        // The mode flags decide the layout; the list view is drawn only when neither mode is on.
        if (denominationCreateMode) {
            renderDenominationCreatePanel(graphics, selectedTab);
        } else if (denominationIssuanceOrdersMode) {
            renderDenominationIssuanceOrdersPanel(graphics, selectedTab);
        } else {
            graphics.drawString(font, Component.translatable("screen.seigniorage.currency_desk.denominations.column_name"), DENOM_NAME_HEADER_X, DENOM_TABLE_HEADER_Y, LABEL_COLOR, false);
            graphics.drawString(font, Component.translatable("screen.seigniorage.currency_desk.denominations.column_value"), DENOM_VALUE_HEADER_X, DENOM_TABLE_HEADER_Y, LABEL_COLOR, false);
            graphics.drawString(font, Component.translatable("screen.seigniorage.currency_desk.denominations.column_issued"), DENOM_ISSUED_HEADER_X, DENOM_TABLE_HEADER_Y, LABEL_COLOR, false);
            renderListBackground(graphics, DENOMINATIONS_LIST_X, DENOMINATIONS_LIST_Y, DENOMINATIONS_LIST_WIDTH, DENOMINATIONS_LIST_HEIGHT);
            renderDenominationCards(graphics, selectedTab, mouseX, mouseY);
            renderDenominationScrollbar(graphics, selectedTab, mouseX, mouseY);
        }
        graphics.pose().popPose();
    }

    /**
     * Draws the member list under the player and role headers.
     */
    private void renderGroupPanel(GuiGraphics graphics) {
        CurrencyDeskMenu.TabData selectedTab = getSelectedTab();
        if (selectedTab == null || selectedTab.kind() == CurrencyDeskMenu.TabKind.CREATE) {
            return;
        }

        graphics.pose().pushPose();
        graphics.pose().translate(leftPos, topPos, 0.0F);
        graphics.pose().scale(uiScale, uiScale, 1.0F);
        graphics.drawString(font, Component.translatable("screen.seigniorage.currency_desk.group.column_player"), GROUP_PLAYER_HEADER_X, GROUP_TABLE_HEADER_Y, LABEL_COLOR, false);
        graphics.drawString(font, Component.translatable("screen.seigniorage.currency_desk.group.column_role"), GROUP_ROLE_HEADER_X, GROUP_TABLE_HEADER_Y, LABEL_COLOR, false);
        renderListBackground(graphics, GROUP_LIST_X, GROUP_LIST_Y, GROUP_LIST_WIDTH, GROUP_LIST_HEIGHT);
        renderGroupRows(graphics, selectedTab);
        graphics.pose().popPose();
    }

    /**
     * Draws members in list order with no scrolling.
     */
    private void renderGroupRows(GuiGraphics graphics, CurrencyDeskMenu.TabData selectedTab) {
        // 128 / 24 = 5 rows fit, so at most the first five members are drawn.
        int visibleRows = Math.min(selectedTab.members().size(), Math.max(1, GROUP_LIST_HEIGHT / (GROUP_ROW_HEIGHT + GROUP_ROW_GAP)));
        for (int index = 0; index < visibleRows; index++) {
            CurrencyDeskMenu.MemberData member = selectedTab.members().get(index);
            int rowY = GROUP_LIST_Y + 4 + index * (GROUP_ROW_HEIGHT + GROUP_ROW_GAP);
            int textY = rowY + 7;

            if (index > 0) {
                // The separator is a one-pixel line two pixels above each row after the first.
                graphics.fill(GROUP_LIST_X + 6, rowY - 2, GROUP_LIST_X + GROUP_LIST_WIDTH - 6, rowY - 1, DENOM_ROW_SEPARATOR_COLOR);
            }

            graphics.drawString(font, fitToWidth(member.playerName(), GROUP_PLAYER_WIDTH), GROUP_PLAYER_VALUE_X, textY, DENOM_ROW_TEXT_COLOR, false);
            graphics.drawString(font, fitToWidth(displayRole(member.role()), GROUP_ROLE_WIDTH), GROUP_ROLE_VALUE_X, textY, DENOM_ROW_MUTED_COLOR, false);
        }
    }

    /**
     * Reuses the list frame and scrollbar. Passing -1, -1 as the mouse keeps the thumb in its
     * normal colour.
     */
    private void renderDenominationIssuanceOrdersPanel(GuiGraphics graphics, CurrencyDeskMenu.TabData selectedTab) {
        Component copiesLabel = Component.translatable("screen.seigniorage.currency_desk.denominations.issuance.copies");
        drawLocalLabel(graphics, copiesLabel, DENOM_ISSUANCE_COPIES_X, DENOM_ISSUANCE_COPIES_Y);
        renderInputFrame(graphics, DENOM_ISSUANCE_COPIES_INPUT_X, DENOM_ISSUANCE_COPIES_INPUT_Y, DENOM_ISSUANCE_COPIES_INPUT_WIDTH);

        graphics.drawString(font, Component.translatable("screen.seigniorage.currency_desk.denominations.column_name"), DENOM_ISSUANCE_NAME_HEADER_X, DENOM_ISSUANCE_HEADER_Y, LABEL_COLOR, false);
        graphics.drawString(font, Component.translatable("screen.seigniorage.currency_desk.denominations.column_value"), DENOM_ISSUANCE_VALUE_HEADER_X, DENOM_ISSUANCE_HEADER_Y, LABEL_COLOR, false);
        graphics.drawString(font, Component.translatable("screen.seigniorage.currency_desk.denominations.column_amount"), DENOM_ISSUANCE_AMOUNT_HEADER_X, DENOM_ISSUANCE_HEADER_Y, LABEL_COLOR, false);

        renderListBackground(graphics, DENOMINATIONS_LIST_X, DENOMINATIONS_LIST_Y, DENOMINATIONS_LIST_WIDTH, DENOMINATIONS_LIST_HEIGHT);
        renderDenominationIssuanceRows(graphics, selectedTab);
        // Drawn only when the filtered list has more rows than fit.
        renderDenominationScrollbar(graphics, selectedTab, -1, -1);
    }

    /**
     * Draws only denominations that are not discontinued (see currentDenominationList). Each row
     * gets a frame for the amount box that syncCreateWidgetState places on the same row.
     */
    private void renderDenominationIssuanceRows(GuiGraphics graphics, CurrencyDeskMenu.TabData selectedTab) {
        List<CurrencyDeskMenu.DenominationData> denominations = currentDenominationList(selectedTab);
        int visibleRows = denominationVisibleRows();
        int startIndex = clampDenominationScrollOffset(denominationListScrollOffset);
        int endIndex = Math.min(denominations.size(), startIndex + visibleRows);
        for (int index = startIndex; index < endIndex; index++) {
            CurrencyDeskMenu.DenominationData denomination = denominations.get(index);
            int visibleIndex = index - startIndex;
            int rowY = DENOMINATIONS_LIST_Y + 4 + visibleIndex * (DENOM_ROW_HEIGHT + DENOM_ROW_GAP);

            if (visibleIndex > 0) {
                graphics.fill(DENOMINATIONS_LIST_X + 6, rowY - 1, DENOMINATIONS_LIST_X + DENOMINATIONS_LIST_WIDTH - 6, rowY, DENOM_ROW_SEPARATOR_COLOR);
            }

            ItemStack stack = createDenominationStack(selectedTab, denomination);
            // The item is drawn at 0.75 scale (16 pixels become 12), with its position divided by
            // 0.75 so it lands at the unscaled spot. Example: row 0 at y 104 becomes 138.67,
            // rounded to 139, drawn at 104.25. The z lift keeps the item above the list
            // background.
            graphics.pose().pushPose();
            graphics.pose().translate(0.0F, 0.0F, 80.0F);
            graphics.pose().scale(0.75F, 0.75F, 1.0F);
            graphics.renderItem(stack, Math.round(DENOM_ICON_X / 0.75F), Math.round((rowY + 2) / 0.75F));
            graphics.pose().popPose();

            String fittedName = fitToWidth(denomination.name(), DENOM_NAME_WIDTH);
            graphics.drawString(font, fittedName, DENOM_NAME_VALUE_X, rowY + 6, DENOM_ROW_TEXT_COLOR, false);

            String valueText = fitToWidth(MoneyMath.format(denomination.scaledValue()), DENOM_VALUE_WIDTH);
            graphics.drawString(font, valueText, DENOM_VALUE_VALUE_X, rowY + 6, DENOM_ROW_TEXT_COLOR, false);

            // The frame uses the same row offset as the amount box's y in syncCreateWidgetState,
            // so box and frame line up.
            renderInputFrame(graphics, DENOM_ISSUANCE_AMOUNT_INPUT_X, rowY + DENOM_ACTION_BUTTON_Y_OFFSET, DENOM_ISSUANCE_AMOUNT_INPUT_WIDTH);
        }
    }

    /**
     * The plain list view: each visible row shows icon, name, value, issued count and an
     * erase-or-discontinue button.
     */
    private void renderDenominationCards(GuiGraphics graphics, CurrencyDeskMenu.TabData selectedTab, int mouseX, int mouseY) {
        List<CurrencyDeskMenu.DenominationData> denominations = currentDenominationList(selectedTab);
        int visibleRows = denominationVisibleRows();
        int startIndex = clampDenominationScrollOffset(denominationListScrollOffset);
        int endIndex = Math.min(denominations.size(), startIndex + visibleRows);
        for (int index = startIndex; index < endIndex; index++) {
            CurrencyDeskMenu.DenominationData denomination = denominations.get(index);
            int visibleIndex = index - startIndex;
            int rowY = DENOMINATIONS_LIST_Y + 4 + visibleIndex * (DENOM_ROW_HEIGHT + DENOM_ROW_GAP);

            if (visibleIndex > 0) {
                graphics.fill(DENOMINATIONS_LIST_X + 6, rowY - 1, DENOMINATIONS_LIST_X + DENOMINATIONS_LIST_WIDTH - 6, rowY, DENOM_ROW_SEPARATOR_COLOR);
            }

            ItemStack stack = createDenominationStack(selectedTab, denomination);
            graphics.pose().pushPose();
            graphics.pose().translate(0.0F, 0.0F, 80.0F);
            graphics.pose().scale(0.75F, 0.75F, 1.0F);
            graphics.renderItem(stack, Math.round(DENOM_ICON_X / 0.75F), Math.round((rowY + 2) / 0.75F));
            graphics.pose().popPose();

            String fittedName = fitToWidth(denomination.name(), DENOM_NAME_WIDTH);
            graphics.drawString(font, fittedName, DENOM_NAME_VALUE_X, rowY + 6, DENOM_ROW_TEXT_COLOR, false);

            String valueText = fitToWidth(MoneyMath.format(denomination.scaledValue()), DENOM_VALUE_WIDTH);
            graphics.drawString(font, valueText, DENOM_VALUE_VALUE_X, rowY + 6, DENOM_ROW_TEXT_COLOR, false);

            String issuedText = fitToWidth(Long.toString(denomination.issuedCount()), DENOM_ISSUED_WIDTH);
            graphics.drawString(font, issuedText, DENOM_ISSUED_VALUE_X, rowY + 6, DENOM_ROW_MUTED_COLOR, false);

            // Erase for a denomination never ordered and never issued; discontinue otherwise.
            ResourceLocation actionTexture = !denomination.issuanceOrdered() && denomination.issuedCount() <= 0L ? BUTTON_ERASE : BUTTON_DISCONTINUE;
            renderCardActionButton(graphics, denomination, actionTexture, DENOM_ACTION_BUTTON_X, rowY + DENOM_ACTION_BUTTON_Y_OFFSET, mouseX, mouseY);
        }
    }

    /**
     * Tints the action icon: dimmed to 0.55 when discontinued, brightened to 1.12 on hover, plain
     * otherwise.
     */
    private void renderCardActionButton(GuiGraphics graphics, CurrencyDeskMenu.DenominationData denomination, ResourceLocation texture, int x, int y, int mouseX, int mouseY) {
        float tint = 1.0F;
        if (denomination.discontinued()) {
            tint = 0.55F;
        } else if (isPointWithinCardAction(mouseX, mouseY, x, y)) {
            tint = 1.12F;
        }

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(tint, tint, tint, 1.0F);
        graphics.blit(texture, x, y, 0.0F, 0.0F, DENOM_ACTION_BUTTON_SIZE, DENOM_ACTION_BUTTON_SIZE, DENOM_ACTION_BUTTON_SIZE, DENOM_ACTION_BUTTON_SIZE);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }

    /**
     * Returns early when every row fits, so no track or thumb is drawn.
     */
    private void renderDenominationScrollbar(GuiGraphics graphics, CurrencyDeskMenu.TabData selectedTab, int mouseX, int mouseY) {
        int totalRows = currentDenominationList(selectedTab).size();
        int visibleRows = denominationVisibleRows();
        if (totalRows <= visibleRows) {
            return;
        }

        graphics.fill(DENOM_SCROLLBAR_X, DENOM_SCROLLBAR_Y, DENOM_SCROLLBAR_X + DENOM_SCROLLBAR_WIDTH, DENOM_SCROLLBAR_Y + DENOM_SCROLLBAR_HEIGHT, DENOM_SCROLLBAR_TRACK_COLOR);

        int maxOffset = maxDenominationScrollOffset(totalRows);
        // The thumb is proportional to the visible share but at least 18 pixels. Example: 8 rows
        // with 5 visible give 128 * 0.625 = 80.
        int thumbHeight = Math.max(18, Math.round(DENOM_SCROLLBAR_HEIGHT * (visibleRows / (float) totalRows)));
        int travel = Math.max(0, DENOM_SCROLLBAR_HEIGHT - thumbHeight);
        // The thumb moves over the remaining travel in proportion to the offset. Example: travel
        // 48, max offset 3, offset 1 gives 16.
        int thumbOffset = maxOffset <= 0 ? 0 : Math.round(travel * (denominationListScrollOffset / (float) maxOffset));
        int thumbY = DENOM_SCROLLBAR_Y + thumbOffset;
        int thumbColor = isPointWithinDenominationScrollbar(mouseX, mouseY) ? DENOM_SCROLLBAR_THUMB_HOVER_COLOR : DENOM_SCROLLBAR_THUMB_COLOR;

        graphics.fill(DENOM_SCROLLBAR_X, thumbY, DENOM_SCROLLBAR_X + DENOM_SCROLLBAR_WIDTH, thumbY + thumbHeight, thumbColor);
    }

    /**
     * Draws the labels, the two input frames, the four colour bars and the large preview; the
     * EditBoxes and buttons are widgets drawn separately.
     */
    private void renderDenominationCreatePanel(GuiGraphics graphics, CurrencyDeskMenu.TabData selectedTab) {
        drawLocalLabel(graphics, Component.translatable("screen.seigniorage.currency_desk.field_name"), DENOM_CREATE_LEFT_LABEL_X, DENOM_CREATE_NAME_LABEL_Y);
        drawLocalLabel(graphics, Component.translatable("screen.seigniorage.currency_desk.denominations.field_value"), DENOM_CREATE_LEFT_LABEL_X, DENOM_CREATE_VALUE_LABEL_Y);

        renderInputFrame(graphics, DENOM_CREATE_LEFT_FIELD_X, DENOM_CREATE_NAME_FIELD_Y, DENOM_CREATE_INPUT_WIDTH);
        renderInputFrame(graphics, DENOM_CREATE_LEFT_FIELD_X, DENOM_CREATE_VALUE_FIELD_Y, DENOM_CREATE_INPUT_WIDTH);

        drawSliderLabel(graphics, "screen.seigniorage.currency_desk.denominations.slider_hue", DENOM_CREATE_HUE_Y, denominationHue);
        drawSliderLabel(graphics, "screen.seigniorage.currency_desk.denominations.slider_saturation", DENOM_CREATE_SATURATION_Y, denominationSaturation);
        drawSliderLabel(graphics, "screen.seigniorage.currency_desk.denominations.slider_value", DENOM_CREATE_VALUE_Y, denominationValueLevel);
        // The fourth slider is named metallicness for coins and finish for bills; both set the
        // same field.
        drawSliderLabel(
                graphics,
            selectedDenominationAspect == DenominationAspectType.COIN
                    ? "screen.seigniorage.currency_desk.denominations.slider_metallicness"
                    : "screen.seigniorage.currency_desk.denominations.slider_finish",
                DENOM_CREATE_FINISH_Y,
                denominationFinish
        );

        renderDenominationHueBar(graphics, DENOM_CREATE_SLIDER_X, DENOM_CREATE_HUE_Y);
        renderDenominationSaturationBar(graphics, DENOM_CREATE_SLIDER_X, DENOM_CREATE_SATURATION_Y);
        renderDenominationValueBar(graphics, DENOM_CREATE_SLIDER_X, DENOM_CREATE_VALUE_Y);
        renderDenominationFinishBar(graphics, DENOM_CREATE_SLIDER_X, DENOM_CREATE_FINISH_Y);

        renderDenominationPreview(graphics, selectedTab);
    }

    private void drawSliderLabel(GuiGraphics graphics, String key, int sliderY, float value) {
        graphics.drawString(font, Component.translatable(key), DENOM_CREATE_SLIDER_LABEL_X, sliderY + 2, LABEL_COLOR, false);
    }

    /**
     * Each pixel column shows the colour at that hue with the current saturation and brightness,
     * so the bar previews what a click would pick.
     */
    private void renderDenominationHueBar(GuiGraphics graphics, int x, int y) {
        for (int px = 0; px < DENOM_CREATE_SLIDER_WIDTH; px++) {
            float hue = px / (float) Math.max(1, DENOM_CREATE_SLIDER_WIDTH - 1);
            int color = 0xFF000000 | previewBodyColor(hue, denominationSaturation, denominationValueLevel);
            graphics.fill(x + px, y, x + px + 1, y + DENOM_CREATE_SLIDER_HEIGHT, color);
        }

        // The knob sits at hue * 139: hue 0.5 rounds 69.5 to 70 pixels from the left.
        renderDenominationSliderKnob(graphics, x, y + 2, Math.round(denominationHue * (DENOM_CREATE_SLIDER_WIDTH - 1)), 8);
    }

    private void renderDenominationSaturationBar(GuiGraphics graphics, int x, int y) {
        for (int px = 0; px < DENOM_CREATE_SLIDER_WIDTH; px++) {
            float saturation = px / (float) Math.max(1, DENOM_CREATE_SLIDER_WIDTH - 1);
            int color = 0xFF000000 | previewBodyColor(denominationHue, saturation, denominationValueLevel);
            graphics.fill(x + px, y, x + px + 1, y + DENOM_CREATE_SLIDER_HEIGHT, color);
        }

        renderDenominationSliderKnob(graphics, x, y + 1, Math.round(denominationSaturation * (DENOM_CREATE_SLIDER_WIDTH - 1)), 10);
    }

    private void renderDenominationValueBar(GuiGraphics graphics, int x, int y) {
        for (int px = 0; px < DENOM_CREATE_SLIDER_WIDTH; px++) {
            float brightness = px / (float) Math.max(1, DENOM_CREATE_SLIDER_WIDTH - 1);
            int color = 0xFF000000 | previewBodyColor(denominationHue, denominationSaturation, brightness);
            graphics.fill(x + px, y, x + px + 1, y + DENOM_CREATE_SLIDER_HEIGHT, color);
        }

        renderDenominationSliderKnob(graphics, x, y + 1, Math.round(denominationValueLevel * (DENOM_CREATE_SLIDER_WIDTH - 1)), 10);
    }

    /**
     * A two-axis bar: finish runs 0..100 across the width, and luminance falls from 0.95 to 0.40
     * down the height, one fill per pixel.
     */
    private void renderDenominationFinishBar(GuiGraphics graphics, int x, int y) {
        for (int px = 0; px < DENOM_CREATE_SLIDER_WIDTH; px++) {
            int finish = Math.round((px / (float) Math.max(1, DENOM_CREATE_SLIDER_WIDTH - 1)) * 100.0F);
            for (int py = 0; py < DENOM_CREATE_SLIDER_HEIGHT; py++) {
                float blend = py / (float) Math.max(1, DENOM_CREATE_SLIDER_HEIGHT - 1);
                // At the bottom row blend is 1, so luminance is 0.95 - 0.55 = 0.40.
                float luminance = 0.95F - (blend * 0.55F);
                int color = 0xFF000000 | previewSliderPixelColor(luminance, finish);
                graphics.fill(x + px, y + py, x + px + 1, y + py + 1, color);
            }
        }

        renderDenominationSliderKnob(graphics, x, y, Math.round(denominationFinish * (DENOM_CREATE_SLIDER_WIDTH - 1)), DENOM_CREATE_SLIDER_HEIGHT);
    }

    /**
     * A dark 3-pixel-wide bar with a light 1-pixel core; both extend past the bar above and below.
     */
    private void renderDenominationSliderKnob(GuiGraphics graphics, int x, int y, int offset, int height) {
        int knobX = x + offset;
        graphics.fill(knobX - 1, y - 2, knobX + 2, y + height + 2, 0xFF1C120A);
        graphics.fill(knobX, y - 1, knobX + 1, y + height + 1, 0xFFF8EFD7);
    }

    /**
     * Scale 2.125 turns the 16-pixel item into 34 pixels, the preview size, with the position
     * divided by the scale as for the row icons; z 120 lifts it above the panel.
     */
    private void renderDenominationPreview(GuiGraphics graphics, CurrencyDeskMenu.TabData selectedTab) {
        ItemStack previewStack = createPreviewStack(selectedTab);
        float scale = 2.125F;
        int itemX = DENOM_CREATE_PREVIEW_X + 4;
        int itemY = DENOM_CREATE_PREVIEW_Y + 4;

        graphics.pose().pushPose();
        graphics.pose().translate(0.0F, 0.0F, 120.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.renderItem(previewStack, Math.round(itemX / scale), Math.round(itemY / scale));
        graphics.pose().popPose();
    }

    /**
     * Builds the item from the selected currency and the designer's current values. A blank name
     * shows the translated preview name, and an unparseable value shows 0.
     */
    private ItemStack createPreviewStack(CurrencyDeskMenu.TabData selectedTab) {
        ItemStack stack = new ItemStack(selectedDenominationAspect == DenominationAspectType.BILL ? ModItems.BILL.get() : ModItems.COIN.get());
        stack.set(
            ModDataComponents.MONEY_DATA.get(),
            new MoneyItemData(
                selectedTab.currencyId(),
                selectedTab.label(),
                selectedTab.code(),
                selectedTab.unitName(),
                selectedTab.symbolBitmap16(),
                new UUID(0L, 0L),
                denominationNameInput == null ? Component.translatable("screen.seigniorage.currency_desk.denominations.preview_name").getString() : (denominationNameInput.getValue().trim().isBlank() ? Component.translatable("screen.seigniorage.currency_desk.denominations.preview_name").getString() : denominationNameInput.getValue().trim()),
                parsePreviewDenominationValue() == null ? 0L : parsePreviewDenominationValue(),
                selectedDenominationAspect == DenominationAspectType.BILL ? MoneyKind.BILL : MoneyKind.COIN,
                currentTemplateId(),
                0,
                denominationHue,
                denominationSaturation,
                denominationValueLevel,
                currentFinishValue(),
                false
            )
        );
        return stack;
    }

    /**
     * Builds the row icon from the stored denomination, so each row looks like the issued item,
     * including its discontinued flag.
     */
    private ItemStack createDenominationStack(CurrencyDeskMenu.TabData selectedTab, CurrencyDeskMenu.DenominationData denomination) {
        ItemStack stack = new ItemStack(denomination.kind() == MoneyKind.BILL ? ModItems.BILL.get() : ModItems.COIN.get());
        stack.set(
            ModDataComponents.MONEY_DATA.get(),
            new MoneyItemData(
                selectedTab.currencyId(),
                selectedTab.label(),
                selectedTab.code(),
                selectedTab.unitName(),
                selectedTab.symbolBitmap16(),
                denomination.id(),
                denomination.name(),
                denomination.scaledValue(),
                denomination.kind(),
                denomination.templateId(),
                0,
                denomination.baseHue(),
                denomination.baseSaturation(),
                denomination.baseBrightness(),
                denomination.finish(),
                denomination.discontinued()
            )
        );
        return stack;
    }

    /**
     * Draws a one-pixel border around the 44x44 grid, then each cell filled or empty from
     * symbolPixels.
     */
    private void renderSymbolGrid(GuiGraphics graphics, int mouseX, int mouseY) {
        int gridLeft = GRID_X;
        int gridTop = GRID_Y;
        int cellSize = GRID_CELL_SIZE;
        int gridSize = cellSize * GRID_DIMENSION;
        graphics.fill(gridLeft - 1, gridTop - 1, gridLeft + gridSize + 1, gridTop + gridSize + 1, GRID_BORDER_COLOR);

        int hoveredCell = hoveredGridCell(mouseX, mouseY);
        for (int row = 0; row < GRID_DIMENSION; row++) {
            for (int column = 0; column < GRID_DIMENSION; column++) {
                int index = row * GRID_DIMENSION + column;
                int x = gridLeft + column * cellSize;
                int y = gridTop + row * cellSize;
                graphics.fill(x, y, x + cellSize, y + cellSize, symbolPixels[index] ? GRID_FULL_COLOR : GRID_EMPTY_COLOR);
                // The hover outline is one pixel on each edge of the cell under the mouse, and it
                // is hidden while the popup is open.
                if (index == hoveredCell && !showConfirmPopup) {
                    graphics.fill(x, y, x + cellSize, y + 1, GRID_HOVER_COLOR);
                    graphics.fill(x, y + cellSize - 1, x + cellSize, y + cellSize, GRID_HOVER_COLOR);
                    graphics.fill(x, y, x + 1, y + cellSize, GRID_HOVER_COLOR);
                    graphics.fill(x + cellSize - 1, y, x + cellSize, y + cellSize, GRID_HOVER_COLOR);
                }
            }
        }
    }

    /**
     * A draw-only copy of the grid for a stored bitmap, with no hover.
     */
    private void renderReadonlySymbolGrid(GuiGraphics graphics, int bitmap16, int gridLeft, int gridTop) {
        int cellSize = GRID_CELL_SIZE;
        int gridSize = cellSize * GRID_DIMENSION;
        graphics.fill(gridLeft - 1, gridTop - 1, gridLeft + gridSize + 1, gridTop + gridSize + 1, GRID_BORDER_COLOR);

        for (int row = 0; row < GRID_DIMENSION; row++) {
            for (int column = 0; column < GRID_DIMENSION; column++) {
                int index = row * GRID_DIMENSION + column;
                int x = gridLeft + column * cellSize;
                int y = gridTop + row * cellSize;
                // Uses the same bit order as symbolBitmap16: row 1, column 2 is index 6, bit 64.
                boolean filled = (bitmap16 & (1 << index)) != 0;
                graphics.fill(x, y, x + cellSize, y + cellSize, filled ? GRID_FULL_COLOR : GRID_EMPTY_COLOR);
            }
        }
    }

    private void renderListBackground(GuiGraphics graphics, int x, int y, int width, int height) {
        renderListBackground(graphics, x, y, width, height, 1.0F);
    }

    /**
     * Nine-slice list frame. The top-left corner texture is used for all four corners, LIST_TOP is
     * stretched for all four edges, and LIST_MIDDLE fills the centre, all tinted by the given
     * factor.
     */
    private void renderListBackground(GuiGraphics graphics, int x, int y, int width, int height, float tint) {
        int innerWidth = Math.max(0, width - LIST_CORNER * 2);
        int innerHeight = Math.max(0, height - LIST_CORNER * 2);

        RenderSystem.setShaderColor(tint, tint, tint, 1.0F);

        // The corners are drawn unflipped, so all four share one orientation.
        graphics.blit(LIST_TOP_LEFT, x, y, 0.0F, 0.0F, LIST_CORNER, LIST_CORNER, LIST_CORNER, LIST_CORNER);
        graphics.blit(LIST_TOP_LEFT, x + width - LIST_CORNER, y, 0.0F, 0.0F, LIST_CORNER, LIST_CORNER, LIST_CORNER, LIST_CORNER);
        graphics.blit(LIST_TOP_LEFT, x, y + height - LIST_CORNER, 0.0F, 0.0F, LIST_CORNER, LIST_CORNER, LIST_CORNER, LIST_CORNER);
        graphics.blit(LIST_TOP_LEFT, x + width - LIST_CORNER, y + height - LIST_CORNER, 0.0F, 0.0F, LIST_CORNER, LIST_CORNER, LIST_CORNER, LIST_CORNER);

        if (innerWidth > 0) {
            // Stretches a 1-pixel-wide source column across the top and bottom edges.
            graphics.blit(LIST_TOP, x + LIST_CORNER, y, 0.0F, 0.0F, innerWidth, LIST_CORNER, 1, LIST_CORNER);
            graphics.blit(LIST_TOP, x + LIST_CORNER, y + height - LIST_CORNER, 0.0F, 0.0F, innerWidth, LIST_CORNER, 1, LIST_CORNER);
        }

        if (innerHeight > 0) {
            // The side edges stretch a 1-pixel-high source row of the same texture.
            graphics.blit(LIST_TOP, x, y + LIST_CORNER, 0.0F, 0.0F, LIST_CORNER, innerHeight, LIST_CORNER, 1);
            graphics.blit(LIST_TOP, x + width - LIST_CORNER, y + LIST_CORNER, 0.0F, 0.0F, LIST_CORNER, innerHeight, LIST_CORNER, 1);
        }

        if (innerWidth > 0 && innerHeight > 0) {
            // Drawn only when both inner sizes are positive, so a frame no bigger than two corners
            // has no centre.
            graphics.blit(LIST_MIDDLE, x + LIST_CORNER, y + LIST_CORNER, 0.0F, 0.0F, innerWidth, innerHeight, 1, 1);
        }

        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private void blitMirroredX(GuiGraphics graphics, ResourceLocation texture, int x, int y, int width, int height) {
        blitMirroredX(graphics, texture, x, y, width, height, width, height);
    }

    /**
     * Mirrors left to right by moving the origin to the right edge and scaling x by -1, then
     * blitting at the origin.
     */
    private void blitMirroredX(GuiGraphics graphics, ResourceLocation texture, int x, int y, int width, int height, int textureWidth, int textureHeight) {
        graphics.pose().pushPose();
        graphics.pose().translate(x + width, y, 0.0F);
        graphics.pose().scale(-1.0F, 1.0F, 1.0F);
        graphics.blit(texture, 0, 0, 0.0F, 0.0F, width, height, textureWidth, textureHeight);
        graphics.pose().popPose();
    }

    private void blitMirroredY(GuiGraphics graphics, ResourceLocation texture, int x, int y, int width, int height) {
        blitMirroredY(graphics, texture, x, y, width, height, width, height);
    }

    /**
     * Same idea vertically: the origin moves to the bottom edge and y is scaled by -1.
     */
    private void blitMirroredY(GuiGraphics graphics, ResourceLocation texture, int x, int y, int width, int height, int textureWidth, int textureHeight) {
        graphics.pose().pushPose();
        graphics.pose().translate(x, y + height, 0.0F);
        graphics.pose().scale(1.0F, -1.0F, 1.0F);
        graphics.blit(texture, 0, 0, 0.0F, 0.0F, width, height, textureWidth, textureHeight);
        graphics.pose().popPose();
    }

    private void blitMirroredXY(GuiGraphics graphics, ResourceLocation texture, int x, int y, int width, int height) {
        graphics.pose().pushPose();
        graphics.pose().translate(x + width, y + height, 0.0F);
        graphics.pose().scale(-1.0F, -1.0F, 1.0F);
        graphics.blit(texture, 0, 0, 0.0F, 0.0F, width, height, width, height);
        graphics.pose().popPose();
    }

    /**
     * The dark overlay covers the whole screen in screen pixels. The frame and message are drawn
     * afterwards in local space at the panel's centre.
     */
    private void renderConfirmPopup(GuiGraphics graphics) {
        // Drawn after the widgets so it dims them; render then draws Yes and No again on top.
        graphics.fill(0, 0, width, height, SCREEN_OVERLAY_COLOR);

        int popupLocalX = (BACKGROUND_WIDTH - POPUP_WIDTH) / 2;
        int popupLocalY = (BACKGROUND_HEIGHT - POPUP_HEIGHT) / 2;

        graphics.pose().pushPose();
        graphics.pose().translate(leftPos, topPos, 0.0F);
        graphics.pose().scale(uiScale, uiScale, 1.0F);
        renderPopupFrame(graphics, popupLocalX, popupLocalY, POPUP_WIDTH, POPUP_HEIGHT);
        graphics.drawCenteredString(font, Component.translatable("screen.seigniorage.currency_desk.confirm_message"), popupLocalX + POPUP_WIDTH / 2, popupLocalY + 22, POPUP_TEXT_COLOR);
        graphics.pose().popPose();
    }

    /**
     * Nine-slice popup frame with a separate texture for each corner and edge; the edges and
     * centre stretch 1-pixel sources.
     */
    private void renderPopupFrame(GuiGraphics graphics, int x, int y, int width, int height) {
        int innerWidth = Math.max(0, width - POPUP_CORNER * 2);
        int innerHeight = Math.max(0, height - POPUP_CORNER * 2);

        graphics.blit(POPUP_TOP_LEFT, x, y, 0.0F, 0.0F, POPUP_CORNER, POPUP_CORNER, POPUP_CORNER, POPUP_CORNER);
        if (innerWidth > 0) {
            graphics.blit(POPUP_TOP, x + POPUP_CORNER, y, 0.0F, 0.0F, innerWidth, POPUP_CORNER, 1, POPUP_CORNER);
            graphics.blit(POPUP_BOTTOM, x + POPUP_CORNER, y + height - POPUP_CORNER, 0.0F, 0.0F, innerWidth, POPUP_CORNER, 1, POPUP_CORNER);
        }
        graphics.blit(POPUP_TOP_RIGHT, x + width - POPUP_CORNER, y, 0.0F, 0.0F, POPUP_CORNER, POPUP_CORNER, POPUP_CORNER, POPUP_CORNER);
        graphics.blit(POPUP_BOTTOM_LEFT, x, y + height - POPUP_CORNER, 0.0F, 0.0F, POPUP_CORNER, POPUP_CORNER, POPUP_CORNER, POPUP_CORNER);
        graphics.blit(POPUP_BOTTOM_RIGHT, x + width - POPUP_CORNER, y + height - POPUP_CORNER, 0.0F, 0.0F, POPUP_CORNER, POPUP_CORNER, POPUP_CORNER, POPUP_CORNER);

        if (innerHeight > 0) {
            graphics.blit(POPUP_LEFT, x, y + POPUP_CORNER, 0.0F, 0.0F, POPUP_CORNER, innerHeight, POPUP_CORNER, 1);
            graphics.blit(POPUP_RIGHT, x + width - POPUP_CORNER, y + POPUP_CORNER, 0.0F, 0.0F, POPUP_CORNER, innerHeight, POPUP_CORNER, 1);
        }

        if (innerWidth > 0 && innerHeight > 0) {
            graphics.blit(POPUP_CENTER, x + POPUP_CORNER, y + POPUP_CORNER, 0.0F, 0.0F, innerWidth, innerHeight, 1, 1);
        }
    }

    /**
     * Wrapped to 192 local pixels at (32, 192) below the create form.
     */
    private void renderStatusMessage(GuiGraphics graphics) {
        if (statusMessage == null) {
            return;
        }

        graphics.drawWordWrap(font, statusMessage, ERROR_X, ERROR_Y, ERROR_WIDTH, ERROR_COLOR);
    }

    /**
     * Three-slice frame: each cap is cut to fit a narrow width, and the middle takes the rest.
     * Example: width 30 gives 6 + 18 + 6.
     */
    private void renderInputFrame(GuiGraphics graphics, int localX, int localY, int localWidth) {
        int x = localX;
        int y = localY;
        int height = INPUT_HEIGHT;
        int totalWidth = localWidth;
        // A width below 12 shrinks the right cap first, then the left one.
        int leftWidth = Math.min(INPUT_LEFT_WIDTH, totalWidth);
        int rightWidth = Math.min(INPUT_RIGHT_WIDTH, Math.max(0, totalWidth - leftWidth));
        int middleWidth = Math.max(0, totalWidth - leftWidth - rightWidth);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        graphics.blit(INPUT_LEFT, x, y, 0.0F, 0.0F, leftWidth, height, INPUT_LEFT_WIDTH, INPUT_HEIGHT);
        if (middleWidth > 0) {
            graphics.blit(INPUT_MIDDLE, x + leftWidth, y, 0.0F, 0.0F, middleWidth, height, INPUT_MIDDLE_WIDTH, INPUT_HEIGHT);
        }
        if (rightWidth > 0) {
            graphics.blit(INPUT_RIGHT, x + totalWidth - rightWidth, y, 0.0F, 0.0F, rightWidth, height, INPUT_RIGHT_WIDTH, INPUT_HEIGHT);
        }
        RenderSystem.disableBlend();
    }

    private void drawLocalLabel(GuiGraphics graphics, Component text, int localX, int localY) {
        graphics.drawString(font, text, localX, localY, LABEL_COLOR, false);
    }

    /**
     * Sets visibility and active state for every widget from the current tab, subview, mode and
     * popup flag. It also binds the amount boxes to rows and refreshes the aspect and variant
     * labels.
     */
    private void syncCreateWidgetState() {
        boolean createSelected = isCreateTabSelected();
        boolean summarySelected = isSummarySubviewSelected();
        boolean denominationsSelected = isDenominationsSubviewSelected();
        boolean denominationCreateSelected = denominationsSelected && denominationCreateMode;
        boolean denominationIssuanceOrdersSelected = denominationsSelected && denominationIssuanceOrdersMode;
        // Create tab fields are editable only while the popup is closed.
        boolean interactive = createSelected && !showConfirmPopup;
        if (nameInput != null) {
            nameInput.visible = createSelected && !showConfirmPopup;
            nameInput.setEditable(interactive);
        }

        if (codeInput != null) {
            codeInput.visible = createSelected && !showConfirmPopup;
            codeInput.setEditable(interactive);
        }

        if (unitInput != null) {
            unitInput.visible = createSelected && !showConfirmPopup;
            unitInput.setEditable(interactive);
        }

        if (issuanceCopiesInput != null) {
            issuanceCopiesInput.visible = denominationIssuanceOrdersSelected && !showConfirmPopup;
            issuanceCopiesInput.setEditable(denominationIssuanceOrdersSelected && !showConfirmPopup);
        }

        // Slot i shows the row at startIndex + i. Slots past the end of the list are unbound and
        // emptied, and every slot is unbound outside the issuance view.
        for (int slot = 0; slot < issuanceAmountInputs.size(); slot++) {
            EditBox input = issuanceAmountInputs.get(slot);
            boolean visible = false;
            if (denominationIssuanceOrdersSelected && !showConfirmPopup) {
                CurrencyDeskMenu.TabData selectedTab = getSelectedTab();
                if (selectedTab != null) {
                    List<CurrencyDeskMenu.DenominationData> denominations = currentDenominationList(selectedTab);
                    int startIndex = clampDenominationScrollOffset(denominationListScrollOffset);
                    int index = startIndex + slot;
                    if (index < denominations.size()) {
                        CurrencyDeskMenu.DenominationData denomination = denominations.get(index);
                        // The target is set before setValue, because setValue triggers the
                        // responder, which stores the text under the current target.
                        issuanceAmountTargets.set(slot, denomination.id());
                        // The stored amount is restored, so a scrolled-back row shows what was
                        // entered earlier.
                        String value = issuanceAmountValues.getOrDefault(denomination.id(), "");
                        if (!input.getValue().equals(value)) {
                            input.setValue(value);
                        }
                        // Position and width are recomputed on every sync, matching the row
                        // formula used in init.
                        input.setX(sx(DENOM_ISSUANCE_AMOUNT_INPUT_X + INPUT_TEXT_INSET_X));
                        input.setY(sy(DENOMINATIONS_LIST_Y + 4 + slot * (DENOM_ROW_HEIGHT + DENOM_ROW_GAP) + DENOM_ACTION_BUTTON_Y_OFFSET + 4));
                        input.setWidth(sw(DENOM_ISSUANCE_AMOUNT_INPUT_WIDTH - INPUT_TEXT_INSET_X * 2));
                        visible = true;
                    } else {
                        issuanceAmountTargets.set(slot, null);
                        if (!input.getValue().isEmpty()) {
                            input.setValue("");
                        }
                    }
                }
            } else {
                // Outside the issuance view a slot loses its target, but its text and the stored
                // amount stay.
                issuanceAmountTargets.set(slot, null);
            }
            input.visible = visible;
            input.setEditable(visible);
        }

        if (denominationNameInput != null) {
            denominationNameInput.visible = denominationCreateSelected && !showConfirmPopup;
            denominationNameInput.setEditable(denominationCreateSelected && !showConfirmPopup);
        }

        if (denominationValueInput != null) {
            denominationValueInput.visible = denominationCreateSelected && !showConfirmPopup;
            denominationValueInput.setEditable(denominationCreateSelected && !showConfirmPopup);
        }

        if (createButton != null) {
            createButton.visible = createSelected && !showConfirmPopup;
            // The create button shows whenever the form is up, but is only clickable once
            // isCreateFormValid passes.
            createButton.active = createSelected && !showConfirmPopup && isCreateFormValid();
        }

        if (createDenominationButton != null) {
            // The two entry buttons show only in the plain list view.
            createDenominationButton.visible = denominationsSelected && !denominationCreateMode && !denominationIssuanceOrdersMode && !showConfirmPopup;
            createDenominationButton.active = denominationsSelected && !denominationCreateMode && !denominationIssuanceOrdersMode && !showConfirmPopup;
        }

        if (createIssuanceOrdersButton != null) {
            createIssuanceOrdersButton.visible = denominationsSelected && !denominationCreateMode && !denominationIssuanceOrdersMode && !showConfirmPopup;
            createIssuanceOrdersButton.active = denominationsSelected && !denominationCreateMode && !denominationIssuanceOrdersMode && !showConfirmPopup;
        }

        if (denominationBackButton != null) {
            denominationBackButton.visible = denominationCreateSelected && !showConfirmPopup;
            denominationBackButton.active = denominationCreateSelected && !showConfirmPopup;
        }

        if (denominationIssuanceOrdersBackButton != null) {
            denominationIssuanceOrdersBackButton.visible = denominationIssuanceOrdersSelected && !showConfirmPopup;
            denominationIssuanceOrdersBackButton.active = denominationIssuanceOrdersSelected && !showConfirmPopup;
        }

        if (denominationIssuanceCreateButton != null) {
            denominationIssuanceCreateButton.visible = denominationIssuanceOrdersSelected && !showConfirmPopup;
            denominationIssuanceCreateButton.active = denominationIssuanceOrdersSelected && !showConfirmPopup && isIssuanceCreateFormValid();
        }

        if (denominationAspectButton != null) {
            denominationAspectButton.visible = denominationCreateSelected && !showConfirmPopup;
            denominationAspectButton.active = denominationCreateSelected && !showConfirmPopup;
            denominationAspectButton.setMessage(currentAspectMessage());
        }

        if (denominationVariantButton != null) {
            denominationVariantButton.visible = denominationCreateSelected && !showConfirmPopup;
            denominationVariantButton.active = denominationCreateSelected && !showConfirmPopup;
            denominationVariantButton.setMessage(currentVariantMessage());
        }

        if (denominationConfirmButton != null) {
            denominationConfirmButton.visible = denominationCreateSelected && !showConfirmPopup;
            denominationConfirmButton.active = denominationCreateSelected && !showConfirmPopup && isDenominationCreateFormValid();
        }

        if (eraseButton != null) {
            CurrencyDeskMenu.TabData selectedTab = getSelectedTab();
            // Erase needs the summary view and no denomination that is ordered or issued; a
            // currency with no denominations qualifies.
            boolean canEraseCurrency = summarySelected
                    && !showConfirmPopup
                    && selectedTab != null
                    && selectedTab.denominations().stream().noneMatch(denomination -> denomination.issuanceOrdered() || denomination.issuedCount() > 0L);
            eraseButton.visible = canEraseCurrency;
            eraseButton.active = canEraseCurrency;
        }

        if (confirmYesButton != null) {
            confirmYesButton.visible = showConfirmPopup;
            confirmYesButton.active = showConfirmPopup;
        }

        if (confirmNoButton != null) {
            confirmNoButton.visible = showConfirmPopup;
            confirmNoButton.active = showConfirmPopup;
        }
    }

    /**
     * With no selection, getSelectedTab is null and each of these checks returns false.
     */
    private boolean isCreateTabSelected() {
        CurrencyDeskMenu.TabData tab = getSelectedTab();
        return tab != null && tab.kind() == CurrencyDeskMenu.TabKind.CREATE;
    }

    private boolean isCurrencyTabSelected() {
        CurrencyDeskMenu.TabData tab = getSelectedTab();
        return tab != null && tab.kind() != CurrencyDeskMenu.TabKind.CREATE;
    }

    private boolean isSummarySubviewSelected() {
        return isCurrencyTabSelected() && selectedCurrencySubview == CurrencySubview.SUMMARY;
    }

    private boolean isAnalysisSubviewSelected() {
        return isCurrencyTabSelected() && selectedCurrencySubview == CurrencySubview.ANALYSIS;
    }

    private boolean isGroupSubviewSelected() {
        return isCurrencyTabSelected() && selectedCurrencySubview == CurrencySubview.GROUP;
    }

    private boolean isDenominationsSubviewSelected() {
        return isCurrencyTabSelected() && selectedCurrencySubview == CurrencySubview.DENOMINATIONS;
    }

    /**
     * One graph vertex: cumulative issued value as of that day.
     */
    private record AnalysisPoint(long epochDay, long totalIssuedValue) {
    }
    /**
     * The day and value shown by the graph tooltip.
     */
    private record AnalysisHoverInfo(long epochDay, long totalIssuedValue) {

    }

    /**
     * The day range that the x axis spans.
     */
    private record AnalysisTimeline(long minDay, long maxDay) {
    }

    /**
     * The two item forms a new denomination can take, each with the translation key of its button
     * label.
     */
    private enum DenominationAspectType {
        COIN("screen.seigniorage.currency_desk.denominations.aspect_coin"),
        BILL("screen.seigniorage.currency_desk.denominations.aspect_bill");

        private final String translationKey;

        DenominationAspectType(String translationKey) {
            this.translationKey = translationKey;
        }

        private Component title() {
            return Component.translatable(translationKey);
        }
    }

    private Component currentAspectMessage() {
        return selectedDenominationAspect.title();
    }

    /**
     * Puts the create form back to its defaults for the given tab and stops any slider drag.
     */
    private void resetDenominationDesigner(CurrencyDeskMenu.TabData tab) {
        selectedDenominationAspect = DenominationAspectType.COIN;
        selectedDenominationVariantIndex = 0;
        denominationListScrollOffset = 0;
        // The hue is derived from the code and label: floorMod keeps it in 0..359 even for a
        // negative hash, so the result is in [0, 1). Example: a hash of -7 gives 353 / 360 =
        // 0.9806.
        denominationHue = tab == null ? 0.0F : Math.floorMod((tab.code() + tab.label()).hashCode(), 360) / 360.0F;
        denominationSaturation = 0.72F;
        denominationValueLevel = 0.72F;
        denominationFinish = 0.72F;
        if (denominationNameInput != null) {
            denominationNameInput.setValue("");
        }
        if (denominationValueInput != null) {
            denominationValueInput.setValue("");
        }
        draggingDenominationHue = false;
        draggingDenominationSaturation = false;
        draggingDenominationValue = false;
        draggingDenominationFinish = false;
    }

    /**
     * Clears copies and amounts and returns the list to the top.
     */
    private void resetIssuanceDesigner() {
        if (issuanceCopiesInput != null) {
            issuanceCopiesInput.setValue("");
        }
        issuanceAmountValues.clear();
        denominationListScrollOffset = 0;
        // Targets are cleared before the boxes are emptied, so the responders fired by
        // setValue("") find no target and leave the map alone.
        for (int slot = 0; slot < issuanceAmountTargets.size(); slot++) {
            issuanceAmountTargets.set(slot, null);
        }
        for (EditBox input : issuanceAmountInputs) {
            if (!input.getValue().isEmpty()) {
                input.setValue("");
            }
        }
    }

    /**
     * Relies on the index fitting the current aspect's list, which the aspect toggle ensures by
     * resetting it to 0.
     */
    private Component currentVariantMessage() {
        return Component.literal(currentTemplateOptions().get(selectedDenominationVariantIndex).label());
    }

    private String currentTemplateId() {
        return currentTemplateOptions().get(selectedDenominationVariantIndex).id();
    }

    /**
     * Converts the slider to a 0..100 integer: 0.72 becomes 72.
     */
    private int currentFinishValue() {
        return Math.round(denominationFinish * 100.0F);
    }

    /**
     * A hit test in screen pixels against the scaled bar rectangle at the given local y.
     */
    private boolean isInsideDenominationBar(double mouseX, double mouseY, int localY) {
        int x = sx(DENOM_CREATE_SLIDER_X);
        int y = sy(localY);
        int width = sw(DENOM_CREATE_SLIDER_WIDTH);
        int height = sh(DENOM_CREATE_SLIDER_HEIGHT);
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private void updateDenominationHueSelection(double mouseX) {
        denominationHue = normalizedDenominationBarValue(mouseX);
    }

    private void updateDenominationSaturationSelection(double mouseX) {
        denominationSaturation = normalizedDenominationBarValue(mouseX);
    }

    private void updateDenominationValueSelection(double mouseX) {
        denominationValueLevel = normalizedDenominationBarValue(mouseX);
    }

    private void updateDenominationFinishSelection(double mouseX) {
        denominationFinish = normalizedDenominationBarValue(mouseX);
    }

    /**
     * Maps the mouse x to 0..1 over the scaled bar. Example: uiScale 1 and leftPos 100 give left
     * 186 and width 139, so x 255.5 gives 69.5 / 139 = 0.5; points outside the bar clamp to 0 or
     * 1.
     */
    private float normalizedDenominationBarValue(double mouseX) {
        double left = sx(DENOM_CREATE_SLIDER_X);
        double width = Math.max(1.0D, sw(DENOM_CREATE_SLIDER_WIDTH) - 1.0D);
        return Mth.clamp((float) ((mouseX - left) / width), 0.0F, 1.0F);
    }

    /**
     * Builds a coin or bill ramp from the given colour and the current finish, then samples it at
     * 0.52 as the body colour for bar previews.
     */
    private int previewBodyColor(float hue, float saturation, float brightness) {
        CoinPalette.MaterialRamp ramp = selectedDenominationAspect == DenominationAspectType.BILL
                ? CoinPalette.buildBillRamp(hue, saturation, brightness, currentFinishValue())
                : CoinPalette.buildCoinRamp(hue, saturation, brightness, currentFinishValue());
        return CoinPalette.sampleRamp(ramp, 0.52F);
    }

    /**
     * Uses the current colour with a given finish and samples at the given luminance, for the
     * two-axis finish bar.
     */
    private int previewSliderPixelColor(float luminance, int finish) {
        CoinPalette.MaterialRamp ramp = selectedDenominationAspect == DenominationAspectType.BILL
                ? CoinPalette.buildBillRamp(denominationHue, denominationSaturation, denominationValueLevel, finish)
                : CoinPalette.buildCoinRamp(denominationHue, denominationSaturation, denominationValueLevel, finish);
        return CoinPalette.sampleRamp(ramp, luminance);
    }

    private List<TemplateOption> currentTemplateOptions() {
        return selectedDenominationAspect == DenominationAspectType.COIN ? COIN_TEMPLATE_OPTIONS : BILL_TEMPLATE_OPTIONS;
    }

    /**
     * Gives "0.00" when the value field does not parse.
     */
    private String formattedPreviewValue() {
        Long parsedValue = parsePreviewDenominationValue();
        return parsedValue == null ? "0.00" : MoneyMath.format(parsedValue);
    }

    /**
     * Returns the value parsed by MoneyMath, or null for a missing box, a blank field or text that
     * does not parse.
     */
    private Long parsePreviewDenominationValue() {
        if (denominationValueInput == null) {
            return null;
        }

        String raw = denominationValueInput.getValue().trim();
        if (raw.isBlank()) {
            return null;
        }

        // Parses twice, once to test and once to read.
        return MoneyMath.parseDenomination(raw).isPresent() ? MoneyMath.parseDenomination(raw).getAsLong() : null;
    }

    /**
     * Needs a non-blank name and unit, a three-character code (the responder leaves only
     * upper-case letters) and at least one filled symbol cell.
     */
    private boolean isCreateFormValid() {
        return nameInput != null
                && !nameInput.getValue().trim().isBlank()
                && codeInput != null
                && codeInput.getValue().trim().length() == 3
                && unitInput != null
                && !unitInput.getValue().trim().isBlank()
                && symbolBitmap16() != 0;
    }

    private boolean isDenominationCreateFormValid() {
        return denominationCreateValidationMessage() == null;
    }

    private boolean isIssuanceCreateFormValid() {
        return issuanceCreateValidationMessage() == null;
    }

    /**
     * Checks in order: both fields filled, value parses, name not already used. The first failure
     * is returned, and null means valid.
     */
    private Component denominationCreateValidationMessage() {
        if (denominationNameInput == null || denominationValueInput == null
                || denominationNameInput.getValue().trim().isBlank()
                || denominationValueInput.getValue().trim().isBlank()) {
            return Component.translatable("screen.seigniorage.currency_desk.denominations.validation_missing_fields");
        }

        if (parsePreviewDenominationValue() == null) {
            return Component.translatable("screen.seigniorage.currency_desk.denominations.validation_invalid_value");
        }

        // A name clash blocks creation even when the value is valid.
        if (isDenominationNameUsedInSelectedCurrency()) {
            return Component.translatable("screen.seigniorage.currency_desk.denominations.validation_name_taken");
        }

        return null;
    }

    /**
     * Checks in order: tab still present, player not a plain member, copies above zero, at least
     * one amount, enough paper. Returns the first failure as a literal message, or null.
     */
    private Component issuanceCreateValidationMessage() {
        CurrencyDeskMenu.TabData selectedTab = getSelectedTab();
        if (selectedTab == null || selectedTab.kind() == CurrencyDeskMenu.TabKind.CREATE) {
            return Component.literal("That currency is no longer available.");
        }

        // Plain members are refused here; owners and administrators pass on to the next check.
        if (selectedTab.role() == GroupRole.MEMBER) {
            return Component.literal("Only the owner or an admin can create issuance orders.");
        }

        Integer copies = issuanceCopies();
        if (copies == null || copies <= 0) {
            return Component.literal("Enter a copies value greater than zero.");
        }

        List<IssuanceOrderPlanner.Selection> selections = issuanceSelections(selectedTab);
        if (selections.isEmpty()) {
            return Component.literal("Select at least one denomination amount.");
        }

        // The paper needed comes from IssuanceOrderPlanner for the chosen amounts and copies, and
        // is compared with the paper in the local player's inventory.
        int paperNeeded = IssuanceOrderPlanner.countOrders(selections, copies);
        int paperAvailable = minecraft == null || minecraft.player == null ? 0 : minecraft.player.getInventory().countItem(Items.PAPER);
        if (paperAvailable < paperNeeded) {
            return Component.literal("You need " + paperNeeded + " paper to create those issuance orders.");
        }

        return null;
    }

    /**
     * Compares case-insensitively against every denomination of the tab, discontinued ones
     * included.
     */
    private boolean isDenominationNameUsedInSelectedCurrency() {
        CurrencyDeskMenu.TabData selectedTab = getSelectedTab();
        if (selectedTab == null || selectedTab.kind() == CurrencyDeskMenu.TabKind.CREATE || denominationNameInput == null) {
            return false;
        }

        String candidate = denominationNameInput.getValue().trim();
        if (candidate.isBlank()) {
            return false;
        }

        return selectedTab.denominations().stream()
                .map(CurrencyDeskMenu.DenominationData::name)
                .anyMatch(existing -> existing.equalsIgnoreCase(candidate));
    }

    /**
     * Sends the trimmed form with the code upper-cased again, then closes the popup; the form
     * keeps its values.
     */
    private void confirmCreateCurrency() {
        PacketDistributor.sendToServer(new CreateCurrencyDeskPayload(
                nameInput.getValue().trim(),
                codeInput.getValue().trim().toUpperCase(Locale.ROOT),
                unitInput.getValue().trim(),
                symbolBitmap16()
        ));
        // Closing the popup is done locally right after sending.
        showConfirmPopup = false;
        syncCreateWidgetState();
    }

    /**
     * Re-checks the form before sending. The screen stays in create mode afterwards.
     */
    private void confirmCreateDenomination() {
        CurrencyDeskMenu.TabData selectedTab = getSelectedTab();
        Long scaledValue = parsePreviewDenominationValue();
        // The parsed value and form validity are checked again here, even though the button is
        // only active when valid.
        if (selectedTab == null || selectedTab.kind() == CurrencyDeskMenu.TabKind.CREATE || scaledValue == null || !isDenominationCreateFormValid()) {
            return;
        }

        PacketDistributor.sendToServer(new CreateDenominationDeskPayload(
                selectedTab.currencyId(),
                denominationNameInput.getValue().trim(),
                scaledValue,
                selectedDenominationAspect == DenominationAspectType.BILL ? MoneyKind.BILL : MoneyKind.COIN,
                currentTemplateId(),
                denominationHue,
                denominationSaturation,
                denominationValueLevel,
                currentFinishValue()
        ));
    }

    /**
     * Sends one entry per chosen denomination amount, in list order, with the copies count.
     */
    private void confirmCreateIssuanceOrders() {
        CurrencyDeskMenu.TabData selectedTab = getSelectedTab();
        Integer copies = issuanceCopies();
        if (selectedTab == null || selectedTab.kind() == CurrencyDeskMenu.TabKind.CREATE || copies == null || !isIssuanceCreateFormValid()) {
            return;
        }

        List<CreateIssuanceOrdersDeskPayload.Entry> entries = issuanceSelections(selectedTab).stream()
            .map(selection -> new CreateIssuanceOrdersDeskPayload.Entry(selection.denominationId(), selection.amount()))
            .toList();

        PacketDistributor.sendToServer(new CreateIssuanceOrdersDeskPayload(selectedTab.currencyId(), copies, entries));
    }

    /**
     * Yes either manages the pending denomination or creates the currency.
     */
    private void confirmPopupAction() {
        if (pendingDenominationActionId != null) {
            // The payload carries only the denomination id, whether the row would be erased or
            // discontinued.
            PacketDistributor.sendToServer(new ManageDenominationDeskPayload(pendingDenominationActionId));
            cancelPopupAction();
            return;
        }

        confirmCreateCurrency();
    }

    /**
     * Clears every piece of popup state and re-syncs so the hidden widgets return.
     */
    private void cancelPopupAction() {
        showConfirmPopup = false;
        pendingDenominationActionId = null;
        pendingDenominationDiscontinue = false;
        syncCreateWidgetState();
    }

    /**
     * Cell i sets bit i. Example: the top-left and bottom-right cells give 1 | 1 << 15 = 32769,
     * and an empty grid gives 0, which fails validation.
     */
    private int symbolBitmap16() {
        int bitmap = 0;
        for (int index = 0; index < symbolPixels.length; index++) {
            if (symbolPixels[index]) {
                bitmap |= 1 << index;
            }
        }
        return bitmap;
    }

    /**
     * Returns null for a missing box, a blank box or text that does not parse as an int.
     */
    private Integer issuanceCopies() {
        if (issuanceCopiesInput == null) {
            return null;
        }

        String raw = issuanceCopiesInput.getValue().trim();
        if (raw.isBlank()) {
            return null;
        }

        try {
            return Integer.parseInt(raw);
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    /**
     * Walks the current list, filtered in issuance mode, and keeps only amounts above zero. Stored
     * amounts for denominations not in that list are not sent.
     */
    private List<IssuanceOrderPlanner.Selection> issuanceSelections(CurrencyDeskMenu.TabData selectedTab) {
        List<IssuanceOrderPlanner.Selection> selections = new ArrayList<>();
        for (CurrencyDeskMenu.DenominationData denomination : currentDenominationList(selectedTab)) {
            String raw = issuanceAmountValues.get(denomination.id());
            if (raw == null || raw.isBlank()) {
                continue;
            }

            try {
                int amount = Integer.parseInt(raw);
                if (amount > 0) {
                    selections.add(new IssuanceOrderPlanner.Selection(
                            denomination.id(),
                            denomination.name(),
                            denomination.kind(),
                            amount
                    ));
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return selections;
    }

    /**
     * The issuance view hides discontinued denominations; the other views list them all. The
     * scroll clamps use this same list.
     */
    private List<CurrencyDeskMenu.DenominationData> currentDenominationList(CurrencyDeskMenu.TabData selectedTab) {
        if (selectedTab == null) {
            return List.of();
        }

        // Outside issuance mode the tab's own list is returned as is.
        if (!denominationIssuanceOrdersMode) {
            return selectedTab.denominations();
        }

        return selectedTab.denominations().stream()
                .filter(denomination -> !denomination.discontinued())
                .toList();
    }

    /**
     * Text width plus 14 pixels of padding, never below 22.
     */
    private int localButtonWidth(Component text) {
        return Math.max(BUTTON_MIN_WIDTH, font.width(text) + BUTTON_TEXT_PADDING);
    }

    /**
     * Returns the text if it fits. Otherwise it drops characters from the end until the prefix
     * plus "..." fits, and returns an empty string when even the ellipsis does not fit.
     */
    private String fitToWidth(String text, int maxWidth) {
        if (text == null || text.isEmpty() || font.width(text) <= maxWidth) {
            return text == null ? "" : text;
        }

        String ellipsis = "...";
        int ellipsisWidth = font.width(ellipsis);
        if (ellipsisWidth >= maxWidth) {
            return "";
        }

        // Shortens one character at a time, measuring each prefix with the font.
        int end = text.length();
        while (end > 0 && font.width(text.substring(0, end)) + ellipsisWidth > maxWidth) {
            end--;
        }

        return end <= 0 ? "" : text.substring(0, end) + ellipsis;
    }

    /**
     * A button whose bounds are in screen pixels while its slices are laid out at an unscaled
     * local size; a pose scale maps one onto the other.
     */
    private static final class SlicedButton extends Button {
        private static final float DISABLED_TINT = 0.55F;
        private static final float HOVER_TINT = 1.12F;
        private static final float PRESSED_TINT = 0.90F;

        /**
         * The design size before uiScale: slices are cut against these, and the pose scale
         * stretches them to the real bounds.
         */
        private final int localWidth;
        private final int localHeight;

        private SlicedButton(int x, int y, int width, int height, int localWidth, int localHeight, Component message, OnPress onPress) {
            super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
            this.localWidth = localWidth;
            this.localHeight = localHeight;
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // Picks the tint: 0.55 when disabled, 1.12 when hovered, 0.90 when focused (also when
            // focused and hovered), 1.0 otherwise.
            float tint = 1.0F;
            if (!active) {
                tint = DISABLED_TINT;
            } else if (isHovered && isMouseOver(mouseX, mouseY)) {
                tint = isFocused() ? PRESSED_TINT : HOVER_TINT;
            } else if (isFocused()) {
                tint = PRESSED_TINT;
            }

            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShaderColor(tint, tint, tint, 1.0F);
            int leftWidth = Math.min(BUTTON_LEFT_WIDTH, localWidth);
            int rightWidth = Math.min(BUTTON_RIGHT_WIDTH, Math.max(0, localWidth - leftWidth));
            int middleWidth = Math.max(0, localWidth - leftWidth - rightWidth);
            graphics.pose().pushPose();
            graphics.pose().translate(getX(), getY(), 0.0F);
            // Example: a local width of 82 at uiScale 0.84375 gives sw(82) = 69, so x is scaled by
            // 69 / 82.
            graphics.pose().scale((float) getWidth() / localWidth, (float) getHeight() / localHeight, 1.0F);
            graphics.blit(BUTTON_LEFT, 0, 0, 0.0F, 0.0F, leftWidth, localHeight, BUTTON_LEFT_WIDTH, BUTTON_HEIGHT);
            if (middleWidth > 0) {
                graphics.blit(BUTTON_MIDDLE, leftWidth, 0, 0.0F, 0.0F, middleWidth, localHeight, BUTTON_MIDDLE_WIDTH, BUTTON_HEIGHT);
            }
            if (rightWidth > 0) {
                graphics.blit(BUTTON_RIGHT, localWidth - rightWidth, 0, 0.0F, 0.0F, rightWidth, localHeight, BUTTON_RIGHT_WIDTH, BUTTON_HEIGHT);
            }
            graphics.pose().popPose();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            RenderSystem.disableBlend();
            // The label is drawn in screen pixels with the unscaled font, centred on the bounds
            // and assuming an 8-pixel glyph height.
            int textColor = active ? BUTTON_TEXT_COLOR : 0xA0A09A;
            graphics.drawCenteredString(Minecraft.getInstance().font, getMessage(), getX() + getWidth() / 2, getY() + (getHeight() - 8) / 2, textColor);
        }

        @Override
        public void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
            defaultButtonNarrationText(narrationElementOutput);
        }
    }

    /**
     * A single stretched texture with no drawn text; the message still serves for narration and
     * for the tooltips render shows.
     */
    private static final class TexturedButton extends Button {
        private static final float DISABLED_TINT = 0.55F;
        private static final float HOVER_TINT = 1.12F;
        private static final float PRESSED_TINT = 0.90F;

        private final ResourceLocation texture;
        private final int localWidth;
        private final int localHeight;

        private TexturedButton(int x, int y, int width, int height, int localWidth, int localHeight, ResourceLocation texture, Component message, OnPress onPress) {
            super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
            this.localWidth = localWidth;
            this.localHeight = localHeight;
            this.texture = texture;
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            float tint = 1.0F;
            if (!active) {
                tint = DISABLED_TINT;
            } else if (isHovered && isMouseOver(mouseX, mouseY)) {
                tint = isFocused() ? PRESSED_TINT : HOVER_TINT;
            } else if (isFocused()) {
                tint = PRESSED_TINT;
            }

            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShaderColor(tint, tint, tint, 1.0F);
            graphics.pose().pushPose();
            graphics.pose().translate(getX(), getY(), 0.0F);
            graphics.pose().scale((float) getWidth() / localWidth, (float) getHeight() / localHeight, 1.0F);
            // The whole texture is drawn at its local size, and the pose scale stretches it to the
            // widget bounds.
            graphics.blit(texture, 0, 0, 0.0F, 0.0F, localWidth, localHeight, localWidth, localHeight);
            graphics.pose().popPose();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            RenderSystem.disableBlend();
        }

        @Override
        public void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
            defaultButtonNarrationText(narrationElementOutput);
        }
    }

    /**
     * Each create-form label shows a help tooltip; the label's hit box comes from its measured
     * text width.
     */
    private Component createPanelTooltip(int mouseX, int mouseY) {
        if (!isCreateTabSelected() || showConfirmPopup) {
            return null;
        }

        if (isPointWithinLabel(mouseX, mouseY, NAME_LABEL_X, NAME_LABEL_Y, Component.translatable("screen.seigniorage.currency_desk.field_name"))) {
            return Component.translatable("screen.seigniorage.currency_desk.field_name_help");
        }

        if (isPointWithinLabel(mouseX, mouseY, CODE_LABEL_X, CODE_LABEL_Y, Component.translatable("screen.seigniorage.currency_desk.field_code"))) {
            return Component.translatable("screen.seigniorage.currency_desk.field_code_help");
        }

        if (isPointWithinLabel(mouseX, mouseY, UNIT_LABEL_X, UNIT_LABEL_Y, Component.translatable("screen.seigniorage.currency_desk.field_unit"))) {
            return Component.translatable("screen.seigniorage.currency_desk.field_unit_help");
        }

        if (isPointWithinLabel(mouseX, mouseY, GRID_X - 6, GRID_Y - 12, Component.translatable("screen.seigniorage.currency_desk.field_symbol"))) {
            return Component.translatable("screen.seigniorage.currency_desk.field_symbol_help");
        }

        return null;
    }

    /**
     * The only help label in the issuance view is the copies label.
     */
    private Component issuancePanelTooltip(int mouseX, int mouseY) {
        if (!isDenominationsSubviewSelected() || !denominationIssuanceOrdersMode || showConfirmPopup) {
            return null;
        }

        Component copiesLabel = Component.translatable("screen.seigniorage.currency_desk.denominations.issuance.copies");
        if (isPointWithinLabel(mouseX, mouseY, DENOM_ISSUANCE_COPIES_X, DENOM_ISSUANCE_COPIES_Y, copiesLabel)) {
            return Component.translatable("screen.seigniorage.currency_desk.denominations.issuance.copies_help");
        }

        return null;
    }

    /**
     * Formats the hovered point as day and value with the currency code.
     */
    private Component analysisPanelTooltip(int mouseX, int mouseY) {
        if (!isAnalysisSubviewSelected() || showConfirmPopup) {
            return null;
        }

        CurrencyDeskMenu.TabData selectedTab = getSelectedTab();
        if (selectedTab == null || selectedTab.kind() == CurrencyDeskMenu.TabKind.CREATE) {
            return null;
        }

        AnalysisHoverInfo hoverInfo = hoveredAnalysisInfo(mouseX, mouseY, selectedTab);
        if (hoverInfo == null) {
            return null;
        }

        return Component.literal("Day: " + hoverInfo.epochDay() + "  Value: " + MoneyMath.format(hoverInfo.totalIssuedValue()) + " " + selectedTab.code());
    }

    /**
     * Rebuilds the graph in screen pixels and finds the nearest hover target: a vertex within 4.5
     * pixels, or a horizontal or vertical step within 3.5. Step distances are measured along one
     * axis only.
     */
    private AnalysisHoverInfo hoveredAnalysisInfo(double mouseX, double mouseY, CurrencyDeskMenu.TabData selectedTab) {
        int graphLeft = sx(ANALYSIS_GRAPH_X);
        int graphTop = sy(ANALYSIS_GRAPH_Y);
        int graphRight = graphLeft + sw(ANALYSIS_GRAPH_WIDTH);
        int graphBottom = graphTop + sh(ANALYSIS_GRAPH_HEIGHT);

        // Hovering outside the scaled graph box gives no tooltip.
        if (mouseX < graphLeft || mouseX >= graphRight || mouseY < graphTop || mouseY >= graphBottom) {
            return null;
        }

        List<AnalysisPoint> points = expandAnalysisPoints(selectedTab);
        AnalysisTimeline timeline = normalizeAnalysisTimeline(selectedTab, points);
        long minDay = timeline.minDay();
        long maxDay = timeline.maxDay();
        long maxValue = Math.max(selectedTab.totalIssuedValue(), points.stream().mapToLong(AnalysisPoint::totalIssuedValue).max().orElse(0L));
        maxValue = Math.max(1L, maxValue);

        // Each candidate below replaces the current best only when it is strictly closer.
        double bestDistance = Double.MAX_VALUE;
        AnalysisHoverInfo best = null;
        for (int i = 0; i < points.size(); i++) {
            AnalysisPoint point = points.get(i);
            int pointX = sx(analysisGraphXForDay(point.epochDay(), minDay, maxDay));
            int pointY = sy(analysisGraphYForValue(point.totalIssuedValue(), maxValue));
            double pointDistance = Math.hypot(mouseX - pointX, mouseY - pointY);
            // A vertex counts only within a 4.5-pixel Euclidean radius.
            if (pointDistance <= 4.5D && pointDistance < bestDistance) {
                bestDistance = pointDistance;
                best = new AnalysisHoverInfo(point.epochDay(), point.totalIssuedValue());
            }

            if (i == 0) {
                continue;
            }

            AnalysisPoint previous = points.get(i - 1);
            int previousX = sx(analysisGraphXForDay(previous.epochDay(), minDay, maxDay));
            int previousY = sy(analysisGraphYForValue(previous.totalIssuedValue(), maxValue));
            // The horizontal run from the previous day to this one keeps the previous value,
            // matching the drawn step.
            AnalysisHoverInfo horizontalHover = hoverHorizontalSegment(mouseX, mouseY, previousX, pointX, previousY, previous.epochDay(), point.epochDay(), previous.totalIssuedValue());
            if (horizontalHover != null) {
                double distance = Math.abs(mouseY - previousY);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = horizontalHover;
                }
            }

            // The vertical rise at this day reports this point's day and value.
            AnalysisHoverInfo verticalHover = hoverVerticalSegment(mouseX, mouseY, pointX, previousY, pointY, point.epochDay(), point.totalIssuedValue());
            if (verticalHover != null) {
                double distance = Math.abs(mouseX - pointX);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = verticalHover;
                }
            }
        }

        return best;
    }

    /**
     * Interpolates the day along the run. Example: x 100..140, days 10..20 and mouse x 130 give t
     * 0.75, and 7.5 rounds to 8, so day 18.
     */
    private AnalysisHoverInfo hoverHorizontalSegment(double mouseX, double mouseY, int x0, int x1, int y, long day0, long day1, long totalIssuedValue) {
        int minX = Math.min(x0, x1);
        int maxX = Math.max(x0, x1);
        if (maxX <= minX || mouseX < minX || mouseX > maxX || Math.abs(mouseY - y) > 3.5D) {
            return null;
        }

        // maxX - minX is at least 1 here, since zero-width runs returned null above.
        double t = (mouseX - minX) / Math.max(1, maxX - minX);
        long hoveredDay = day0 + Math.round((day1 - day0) * t);
        return new AnalysisHoverInfo(hoveredDay, totalIssuedValue);
    }

    /**
     * Matches when the mouse is within 3.5 pixels of the rise and between its ends; a zero-height
     * rise never matches.
     */
    private AnalysisHoverInfo hoverVerticalSegment(double mouseX, double mouseY, int x, int y0, int y1, long epochDay, long totalIssuedValue) {
        int minY = Math.min(y0, y1);
        int maxY = Math.max(y0, y1);
        if (maxY <= minY || Math.abs(mouseX - x) > 3.5D || mouseY < minY || mouseY > maxY) {
            return null;
        }

        return new AnalysisHoverInfo(epochDay, totalIssuedValue);
    }

    /**
     * The label position is scaled, and so are its width and height, which come from the font's
     * measured size, as the label is drawn.
     */
    private boolean isPointWithinLabel(int mouseX, int mouseY, int localX, int localY, Component text) {
        int x = sx(localX);
        int y = sy(localY);
        int width = sw(font.width(text));
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + sh(font.lineHeight);
    }

    /**
     * Returns null while the popup is open, so subtabs neither highlight nor respond under it.
     */
    private CurrencySubview getHoveredCurrencySubview(double mouseX, double mouseY) {
        if (!isCurrencyTabSelected() || showConfirmPopup) {
            return null;
        }

        for (CurrencySubview subview : CurrencySubview.values()) {
            int x = sx(subtabX(subview));
            int y = sy(SUBTAB_Y);
            if (mouseX >= x && mouseX < x + sw(SUBTAB_WIDTH) && mouseY >= y && mouseY < y + sh(SUBTAB_HEIGHT)) {
                return subview;
            }
        }

        return null;
    }

    /**
     * Positions follow enum order: SUMMARY 29, DENOMINATIONS 79, ANALYSIS 129, GROUP 179.
     */
    private int subtabX(CurrencySubview subview) {
        return SUBTAB_START_X + subview.ordinal() * (SUBTAB_WIDTH + SUBTAB_GAP);
    }

    /**
     * Only the denominations list view has action buttons; other subviews and the create and
     * issuance modes return null.
     */
    private CurrencyDeskMenu.DenominationData hoveredDenominationAction(double mouseX, double mouseY) {
        CurrencyDeskMenu.TabData selectedTab = getSelectedTab();
        if (selectedTab == null || !isDenominationsSubviewSelected() || denominationCreateMode || denominationIssuanceOrdersMode) {
            return null;
        }

        List<CurrencyDeskMenu.DenominationData> denominations = currentDenominationList(selectedTab);
        int visibleRows = denominationVisibleRows();
        int startIndex = clampDenominationScrollOffset(denominationListScrollOffset);
        int endIndex = Math.min(denominations.size(), startIndex + visibleRows);
        // Checks the visible rows only, using the same row formula the cards are drawn with.
        for (int index = startIndex; index < endIndex; index++) {
            int rowY = DENOMINATIONS_LIST_Y + 4 + (index - startIndex) * (DENOM_ROW_HEIGHT + DENOM_ROW_GAP);
            if (isPointWithinCardAction(mouseX, mouseY, DENOM_ACTION_BUTTON_X, rowY + DENOM_ACTION_BUTTON_Y_OFFSET)) {
                return denominations.get(index);
            }
        }

        return null;
    }

    /**
     * Shows the full name or value of a row when fitToWidth has shortened it and the mouse is over
     * that column.
     */
    private Component hoveredDenominationOverflowTooltip(double mouseX, double mouseY) {
        CurrencyDeskMenu.TabData selectedTab = getSelectedTab();
        if (selectedTab == null || !isDenominationsSubviewSelected() || denominationCreateMode || denominationIssuanceOrdersMode) {
            return null;
        }

        List<CurrencyDeskMenu.DenominationData> denominations = currentDenominationList(selectedTab);
        int visibleRows = denominationVisibleRows();
        int startIndex = clampDenominationScrollOffset(denominationListScrollOffset);
        int endIndex = Math.min(denominations.size(), startIndex + visibleRows);
        for (int index = startIndex; index < endIndex; index++) {
            CurrencyDeskMenu.DenominationData denomination = denominations.get(index);
            int rowY = DENOMINATIONS_LIST_Y + 4 + (index - startIndex) * (DENOM_ROW_HEIGHT + DENOM_ROW_GAP);

            String fullName = denomination.name();
            // The hit box starts 4 below the row top and is one line plus 2 pixels high, around
            // the drawn text.
            if (!fitToWidth(fullName, DENOM_NAME_WIDTH).equals(fullName) && isPointWithinColumn(mouseX, mouseY, DENOM_NAME_VALUE_X, rowY + 4, DENOM_NAME_WIDTH, font.lineHeight + 2)) {
                return Component.literal(fullName);
            }

            String fullValue = MoneyMath.format(denomination.scaledValue());
            if (!fitToWidth(fullValue, DENOM_VALUE_WIDTH).equals(fullValue) && isPointWithinColumn(mouseX, mouseY, DENOM_VALUE_VALUE_X, rowY + 4, DENOM_VALUE_WIDTH, font.lineHeight + 2)) {
                return Component.literal(fullValue);
            }
        }

        return null;
    }

    /**
     * The 16-pixel action square, scaled to screen pixels.
     */
    private boolean isPointWithinCardAction(double mouseX, double mouseY, int localX, int localY) {
        int x = sx(localX);
        int y = sy(localY);
        return mouseX >= x && mouseX < x + sw(DENOM_ACTION_BUTTON_SIZE) && mouseY >= y && mouseY < y + sh(DENOM_ACTION_BUTTON_SIZE);
    }

    /**
     * A general scaled-rectangle test, used for the truncated name and value columns.
     */
    private boolean isPointWithinColumn(double mouseX, double mouseY, int localX, int localY, int localWidth, int localHeight) {
        int x = sx(localX);
        int y = sy(localY);
        return mouseX >= x && mouseX < x + sw(localWidth) && mouseY >= y && mouseY < y + sh(localHeight);
    }

    /**
     * Reads the role from the tab and formats it with the GroupRole overload.
     */
    private String displayRole(CurrencyDeskMenu.TabData tab) {
        return displayRole(tab.role());
    }

    /**
     * Literal English labels for each role.
     */
    private String displayRole(GroupRole role) {
        return switch (role) {
            case OWNER -> "Owner";
            case ADMINISTRATOR -> "Admin";
            case MEMBER -> "Member";
        };
    }

    /**
     * Returns -1 outside the grid. It uses the scaled cell size and position unrounded, as the
     * cells are drawn.
     */
    private int hoveredGridCell(double mouseX, double mouseY) {
        // Float values, so the cell edges match the scaled drawing without rounding drift across
        // the four cells.
        float cellSize = scaledGridCellSize();
        float left = leftPos + GRID_X * uiScale;
        float top = topPos + GRID_Y * uiScale;
        float size = cellSize * GRID_DIMENSION;
        if (mouseX < left || mouseX >= left + size || mouseY < top || mouseY >= top + size) {
            return -1;
        }

        // Truncation picks the cell. The bounds check above keeps the column and row in 0..3.
        int column = (int) ((mouseX - left) / cellSize);
        int row = (int) ((mouseY - top) / cellSize);
        return row * GRID_DIMENSION + column;
    }

    /**
     * Chooses the tab texture by role for real tabs, and the shared MORE texture for both markers.
     */
    private ResourceLocation textureFor(VisibleTabEntry entry) {
        return switch (entry.kind()) {
            case TAB -> {
                CurrencyDeskMenu.TabData tab = menu.tabs().get(entry.tabIndex());
                yield switch (tab.kind()) {
                    case OWNER -> TAB_OWNER;
                    case MEMBER -> TAB_MEMBER;
                    case CREATE -> TAB_CREATE;
                };
            }
            case MORE_ABOVE, MORE_BELOW -> TAB_MORE;
        };
    }

    /**
     * Up to 8 slots. With more tabs, markers take a slot at the top when scrolled and at the
     * bottom when more remain. Example with 12 tabs: offset 0 shows tabs 0..6 and a MORE_BELOW
     * marker, offset 3 shows MORE_ABOVE, tabs 3..8 and MORE_BELOW, and offset 5 shows MORE_ABOVE
     * and tabs 5..11.
     */
    private List<VisibleTabEntry> visibleEntries() {
        List<CurrencyDeskMenu.TabData> tabs = menu.tabs();
        // At eight tabs or fewer every tab gets its own slot and the scroll offset is ignored.
        if (tabs.size() <= MAX_VISIBLE_TABS) {
            return IntStream.range(0, tabs.size())
                    .mapToObj(index -> new VisibleTabEntry(VisibleTabKind.TAB, index, index))
                    .toList();
        }

        // Clamped here too, so a stale offset cannot push the start past the end.
        int offset = clampTabScrollOffset(tabScrollOffset);
        boolean hasAbove = offset > 0;
        // Room left for tabs after the top marker; if more tabs remain than fit, a bottom marker
        // is needed.
        int maxWithoutBottomMarker = MAX_VISIBLE_TABS - (hasAbove ? 1 : 0);
        boolean hasBelow = tabs.size() - offset > maxWithoutBottomMarker;
        List<VisibleTabEntry> entries = new ArrayList<>(MAX_VISIBLE_TABS);
        int slot = 0;

        if (hasAbove) {
            entries.add(new VisibleTabEntry(VisibleTabKind.MORE_ABOVE, -1, slot++));
        }

        // The bottom marker takes one more slot from the tabs.
        int actualVisibleCount = MAX_VISIBLE_TABS - (hasAbove ? 1 : 0) - (hasBelow ? 1 : 0);
        for (int i = 0; i < actualVisibleCount; i++) {
            int tabIndex = offset + i;
            if (tabIndex >= tabs.size()) {
                break;
            }
            entries.add(new VisibleTabEntry(VisibleTabKind.TAB, tabIndex, slot++));
        }

        if (hasBelow) {
            entries.add(new VisibleTabEntry(VisibleTabKind.MORE_BELOW, -1, slot));
        }

        return entries;
    }

    /**
     * Scrolls the rail until the selected tab has a slot, stepping forward first and then back. It
     * also re-clamps the denomination offset against the current list.
     */
    private void ensureSelectedTabIsReachable() {
        if (selectedTabIndex < 0 || menu.tabs().size() <= MAX_VISIBLE_TABS) {
            tabScrollOffset = 0;
            denominationListScrollOffset = clampDenominationScrollOffset(denominationListScrollOffset);
            return;
        }

        int maxOffset = maxTabScrollOffset();
        tabScrollOffset = clampTabScrollOffset(tabScrollOffset);
        // Each step rebuilds the visible entries, because the markers change how many tabs fit.
        while (tabScrollOffset < maxOffset && !visibleTabIndices().contains(selectedTabIndex)) {
            tabScrollOffset++;
        }
        // The backward pass covers a selection that lies before the current offset.
        while (tabScrollOffset > 0 && !visibleTabIndices().contains(selectedTabIndex)) {
            tabScrollOffset--;
        }
        denominationListScrollOffset = clampDenominationScrollOffset(denominationListScrollOffset);
    }

    /**
     * Tab indices that currently have a slot, markers excluded.
     */
    private Set<Integer> visibleTabIndices() {
        return visibleEntries().stream()
                .filter(entry -> entry.kind() == VisibleTabKind.TAB)
                .map(VisibleTabEntry::tabIndex)
                .collect(Collectors.toSet());
    }

    /**
     * Bounds-checks against the live tab list, so a shrunk list gives null instead of an
     * exception.
     */
    private CurrencyDeskMenu.TabData getSelectedTab() {
        return selectedTabIndex >= 0 && selectedTabIndex < menu.tabs().size() ? menu.tabs().get(selectedTabIndex) : null;
    }

    /**
     * The entry index doubles as the slot, so hit boxes line up with the drawn tabs.
     */
    private VisibleTabEntry getHoveredEntry(double mouseX, double mouseY) {
        List<VisibleTabEntry> entries = visibleEntries();
        for (int slot = 0; slot < entries.size(); slot++) {
            if (isPointWithinTab(mouseX, mouseY, screenTabX(), screenTabY(slot))) {
                return entries.get(slot);
            }
        }

        return null;
    }

    private boolean isPointWithinTab(double mouseX, double mouseY, int tabX, int tabY) {
        return mouseX >= tabX && mouseX < tabX + scaledTabWidth() && mouseY >= tabY && mouseY < tabY + scaledTabHeight();
    }

    /**
     * The rail spans from the first slot's top to the last visible slot's bottom, so wheel events
     * anywhere on it count.
     */
    private boolean isPointWithinTabRail(double mouseX, double mouseY) {
        List<VisibleTabEntry> entries = visibleEntries();
        if (entries.isEmpty()) {
            return false;
        }

        int x = screenTabX();
        int y = screenTabY(0);
        // Uses the last visible slot, so the height follows the number of visible entries.
        int height = screenTabY(entries.size() - 1) + scaledTabHeight() - y;
        return mouseX >= x && mouseX < x + scaledTabWidth() && mouseY >= y && mouseY < y + height;
    }

    /**
     * Screen x of the rail: leftPos plus -54 scaled, left of the panel.
     */
    private int screenTabX() {
        return leftPos + Math.round(TAB_X * uiScale);
    }

    private int screenTabY(int index) {
        return topPos + Math.round(tabY(index) * uiScale);
    }

    private int tabY(int index) {
        return TAB_START_Y + index * (TAB_HEIGHT + TAB_SPACING);
    }

    private int scaledTabWidth() {
        return Math.max(1, Math.round(TAB_WIDTH * uiScale));
    }

    private int scaledTabHeight() {
        return Math.max(1, Math.round(TAB_HEIGHT * uiScale));
    }

    private float scaledGridCellSize() {
        return GRID_CELL_SIZE * uiScale;
    }

    /**
     * Converts a local x to screen pixels. Example: 100 at 0.84375 gives 84.375, rounded to 84,
     * plus leftPos.
     */
    private int sx(int localX) {
        return leftPos + Math.round(localX * uiScale);
    }

    private int sy(int localY) {
        return topPos + Math.round(localY * uiScale);
    }

    /**
     * Scaled sizes are rounded and never below 1, so a hit box cannot vanish at small scales.
     */
    private int sw(int localWidth) {
        return Math.max(1, Math.round(localWidth * uiScale));
    }

    private int sh(int localHeight) {
        return Math.max(1, Math.round(localHeight * uiScale));
    }

    /**
     * (128 - 8) / 24 = 5 rows, and at least 1.
     */
    private int denominationVisibleRows() {
        int rowHeight = DENOM_ROW_HEIGHT + DENOM_ROW_GAP;
        return Math.max(1, (DENOMINATIONS_LIST_HEIGHT - 8) / rowHeight);
    }

    /**
     * Keeps the offset between 0 and the last offset that still fills the rail.
     */
    private int clampTabScrollOffset(int offset) {
        return Math.max(0, Math.min(offset, maxTabScrollOffset()));
    }

    /**
     * The tab count minus 7. Example: 12 tabs give 5, the offset at which the last seven tabs sit
     * under the top marker.
     */
    private int maxTabScrollOffset() {
        return Math.max(0, menu.tabs().size() - (MAX_VISIBLE_TABS - 1));
    }

    /**
     * Example: 8 rows with 5 visible give a maximum offset of 3.
     */
    private int maxDenominationScrollOffset(int totalRows) {
        return Math.max(0, totalRows - denominationVisibleRows());
    }

    /**
     * The row count comes from the current mode's list, so the clamp follows the issuance filter.
     */
    private int clampDenominationScrollOffset(int offset) {
        CurrencyDeskMenu.TabData selectedTab = getSelectedTab();
        int totalRows = selectedTab == null ? 0 : currentDenominationList(selectedTab).size();
        return Math.max(0, Math.min(offset, maxDenominationScrollOffset(totalRows)));
    }

    /**
     * True in the list and issuance views when rows exceed the five that fit; create mode has no
     * list to scroll.
     */
    private boolean isDenominationListScrollable() {
        CurrencyDeskMenu.TabData selectedTab = getSelectedTab();
        return isDenominationsSubviewSelected()
                && !denominationCreateMode
                && selectedTab != null
            && currentDenominationList(selectedTab).size() > denominationVisibleRows();
    }

    /**
     * The wheel works over both the list and the scrollbar beside it.
     */
    private boolean isPointWithinDenominationScrollArea(double mouseX, double mouseY) {
        return isPointWithinDenominationList(mouseX, mouseY) || isPointWithinDenominationScrollbar(mouseX, mouseY);
    }

    private boolean isPointWithinDenominationList(double mouseX, double mouseY) {
        int x = sx(DENOMINATIONS_LIST_X);
        int y = sy(DENOMINATIONS_LIST_Y);
        return mouseX >= x && mouseX < x + sw(DENOMINATIONS_LIST_WIDTH)
                && mouseY >= y && mouseY < y + sh(DENOMINATIONS_LIST_HEIGHT);
    }

    private boolean isPointWithinDenominationScrollbar(double mouseX, double mouseY) {
        int x = sx(DENOM_SCROLLBAR_X);
        int y = sy(DENOM_SCROLLBAR_Y);
        return mouseX >= x && mouseX < x + sw(DENOM_SCROLLBAR_WIDTH)
                && mouseY >= y && mouseY < y + sh(DENOM_SCROLLBAR_HEIGHT);
    }

    /**
     * Real tab slots versus the two scroll markers.
     */
    private enum VisibleTabKind { TAB, MORE_ABOVE, MORE_BELOW }

    /**
     * Declaration order sets the subtab positions through ordinal() in subtabX and the order in
     * which they are drawn.
     */
    private enum CurrencySubview {
        SUMMARY("screen.seigniorage.currency_desk.subtab.summary", SUBTAB_SUMMARY),
        DENOMINATIONS("screen.seigniorage.currency_desk.subtab.denominations", SUBTAB_DENOMINATIONS),
        ANALYSIS("screen.seigniorage.currency_desk.subtab.analysis", SUBTAB_ANALYSIS),
        GROUP("screen.seigniorage.currency_desk.subtab.group", SUBTAB_GROUP);

        private final String translationKey;
        private final ResourceLocation texture;

        CurrencySubview(String translationKey, ResourceLocation texture) {
            this.translationKey = translationKey;
            this.texture = texture;
        }

        public Component title() {
            return Component.translatable(this.translationKey);
        }

        public ResourceLocation texture() {
            return this.texture;
        }
    }

    /**
     * A denomination template: the id sent in payloads and the label shown on the variant button.
     */
    private record TemplateOption(String id, String label) {
    }

    /**
     * Holds the tab index, -1 for markers, and the rail slot the entry occupies.
     */
    private record VisibleTabEntry(VisibleTabKind kind, int tabIndex, int slot) {}
}
