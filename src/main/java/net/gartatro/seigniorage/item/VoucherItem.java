/*
 * Implements the voucher item. Using it on the server opens VoucherViewMenu for the hand that
 * holds it. The item name and tooltip are built from the VoucherData component on the stack. A
 * stack without that component is named plain "Voucher" and its tooltip says "Blank voucher". With
 * the component, the tooltip lists the ID, amount, recipient, issuer, creation text and paid
 * state.
 */
package net.gartatro.seigniorage.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.gartatro.seigniorage.economy.MoneyMath;
import net.gartatro.seigniorage.menu.VoucherViewMenu;
import net.gartatro.seigniorage.money.VoucherData;
import net.gartatro.seigniorage.registry.ModDataComponents;

public final class VoucherItem extends Item {
    public VoucherItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
        ItemStack stack = player.getItemInHand(usedHand);
        // The menu opens only on the server and only for a ServerPlayer. The client just reports
        // the result.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            VoucherViewMenu.openFor(serverPlayer, usedHand);
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server. The stack is
        // returned unchanged, so using a voucher never uses it up.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public Component getName(ItemStack stack) {
        VoucherData data = stack.get(ModDataComponents.VOUCHER_DATA.get());
        // A display id of zero or below counts as unassigned, so the name falls back to bare
        // "Voucher". The tooltip's ID line uses the same test.
        if (data != null && data.displayId() > 0L) {
            return Component.literal("Voucher " + data.formattedDisplayId());
        }
        return Component.literal("Voucher");
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        VoucherData data = stack.get(ModDataComponents.VOUCHER_DATA.get());
        if (data == null) {
            tooltip.add(Component.literal("Blank voucher").withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        if (data.displayId() > 0L) {
            tooltip.add(Component.literal("ID: " + data.formattedDisplayId()).withStyle(ChatFormatting.DARK_GRAY));
        }
        // Once a component exists, the amount line is always shown. The recipient and issuer lines
        // below are skipped when blank.
        tooltip.add(Component.literal("Amount: " + MoneyMath.format(data.amountValue()) + " " + data.currencyCode()).withStyle(ChatFormatting.DARK_GRAY));
        if (!data.recipient().isBlank()) {
            tooltip.add(Component.literal("Recipient: " + data.recipient()).withStyle(ChatFormatting.DARK_GRAY));
        }
        if (!data.issuer().isBlank()) {
            tooltip.add(Component.literal("Issuer: " + data.issuer()).withStyle(ChatFormatting.DARK_GRAY));
        }
        tooltip.add(Component.literal(data.createdText()).withStyle(ChatFormatting.DARK_GRAY));
        // The last line colours the paid state green and the unpaid state red.
        tooltip.add(Component.literal(data.paid() ? "Paid" : "Unpaid")
                .withStyle(data.paid() ? ChatFormatting.GREEN : ChatFormatting.RED));
    }
}
