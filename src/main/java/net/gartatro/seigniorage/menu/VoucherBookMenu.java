/*
 * Slotless menu tied to a voucher book held in one hand. On the server, createServer builds it
 * from the hand. openFor also sends the hand and the selected hotbar slot, so the client
 * constructor rebuilds the same state from the buffer. Both sides find the book by hand and slot
 * index, and the menu closes once that slot stops holding a voucher book.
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
import net.gartatro.seigniorage.item.VoucherBookItem;

public final class VoucherBookMenu extends AbstractContainerMenu {
	private final Inventory playerInventory;
	private final InteractionHand hand;
	/**
	 * Hotbar index of the book when it is in the main hand; -1 for the off hand, where the index
	 * is never read.
	 */
	private final int voucherBookSlotIndex;

	public VoucherBookMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
		// Reads the boolean and then the varint, in the order openFor writes them; changing one
		// side without the other misreads the hand or the slot.
		this(containerId, inventory, extraData.readBoolean() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND, extraData.readVarInt());
	}

	private VoucherBookMenu(int containerId, Inventory inventory, InteractionHand hand, int voucherBookSlotIndex) {
		super(ModMenuTypes.VOUCHER_BOOK.get(), containerId);
		this.playerInventory = inventory;
		this.hand = hand;
		this.voucherBookSlotIndex = voucherBookSlotIndex;
	}

	public static VoucherBookMenu createServer(int containerId, Inventory inventory, InteractionHand hand) {
		// The main-hand index is captured once at open, so selecting another hotbar slot
		// afterwards does not retarget the menu to a different stack.
		int voucherBookSlotIndex = hand == InteractionHand.MAIN_HAND ? inventory.selected : -1;
		return new VoucherBookMenu(containerId, inventory, hand, voucherBookSlotIndex);
	}

	public static void openFor(ServerPlayer player, InteractionHand hand) {
		player.openMenu(
			new SimpleMenuProvider((containerId, inventory, menuPlayer) -> VoucherBookMenu.createServer(containerId, inventory, hand), Component.translatable("menu.seigniorage.voucher_book")),
			buffer -> {
				buffer.writeBoolean(hand == InteractionHand.OFF_HAND);
				buffer.writeVarInt(hand == InteractionHand.MAIN_HAND ? player.getInventory().selected : -1);
			}
		);
	}

	public ItemStack currentVoucherBookStack() {
		return this.hand == InteractionHand.OFF_HAND
			? this.playerInventory.player.getOffhandItem()
			: this.playerInventory.getItem(this.voucherBookSlotIndex);
	}

	public InteractionHand hand() {
		return this.hand;
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		return ItemStack.EMPTY;
	}

	@Override
	public boolean stillValid(Player player) {
		ItemStack stack = this.currentVoucherBookStack();
		return !stack.isEmpty() && stack.getItem() instanceof VoucherBookItem;
	}
}
