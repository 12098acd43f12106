/*
 * Lets the player edit the coins and bills stored on a held wallet through a 3 by 9 grid above
 * their inventory. The constructor copies the wallet's stored stacks into a private container, and
 * every edit happens on that copy. The copy is written back into the wallet's data component only
 * when the menu closes on the server. For the main hand, the wallet is found by the hotbar slot
 * captured at open, which openFor also sends to the client.
 */
package net.gartatro.seigniorage.menu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.gartatro.seigniorage.item.BillItem;
import net.gartatro.seigniorage.item.CoinItem;
import net.gartatro.seigniorage.item.WalletItem;
import net.gartatro.seigniorage.money.WalletContents;
import net.gartatro.seigniorage.registry.ModDataComponents;

public final class WalletMenu extends AbstractContainerMenu {
	private static final int WALLET_ROWS = 3;
	/**
	 * Menu slots below this index count as wallet slots in quickMoveStack. It must equal the
	 * WALLET_ROWS * 9 slots added first, or wallet and player slots are split at the wrong place.
	 */
	private static final int WALLET_SLOT_COUNT = WalletContents.SLOT_COUNT;
	private static final int WALLET_SLOT_X = 8;
	private static final int WALLET_SLOT_Y = 18;
	private static final int PLAYER_INVENTORY_X = 9;
	private static final int PLAYER_INVENTORY_Y = 121;
	private static final int HOTBAR_Y = 179;

	private final Inventory playerInventory;
	private final SimpleContainer walletContainer;
	private final InteractionHand hand;
	/**
	 * Hotbar slot of the wallet in the main hand, or -1 for the off hand; -1 matches no player
	 * slot, so in that case nothing is locked.
	 */
	private final int walletSlotIndex;

	public WalletMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
		this(containerId, inventory, extraData.readBoolean() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND, extraData.readVarInt());
	}

	private WalletMenu(int containerId, Inventory inventory, InteractionHand hand, int walletSlotIndex) {
		super(ModMenuTypes.WALLET.get(), containerId);
		this.playerInventory = inventory;
		this.hand = hand;
		this.walletSlotIndex = walletSlotIndex;
		// This container check and each wallet slot's mayPlace both accept only CoinItem or
		// BillItem stacks.
		this.walletContainer = new SimpleContainer(WALLET_SLOT_COUNT) {
			@Override
			public boolean canPlaceItem(int slot, ItemStack stack) {
				return isMoney(stack);
			}
		};

		ItemStack walletStack = currentWalletStack();
		// A wallet with no stored contents falls back to WalletContents.EMPTY. Each stack is
		// copied so that menu edits leave the item's component untouched until saveToWallet.
		var contents = walletStack.getOrDefault(ModDataComponents.WALLET_CONTENTS.get(), WalletContents.EMPTY);
		for (int i = 0; i < WALLET_SLOT_COUNT; i++) {
			this.walletContainer.setItem(i, contents.stacks().get(i).copy());
		}

		addWalletSlots();
		addPlayerInventorySlots();
	}

	public static WalletMenu createServer(int containerId, Inventory inventory, InteractionHand hand) {
		int walletSlotIndex = hand == InteractionHand.MAIN_HAND ? inventory.selected : -1;
		return new WalletMenu(containerId, inventory, hand, walletSlotIndex);
	}

	public static void openFor(ServerPlayer player, InteractionHand hand) {
		player.openMenu(
			new SimpleMenuProvider((containerId, inventory, menuPlayer) -> WalletMenu.createServer(containerId, inventory, hand), Component.translatable("menu.seigniorage.wallet")),
			buffer -> {
				buffer.writeBoolean(hand == InteractionHand.OFF_HAND);
				buffer.writeVarInt(hand == InteractionHand.MAIN_HAND ? player.getInventory().selected : -1);
			}
		);
	}

	private void addWalletSlots() {
		for (int row = 0; row < WALLET_ROWS; row++) {
			for (int column = 0; column < 9; column++) {
				// Slots are laid out row by row: row 1, column 2 gives container slot 11, drawn at
				// x 44, y 36.
				int slotIndex = column + row * 9;
				addSlot(new Slot(this.walletContainer, slotIndex, WALLET_SLOT_X + column * 18, WALLET_SLOT_Y + row * 18) {
					@Override
					public boolean mayPlace(ItemStack stack) {
						return isMoney(stack);
					}
				});
			}
		}
	}

	private void addPlayerInventorySlots() {
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 9; column++) {
				// Offset by 9 because player inventory indices 0 to 8 are the hotbar, which is
				// added separately below the main grid.
				int index = column + row * 9 + 9;
				addSlot(createPlayerSlot(index, PLAYER_INVENTORY_X + column * 18, PLAYER_INVENTORY_Y + row * 18));
			}
		}

		for (int column = 0; column < 9; column++) {
			addSlot(createPlayerSlot(column, PLAYER_INVENTORY_X + column * 18, HOTBAR_Y));
		}
	}

	// The inventory slot holding the open wallet is locked while the menu is open.
	private Slot createPlayerSlot(int index, int x, int y) {
		return new Slot(this.playerInventory, index, x, y) {
			@Override
			public boolean mayPickup(Player player) {
				return this.getContainerSlot() != WalletMenu.this.walletSlotIndex;
			}

			@Override
			public boolean mayPlace(ItemStack stack) {
				return this.getContainerSlot() != WalletMenu.this.walletSlotIndex;
			}
		};
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		Slot slot = this.slots.get(index);
		if (slot == null || !slot.hasItem()) {
			return ItemStack.EMPTY;
		}

		ItemStack sourceStack = slot.getItem();
		ItemStack sourceCopy = sourceStack.copy();
		if (index < WALLET_SLOT_COUNT) {
			// Wallet to player: with reverse set, moving fills from the last menu slot backward,
			// so the hotbar is tried before the main inventory.
			if (!moveItemStackTo(sourceStack, WALLET_SLOT_COUNT, slots.size(), true)) {
				return ItemStack.EMPTY;
			}
		} else {
			// Player to wallet: items that are not money are refused before any move, and
			// returning EMPTY reports that nothing moved.
			if (!isMoney(sourceStack) || !moveItemStackTo(sourceStack, 0, WALLET_SLOT_COUNT, false)) {
				return ItemStack.EMPTY;
			}
		}

		// moveItemStackTo shrinks sourceStack in place; an emptied slot is cleared, and a partly
		// moved stack is only marked changed.
		if (sourceStack.isEmpty()) {
			slot.set(ItemStack.EMPTY);
		} else {
			slot.setChanged();
		}
		return sourceCopy;
	}

	@Override
	public boolean stillValid(Player player) {
		return !this.currentWalletStack().isEmpty() && this.currentWalletStack().getItem() instanceof WalletItem;
	}

	@Override
	public void removed(Player player) {
		super.removed(player);
		// Only the server writes the component back, so the client's copy of the container never
		// overwrites the item data.
		if (!player.level().isClientSide) {
			saveToWallet();
		}
	}

	private void saveToWallet() {
		ItemStack walletStack = this.currentWalletStack();
		// Skips saving when the tracked hand or slot no longer holds a wallet.
		if (walletStack.isEmpty() || !(walletStack.getItem() instanceof WalletItem)) {
			return;
		}

		List<ItemStack> stacks = new ArrayList<>(WALLET_SLOT_COUNT);
		for (int i = 0; i < WALLET_SLOT_COUNT; i++) {
			stacks.add(this.walletContainer.getItem(i).copy());
		}
		// Replaces the whole component with fresh copies of every slot, empty ones included, so
		// the stored list keeps WALLET_SLOT_COUNT entries in slot order.
		walletStack.set(ModDataComponents.WALLET_CONTENTS.get(), new WalletContents(stacks));
	}

	private ItemStack currentWalletStack() {
		return this.hand == InteractionHand.OFF_HAND
			? this.playerInventory.player.getOffhandItem()
			: this.playerInventory.getItem(this.walletSlotIndex);
	}

	private static boolean isMoney(ItemStack stack) {
		return stack.getItem() instanceof CoinItem || stack.getItem() instanceof BillItem;
	}
}
