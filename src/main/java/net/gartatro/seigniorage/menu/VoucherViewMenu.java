/*
 * Slotless menu bound to a single voucher in the player's main hand or off hand. openFor creates
 * the server instance through createServer and writes the hand flag and the selected hotbar slot,
 * which the buffer constructor reads back on the client. stillValid rereads the stack on every
 * check, so the menu closes as soon as that slot stops holding a voucher.
 */
package net.gartatro.seigniorage.menu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.gartatro.seigniorage.item.VoucherItem;

public final class VoucherViewMenu extends AbstractContainerMenu {
	private final Inventory playerInventory;
	private final InteractionHand hand;
	private final int voucherSlotIndex;

	public VoucherViewMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
		// Decodes in the same order openFor encodes: the off-hand flag first, then the slot index.
		this(containerId, inventory, extraData.readBoolean() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND, extraData.readVarInt());
	}

	private VoucherViewMenu(int containerId, Inventory inventory, InteractionHand hand, int voucherSlotIndex) {
		super(ModMenuTypes.VOUCHER_VIEW.get(), containerId);
		this.playerInventory = inventory;
		this.hand = hand;
		this.voucherSlotIndex = voucherSlotIndex;
	}

	public static VoucherViewMenu createServer(int containerId, Inventory inventory, InteractionHand hand) {
		int voucherSlotIndex = hand == InteractionHand.MAIN_HAND ? inventory.selected : -1;
		return new VoucherViewMenu(containerId, inventory, hand, voucherSlotIndex);
	}

	public static void openFor(ServerPlayer player, InteractionHand hand) {
		player.openMenu(
			new SimpleMenuProvider((containerId, inventory, menuPlayer) -> VoucherViewMenu.createServer(containerId, inventory, hand), Component.translatable("menu.seigniorage.voucher_view")),
			buffer -> {
				buffer.writeBoolean(hand == InteractionHand.OFF_HAND);
				// Mirrors createServer: the main hand sends the selected hotbar slot and the off
				// hand sends -1, so client and server track the same stack.
				buffer.writeVarInt(hand == InteractionHand.MAIN_HAND ? player.getInventory().selected : -1);
			}
		);
	}

	public ItemStack currentVoucherStack() {
		return this.hand == InteractionHand.OFF_HAND
			? this.playerInventory.player.getOffhandItem()
			: this.playerInventory.getItem(this.voucherSlotIndex);
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		// The menu has no slots, so a shift-click never has anything to move.
		return ItemStack.EMPTY;
	}

	@Override
	public boolean stillValid(Player player) {
		ItemStack stack = this.currentVoucherStack();
		return !stack.isEmpty() && stack.getItem() instanceof VoucherItem;
	}
}
