/*
 * Holds the fixed set of render templates for processed money items. Each constant pairs a
 * template id and MoneyKind with a display name, a cache path, a base texture and an optional back
 * texture, symbol offsets and a coin flag. The coin flag, not the kind, picks the back-face
 * handling, the symbol passes, the palette builders and the fallback finish, so the two must stay
 * consistent. resolve matches a kind and an id to a constant, and falls back to the kind's default
 * template when nothing matches.
 */
package net.gartatro.seigniorage.client.render;

import net.minecraft.resources.ResourceLocation;
import net.gartatro.seigniorage.client.CoinPalette;
import net.gartatro.seigniorage.money.MoneyAppearanceTemplateIds;
import net.gartatro.seigniorage.money.MoneyItemData;
import net.gartatro.seigniorage.money.MoneyKind;

public enum ProcessedMoneyItemTemplate {
    /**
     * Constructor arguments run in this order: id, display name, kind, cache path, base texture,
     * back texture (null when absent), symbol offset X, symbol offset Y and the coin flag.
     */
    COIN(
            "coin",
            "Classic",
            MoneyKind.COIN,
            "coin_face",
            ResourceLocation.fromNamespaceAndPath("seigniorage", "item/coins/classic"),
            null,
            6,
            6,
            true
    ),
    TINY_COIN(
            "tiny_coin",
            "Tiny",
            MoneyKind.COIN,
            "tiny_coin_face",
            ResourceLocation.fromNamespaceAndPath("seigniorage", "item/coins/tiny"),
            null,
            6,
            6,
            true
    ),
    /**
     * The only constant with a non-null back texture, so hasDistinctBackTexture is true here and
     * false for all the others.
     */
    CAP_COIN(
            "cap_coin",
            "Cap",
            MoneyKind.COIN,
            "cap_coin_face",
            ResourceLocation.fromNamespaceAndPath("seigniorage", "item/coins/cap_front"),
            ResourceLocation.fromNamespaceAndPath("seigniorage", "item/coins/cap_back"),
            6,
            6,
            true
    ),
    COG_COIN(
            "cog_coin",
            "Cog",
            MoneyKind.COIN,
            "cog_coin_face",
            ResourceLocation.fromNamespaceAndPath("seigniorage", "item/coins/cog"),
            null,
            6,
            6,
            true
    ),
    TINY_COG_COIN(
            "tiny_cog_coin",
            "Tiny Cog",
            MoneyKind.COIN,
            "tiny_cog_coin_face",
            ResourceLocation.fromNamespaceAndPath("seigniorage", "item/coins/tiny_cog"),
            null,
            6,
            6,
            true
    ),
    NUT_COIN(
            "nut_coin",
            "Nut",
            MoneyKind.COIN,
            "nut_coin_face",
            ResourceLocation.fromNamespaceAndPath("seigniorage", "item/coins/nut"),
            null,
            6,
            6,
            true
    ),
    SEAL_COIN(
            "seal_coin",
            "Seal",
            MoneyKind.COIN,
            "seal_coin_face",
            ResourceLocation.fromNamespaceAndPath("seigniorage", "item/coins/seal"),
            null,
            6,
            6,
            true
    ),
    BILL(
            "bill",
            "Standard",
            MoneyKind.BILL,
            "bill_face",
            ResourceLocation.fromNamespaceAndPath("seigniorage", "item/bills/classic"),
            null,
            6,
            6,
            false
    ),
    TINY_BILL(
            "tiny_bill",
            "Tiny",
            MoneyKind.BILL,
            "tiny_bill_face",
            ResourceLocation.fromNamespaceAndPath("seigniorage", "item/bills/tiny"),
            null,
            6,
            6,
            false
    ),
    TINY_TICKET_BILL(
            "tiny_ticket_bill",
            "Tiny Ticket",
            MoneyKind.BILL,
            "tiny_ticket_bill_face",
            ResourceLocation.fromNamespaceAndPath("seigniorage", "item/bills/tiny_ticket"),
            null,
            6,
            6,
            false
    ),
    /**
     * The only template whose symbol offset Y is 8 rather than 6.
     */
    STICKER_BILL(
            "sticker_bill",
            "Sticker",
            MoneyKind.BILL,
            "sticker_bill_face",
            ResourceLocation.fromNamespaceAndPath("seigniorage", "item/bills/sticker"),
            null,
            6,
            8,
            false
    ),
    TICKET_BILL(
            "ticket_bill",
            "Ticket",
            MoneyKind.BILL,
            "ticket_bill_face",
            ResourceLocation.fromNamespaceAndPath("seigniorage", "item/bills/ticket"),
            null,
            6,
            6,
            false
    ),
    VERTICAL_BILL(
            "vertical_bill",
            "Vertical",
            MoneyKind.BILL,
            "vertical_bill_face",
            ResourceLocation.fromNamespaceAndPath("seigniorage", "item/bills/vertical"),
            null,
            6,
            6,
            false
    ),
    VOUCHER_BILL(
            "voucher_bill",
            "Voucher",
            MoneyKind.BILL,
            "voucher_bill_face",
            ResourceLocation.fromNamespaceAndPath("seigniorage", "item/bills/voucher"),
            null,
            6,
            6,
            false
    );

    private final String templateId;
    private final String displayName;
    private final MoneyKind kind;
    private final String cachePath;
    private final ResourceLocation baseTexture;
    private final ResourceLocation backTexture;
    private final int symbolOffsetX;
    private final int symbolOffsetY;
    /**
     * Every COIN-kind constant sets this true and every BILL-kind constant sets it false.
     */
    private final boolean coin;

    ProcessedMoneyItemTemplate(String templateId,
                               String displayName,
                               MoneyKind kind,
                               String cachePath,
                               ResourceLocation baseTexture,
                               ResourceLocation backTexture,
                               int symbolOffsetX,
                               int symbolOffsetY,
                               boolean coin) {
        this.templateId = templateId;
        this.displayName = displayName;
        this.kind = kind;
        this.cachePath = cachePath;
        this.baseTexture = baseTexture;
        this.backTexture = backTexture;
        this.symbolOffsetX = symbolOffsetX;
        this.symbolOffsetY = symbolOffsetY;
        this.coin = coin;
    }

    public String templateId() {
        return templateId;
    }

    public String displayName() {
        return displayName;
    }

    public MoneyKind kind() {
        return kind;
    }

    public String cachePath() {
        return cachePath;
    }

    public ResourceLocation baseTexture() {
        return baseTexture;
    }

    public ResourceLocation backTexture() {
        return backTexture;
    }

    /**
     * A null back texture means the back face has no texture of its own.
     */
    public boolean hasDistinctBackTexture() {
        return backTexture != null;
    }

    /**
     * Coins get a generated back face, while bills do not.
     */
    public boolean usesGeneratedBackFace() {
        return coin;
    }

    /**
     * Tied to the same flag as the generated back face, so coins draw their symbol in separate
     * passes and bills do not.
     */
    public boolean separateSymbolPasses() {
        return coin;
    }

    public int symbolOffsetX() {
        return symbolOffsetX;
    }

    public int symbolOffsetY() {
        return symbolOffsetY;
    }

    /**
     * Returns false for every template, so no back face currently mirrors its symbol.
     */
    public boolean mirrorSymbolOnBackFace() {
        return false;
    }

    /**
     * Both builders receive the data's hue, saturation, brightness and finish in the same order;
     * only the coin flag decides which ramp is built.
     */
    public CoinPalette.MaterialRamp materialRamp(MoneyItemData data) {
        return coin
                ? CoinPalette.buildCoinRamp(data.baseHue(), data.baseSaturation(), data.baseBrightness(), data.finish())
                : CoinPalette.buildBillRamp(data.baseHue(), data.baseSaturation(), data.baseBrightness(), data.finish());
    }

    /**
     * Like materialRamp, this switches between the coin and the bill symbol palettes on the coin
     * flag alone.
     */
    public int symbolColor(MoneyItemData data) {
        return coin
                ? CoinPalette.symbolColor(data.baseHue(), data.baseSaturation(), data.baseBrightness(), data.finish())
                : CoinPalette.billSymbolColor(data.baseHue(), data.baseSaturation(), data.baseBrightness(), data.finish());
    }

    /**
     * The default color is keyed by template id, so two templates of different kinds get separate
     * defaults.
     */
    public int fallbackBaseColor() {
        return CoinPalette.defaultBaseColor(templateId);
    }

    /**
     * Coins fall back to a finish of 72 and bills to 32.
     */
    public int fallbackFinish() {
        return coin ? 72 : 32;
    }

    public int fallbackBitmap() {
        return 0;
    }

    /**
     * Scans the constants in declaration order, and both kind and id must match. For example,
     * resolve(BILL, "tiny_coin") finds no match and returns the bill default. A null id also falls
     * through, because String.equals(null) is false.
     */
    public static ProcessedMoneyItemTemplate resolve(MoneyKind kind, String templateId) {
        for (ProcessedMoneyItemTemplate template : values()) {
            if (template.kind == kind && template.templateId.equals(templateId)) {
                return template;
            }
        }

        return defaultTemplate(kind);
    }

    /**
     * MoneyAppearanceTemplateIds.defaultFor(kind) must name a constant of that same kind;
     * otherwise resolve and defaultTemplate keep calling each other without ending.
     */
    public static ProcessedMoneyItemTemplate defaultTemplate(MoneyKind kind) {
        return resolve(kind, MoneyAppearanceTemplateIds.defaultFor(kind));
    }
}
