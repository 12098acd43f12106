/*
 * Implements the wallet item, a single-item stack whose WalletContents component holds money
 * stacks. Using it on the server opens WalletMenu for that hand. On each server inventory tick
 * while a player carries it, MoneyAdvancementTracker checks the money that player holds. The
 * tooltip does not list the stored stacks; it shows one total per currency code.
 */
package net.gartatro.seigniorage.item;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.gartatro.seigniorage.advancement.MoneyAdvancementTracker;
import net.gartatro.seigniorage.economy.MoneyMath;
import net.gartatro.seigniorage.menu.WalletMenu;
import net.gartatro.seigniorage.money.MoneyItemData;
import net.gartatro.seigniorage.money.WalletContents;
import net.gartatro.seigniorage.registry.ModDataComponents;

public class WalletItem extends Item {
    public WalletItem(Properties properties) {
        // Forces the stack size to one whatever the passed properties say, so each wallet stack
        // carries its own contents component.
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
        ItemStack stack = player.getItemInHand(usedHand);
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            WalletMenu.openFor(serverPlayer, usedHand);
        }

        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        super.inventoryTick(stack, level, entity, slotId, isSelected);
        // inventoryTick runs every tick for a stack in an entity's inventory, so this check
        // repeats each server tick while the wallet is carried.
        if (!level.isClientSide && entity instanceof ServerPlayer player) {
            MoneyAdvancementTracker.checkHeldMoney(player);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // A wallet without the component reads as WalletContents.EMPTY, which ends up as the "This
        // wallet is empty" line.
        WalletContents contents = stack.getOrDefault(ModDataComponents.WALLET_CONTENTS.get(), WalletContents.EMPTY);
        // Insertion order lists currencies in the order their first stack appears in the wallet.
        Map<String, Long> totalsByCode = new LinkedHashMap<>();
        for (ItemStack stored : contents.stacks()) {
            if (stored.isEmpty()) {
                continue;
            }
            MoneyItemData moneyData = stored.get(ModDataComponents.MONEY_DATA.get());
            // Empty slots, stacks without money data and stacks with no monetary value are left
            // out of the totals.
            if (moneyData == null || !moneyData.hasMonetaryValue()) {
                continue;
            }
            // Each stack adds value times count to its code. For example, stacks of 5 and 3 items
            // worth 20 each under one code give 100 + 60 = 160.
            totalsByCode.merge(moneyData.currencyCode(), moneyData.value() * stored.getCount(), Long::sum);
        }

        // No totals means no stored stack had monetary value, even if the wallet holds other
        // items.
        if (totalsByCode.isEmpty()) {
            tooltipComponents.add(Component.literal("This wallet is empty").withStyle(ChatFormatting.DARK_GRAY));
            return;
        }

        tooltipComponents.add(Component.literal("This wallet contains:").withStyle(ChatFormatting.DARK_GRAY));
        for (Map.Entry<String, Long> entry : totalsByCode.entrySet()) {
            tooltipComponents.add(Component.literal("- " + MoneyMath.format(entry.getValue()) + " " + entry.getKey())
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
