package net.gartatro.seigniorage.item;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.gartatro.seigniorage.menu.VoucherBookMenu;

/**
 * Book that writes vouchers. Its durability comes from the properties it is registered with; each
 * voucher written wears it by one.
 */
public final class VoucherBookItem extends Item {
    public VoucherBookItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
        ItemStack stack = player.getItemInHand(usedHand);
        // The book menu is opened only on the server and only for a ServerPlayer. The client just
        // reports success.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            VoucherBookMenu.openFor(serverPlayer, usedHand);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
