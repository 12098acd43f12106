/*
 * One item class serves both coin and bill issuance orders, with the MoneyKind passed at
 * construction choosing the base name, while the name suffix and the tooltip lines come from the
 * stack's issuance order data.
 */
package net.gartatro.seigniorage.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.gartatro.seigniorage.money.IssuanceOrderData;
import net.gartatro.seigniorage.money.MoneyKind;
import net.gartatro.seigniorage.registry.ModDataComponents;

public class IssuanceOrderItem extends Item {
    /**
     * Only BILL picks the bill name; any other kind gets the coin name.
     */
    private final MoneyKind kind;

    public IssuanceOrderItem(Properties properties, MoneyKind kind) {
        super(properties);
        this.kind = kind;
    }

    @Override
    public Component getName(ItemStack stack) {
        // With data the currency code is appended in parentheses, for example "Coin Issuance Order
        // (" + code + ")".
        IssuanceOrderData data = stack.get(ModDataComponents.ISSUANCE_ORDER_DATA.get());
        String baseName = kind == MoneyKind.BILL ? "Bill Issuance Order" : "Coin Issuance Order";
        return data == null ? Component.literal(baseName) : Component.literal(baseName + " (" + data.currencyCode() + ")");
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // A stack with no data reads as unused; otherwise each entry becomes one "amount x
        // denomination" line, in the order that entries() returns them.
        IssuanceOrderData data = stack.get(ModDataComponents.ISSUANCE_ORDER_DATA.get());
        if (data == null) {
            tooltipComponents.add(Component.literal("Unused issuance order").withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        tooltipComponents.add(Component.literal("This order approves the issuance of the following denominations").withStyle(ChatFormatting.DARK_GRAY));
        for (IssuanceOrderData.Entry entry : data.entries()) {
            tooltipComponents.add(Component.literal("- " + entry.amount() + " x " + entry.denominationName()).withStyle(ChatFormatting.GRAY));
        }
    }
}
