/*
 * Lists the appearance template ids for coins and for bills and keeps template choices valid for a
 * kind. supports does an exact, case-sensitive check against the kind's own list, normalize trims
 * input and falls back to the kind's default when the check fails, and displayName turns a
 * normalized id into a short label. Any kind other than BILL is treated as a coin throughout.
 */
package net.gartatro.seigniorage.money;

public final class MoneyAppearanceTemplateIds {
    public static final String COIN_CLASSIC = "coin";
    public static final String COIN_TINY = "tiny_coin";
    public static final String COIN_CAP = "cap_coin";
    public static final String COIN_COG = "cog_coin";
    public static final String COIN_TINY_COG = "tiny_cog_coin";
    public static final String COIN_NUT = "nut_coin";
    public static final String COIN_SEAL = "seal_coin";
    public static final String BILL_STANDARD = "bill";
    public static final String BILL_TINY = "tiny_bill";
    public static final String BILL_TINY_TICKET = "tiny_ticket_bill";
    public static final String BILL_STICKER = "sticker_bill";
    public static final String BILL_TICKET = "ticket_bill";
    public static final String BILL_VERTICAL = "vertical_bill";
    public static final String BILL_VOUCHER = "voucher_bill";

    private MoneyAppearanceTemplateIds() {}

    public static String defaultFor(MoneyKind kind) {
        // A null kind also gets the coin default, since only BILL is tested.
        return kind == MoneyKind.BILL ? BILL_STANDARD : COIN_CLASSIC;
    }

    public static String normalize(MoneyKind kind, String templateId) {
        // Null becomes an empty string, which no list contains. Examples: COIN with " cog_coin "
        // gives "cog_coin"; COIN with "bill" gives "coin".
        String candidate = templateId == null ? "" : templateId.trim();
        return supports(kind, candidate) ? candidate : defaultFor(kind);
    }

    /**
     * A coin id is never accepted for a bill, and a bill id is never accepted for a coin.
     */
    public static boolean supports(MoneyKind kind, String templateId) {
        if (kind == MoneyKind.BILL) {
            return BILL_STANDARD.equals(templateId)
                    || BILL_TINY.equals(templateId)
                    || BILL_TINY_TICKET.equals(templateId)
                    || BILL_STICKER.equals(templateId)
                    || BILL_TICKET.equals(templateId)
                    || BILL_VERTICAL.equals(templateId)
                    || BILL_VOUCHER.equals(templateId);
        }
        // Reached for every non-BILL kind, including null.
        return COIN_CLASSIC.equals(templateId)
                || COIN_TINY.equals(templateId)
                || COIN_CAP.equals(templateId)
                || COIN_COG.equals(templateId)
                || COIN_TINY_COG.equals(templateId)
                || COIN_NUT.equals(templateId)
                || COIN_SEAL.equals(templateId);
    }

    /**
     * Because the id is normalized first, an unknown or mismatched id shows the default's label:
     * "Standard" for bills, "Classic" for coins. Both tiny templates share the label "Tiny".
     */
    public static String displayName(MoneyKind kind, String templateId) {
        String normalized = normalize(kind, templateId);
        return switch (normalized) {
            case COIN_TINY -> "Tiny";
            case COIN_CAP -> "Cap";
            case COIN_COG -> "Cog";
            case COIN_TINY_COG -> "Tiny Cog";
            case COIN_NUT -> "Nut";
            case COIN_SEAL -> "Seal";
            case BILL_TINY -> "Tiny";
            case BILL_TINY_TICKET -> "Tiny Ticket";
            case BILL_STICKER -> "Sticker";
            case BILL_TICKET -> "Ticket";
            case BILL_VERTICAL -> "Vertical";
            case BILL_VOUCHER -> "Voucher";
            case BILL_STANDARD -> "Standard";
            // Covers COIN_CLASSIC, the only normalized id without its own case.
            default -> "Classic";
        };
    }
}
