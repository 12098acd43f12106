/*
 * Provides a bill item whose name and tooltip come from its money data, with no check of whether
 * that data carries a monetary value. The name always ends in " Bill", and the tooltip shows only
 * the value text, while a stack without data reads as an unused bill base.
 */
package net.gartatro.seigniorage.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.gartatro.seigniorage.money.MoneyItemData;
import net.gartatro.seigniorage.registry.ModDataComponents;

public final class NeutralizedBillItem extends Item {
    public NeutralizedBillItem(Properties properties) {
        super(properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        // Without data the generic name is used; with data the denomination is always followed by
        // " Bill".
        MoneyItemData data = stack.get(ModDataComponents.MONEY_DATA.get());
        if (data == null) {
            return Component.literal("Neutralized Bill");
        }
        return Component.literal(data.denominationName() + " Bill");
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents,
            TooltipFlag tooltipFlag) {
        // A stack carrying no data is described as a blank base, not given a value line.
        MoneyItemData data = stack.get(ModDataComponents.MONEY_DATA.get());
        if (data == null) {
            tooltipComponents.add(Component.literal("Unused bill base").withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        // No currency code is appended, unlike the tooltip of a minted bill.
        tooltipComponents.add(Component.literal("Value: " + data.displayValueOrNone()).withStyle(ChatFormatting.DARK_GRAY));
    }
}
