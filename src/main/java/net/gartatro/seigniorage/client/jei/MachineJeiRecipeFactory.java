/*
 * Builds the fixed example stacks that the JEI plugin shows on the coin minter, bill printer and
 * grindstone pages. Each list holds sample order and money stacks stamped through data components
 * with one made-up currency, so the pages render realistic items without any world data.
 * sampleMoney is the shared source: machine outputs, grindstone inputs and, through
 * neutralizedMaterial and neutralizedCopy, the neutralized stacks all derive from its
 * MoneyItemData.
 */
package net.gartatro.seigniorage.client.jei;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.gartatro.seigniorage.economy.MoneyMath;
import net.gartatro.seigniorage.item.ModItems;
import net.gartatro.seigniorage.money.IssuanceOrderData;
import net.gartatro.seigniorage.money.MoneyAppearanceTemplateIds;
import net.gartatro.seigniorage.money.MoneyItemData;
import net.gartatro.seigniorage.money.MoneyKind;
import net.gartatro.seigniorage.registry.ModDataComponents;

public final class MachineJeiRecipeFactory {
    /**
     * Fixed ids keep every sample order, money item and neutralized material tied to the same
     * currency and denominations on each call.
     */
    private static final UUID SAMPLE_CURRENCY_ID = UUID.fromString("11111111-1111-1111-1111-111111111111");
    private static final UUID SAMPLE_COIN_DENOMINATION_ID = UUID.fromString("22222222-2222-2222-2222-222222222222");
    private static final UUID SAMPLE_BILL_DENOMINATION_ID = UUID.fromString("33333333-3333-3333-3333-333333333333");
    private static final String SAMPLE_CURRENCY_NAME = "Sample Currency";
    private static final String SAMPLE_CURRENCY_CODE = "SMP";
    private static final String SAMPLE_UNIT_NAME = "Sample Units";
    private static final int SAMPLE_SYMBOL_BITMAP = 0x6996;

    private MachineJeiRecipeFactory() {
    }

    public static List<MachineJeiRecipe> coinMinterRecipes() {
        // Stream.toList returns an unmodifiable list, so it is copied into an ArrayList before the
        // neutralized coin is appended as the last option.
        List<ItemStack> materials = new ArrayList<>(coinMaterials());
        materials.add(neutralizedMaterial(MoneyKind.COIN));

        return List.of(new MachineJeiRecipe(
                ResourceLocation.fromNamespaceAndPath("seigniorage", "jei/coin_minter"),
                materials,
                sampleOrder(MoneyKind.COIN, SAMPLE_COIN_DENOMINATION_ID, "Sample Coin"),
                sampleMoney(MoneyKind.COIN, SAMPLE_COIN_DENOMINATION_ID, "Sample Coin", MoneyMath.SCALE)
        ));
    }

    /**
     * Bills accept paper or a neutralized bill, in that order, and the output carries 500_000_000L
     * where the coin output carries MoneyMath.SCALE.
     */
    public static List<MachineJeiRecipe> billPrinterRecipes() {
        List<ItemStack> materials = new ArrayList<>();
        materials.add(new ItemStack(Items.PAPER));
        materials.add(neutralizedMaterial(MoneyKind.BILL));

        return List.of(new MachineJeiRecipe(
                ResourceLocation.fromNamespaceAndPath("seigniorage", "jei/bill_printer"),
                materials,
                sampleOrder(MoneyKind.BILL, SAMPLE_BILL_DENOMINATION_ID, "Sample Bill"),
                sampleMoney(MoneyKind.BILL, SAMPLE_BILL_DENOMINATION_ID, "Sample Bill", 500_000_000L)
        ));
    }

    public static List<GrindstoneJeiRecipe> grindstoneNeutralizingRecipes() {
        // Grindstone samples reuse the machine denomination ids and values but have their own
        // display names. Each output is derived from its input, so both always agree on currency
        // and value.
        ItemStack sampleCoin = sampleMoney(MoneyKind.COIN, SAMPLE_COIN_DENOMINATION_ID, "Shiny Cog Coin", MoneyMath.SCALE);
        ItemStack sampleBill = sampleMoney(MoneyKind.BILL, SAMPLE_BILL_DENOMINATION_ID, "Vertical Bill", 500_000_000L);

        return List.of(
                new GrindstoneJeiRecipe(
                        ResourceLocation.fromNamespaceAndPath("seigniorage", "jei/grindstone_neutralizing_coin"),
                        sampleCoin,
                        neutralizedCopy(sampleCoin)
                ),
                new GrindstoneJeiRecipe(
                        ResourceLocation.fromNamespaceAndPath("seigniorage", "jei/grindstone_neutralizing_bill"),
                        sampleBill,
                        neutralizedCopy(sampleBill)
                )
        );
    }

    // Every registered item whose id path contains "nugget", sorted by id.
    private static List<ItemStack> coinMaterials() {
        // The registry is read on each call, so nuggets from any mod registered by then are
        // included. Sorting by the full id string, for example minecraft:gold_nugget before
        // minecraft:iron_nugget, gives a deterministic cycling order.
        return BuiltInRegistries.ITEM.stream()
                .filter(item -> BuiltInRegistries.ITEM.getKey(item).getPath().contains("nugget"))
                .map(ItemStack::new)
                .sorted(Comparator.comparing(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()))
                .toList();
    }

    private static ItemStack sampleOrder(MoneyKind kind, UUID denominationId, String denominationName) {
        ItemStack stack = new ItemStack(kind == MoneyKind.BILL
                ? ModItems.BILL_ISSUANCE_ORDER.get()
                : ModItems.COIN_ISSUANCE_ORDER.get());

        // The order requests one unit of a single denomination, and its currency id and code match
        // sampleMoney, so the order and the output read as the same currency.
        stack.set(ModDataComponents.ISSUANCE_ORDER_DATA.get(), new IssuanceOrderData(
                SAMPLE_CURRENCY_ID,
                SAMPLE_CURRENCY_CODE,
                kind,
                List.of(new IssuanceOrderData.Entry(denominationId, denominationName, 1))
        ));

        return stack;
    }

    /**
     * Attaches a full MoneyItemData to a plain coin or bill stack. The value is passed through
     * raw, and the remaining appearance arguments differ only by kind.
     */
    private static ItemStack sampleMoney(MoneyKind kind, UUID denominationId, String denominationName, long value) {
        ItemStack stack = new ItemStack(kind == MoneyKind.BILL
                ? ModItems.BILL.get()
                : ModItems.COIN.get());

        stack.set(ModDataComponents.MONEY_DATA.get(), new MoneyItemData(
                SAMPLE_CURRENCY_ID,
                SAMPLE_CURRENCY_NAME,
                SAMPLE_CURRENCY_CODE,
                SAMPLE_UNIT_NAME,
                SAMPLE_SYMBOL_BITMAP,
                denominationId,
                denominationName,
                value,
                kind,
                MoneyAppearanceTemplateIds.defaultFor(kind),
                kind == MoneyKind.BILL ? 0x9ED5A6 : 0xD1C48E,
                kind == MoneyKind.BILL ? 0.36F : 0.12F,
                kind == MoneyKind.BILL ? 0.28F : 0.32F,
                kind == MoneyKind.BILL ? 0.92F : 0.82F,
                kind == MoneyKind.BILL ? 40 : 72,
                false
        ));

        return stack;
    }

    /**
     * The copy is read only for its data. When MONEY_DATA is present, a fresh neutralized coin or
     * bill is built with the original count and MoneyItemData.neutralized of that data; when it is
     * absent, the plain copy is returned unchanged.
     */
    private static ItemStack neutralizedCopy(ItemStack stack) {
        ItemStack neutralized = stack.copy();
        MoneyItemData data = neutralized.get(ModDataComponents.MONEY_DATA.get());

        if (data != null) {
            neutralized = new ItemStack(data.kind() == MoneyKind.BILL
                    ? ModItems.NEUTRALIZED_BILL.get()
                    : ModItems.NEUTRALIZED_COIN.get(), stack.getCount());
            neutralized.set(ModDataComponents.MONEY_DATA.get(), MoneyItemData.neutralized(data));
        }

        return neutralized;
    }

    /**
     * Builds a throwaway sample money stack just to take its MoneyItemData, then stores the
     * neutralized form on a one-item neutralized stack. The kind-based arguments mirror those used
     * for the machine outputs.
     */
    private static ItemStack neutralizedMaterial(MoneyKind kind) {
        ItemStack stack = new ItemStack(kind == MoneyKind.BILL
                ? ModItems.NEUTRALIZED_BILL.get()
                : ModItems.NEUTRALIZED_COIN.get());

        stack.set(ModDataComponents.MONEY_DATA.get(), MoneyItemData.neutralized(
                sampleMoney(kind,
                        kind == MoneyKind.BILL ? SAMPLE_BILL_DENOMINATION_ID : SAMPLE_COIN_DENOMINATION_ID,
                        kind == MoneyKind.BILL ? "Sample Bill" : "Sample Coin",
                        kind == MoneyKind.BILL ? 500_000_000L : MoneyMath.SCALE)
                        .get(ModDataComponents.MONEY_DATA.get())
        ));

        return stack;
    }
}
