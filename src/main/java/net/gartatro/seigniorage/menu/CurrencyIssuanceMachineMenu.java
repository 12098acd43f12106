package net.gartatro.seigniorage.menu;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.gartatro.seigniorage.block.entity.CurrencyIssuanceMachineBlockEntity;

/**
 * Menu of the coin minter and the bill printer. On the server it works on the block entity and its
 * data; on the client on empty stand-ins that the server keeps in step.
 */
public final class CurrencyIssuanceMachineMenu extends AbstractContainerMenu {
	/**
	 * Menu indices 0–2 are the order, material and output slots, in the order the screen reads
	 * them. 3–29 are the main inventory and 30–38 the hotbar.
	 */
	private static final int MACHINE_SLOT_COUNT = CurrencyIssuanceMachineBlockEntity.SLOT_COUNT;
	private static final int ORDER_SLOT_X = 18;
	private static final int MATERIAL_SLOT_X = 66;
	private static final int OUTPUT_SLOT_X = 142;
	private static final int MACHINE_SLOT_Y = 33;
	private static final int PLAYER_INVENTORY_X = 8;
	/**
	 * The screen draws the inventory strip of the chest texture at y 71, whose first slot row
	 * starts 14 pixels lower.
	 */
	private static final int PLAYER_INVENTORY_Y = 85;
	private static final int HOTBAR_Y = 143;

	private final Container container;
	private final ContainerData data;

	/**
	 * Client side: the slots and data are filled by the server's updates.
	 */
	public CurrencyIssuanceMachineMenu(int containerId, Inventory inventory) {
		this(containerId, inventory, new SimpleContainer(MACHINE_SLOT_COUNT), new SimpleContainerData(CurrencyIssuanceMachineBlockEntity.DATA_COUNT));
	}

	public CurrencyIssuanceMachineMenu(int containerId, Inventory inventory, Container container, ContainerData data) {
		super(ModMenuTypes.CURRENCY_ISSUANCE_MACHINE.get(), containerId);
		this.container = container;
		this.data = data;

		// The order slot holds one order, as the block entity keeps only one.
		addSlot(new Slot(container, CurrencyIssuanceMachineBlockEntity.ORDER_SLOT, ORDER_SLOT_X, MACHINE_SLOT_Y) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				return container.canPlaceItem(CurrencyIssuanceMachineBlockEntity.ORDER_SLOT, stack);
			}

			@Override
			public int getMaxStackSize() {
				return 1;
			}
		});
		addSlot(new Slot(container, CurrencyIssuanceMachineBlockEntity.MATERIAL_SLOT, MATERIAL_SLOT_X, MACHINE_SLOT_Y) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				return container.canPlaceItem(CurrencyIssuanceMachineBlockEntity.MATERIAL_SLOT, stack);
			}
		});
		addSlot(new Slot(container, CurrencyIssuanceMachineBlockEntity.FIRST_OUTPUT_SLOT, OUTPUT_SLOT_X, MACHINE_SLOT_Y) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				return false;
			}
		});

		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 9; column++) {
				addSlot(new Slot(inventory, column + row * 9 + 9, PLAYER_INVENTORY_X + column * 18, PLAYER_INVENTORY_Y + row * 18));
			}
		}
		for (int column = 0; column < 9; column++) {
			addSlot(new Slot(inventory, column, PLAYER_INVENTORY_X + column * 18, HOTBAR_Y));
		}

		addDataSlots(data);
	}

	/**
	 * True for the bill printer, whose material is paper.
	 */
	public boolean usesPaper() {
		return data.get(CurrencyIssuanceMachineBlockEntity.DATA_MACHINE_KIND) == 1;
	}

	/**
	 * Progress scaled to the given width, e.g. 40 of 80 ticks on a 34-pixel bar gives 17. Zero
	 * while the maximum is not known.
	 */
	public int getScaledProgress(int width) {
		int progress = data.get(CurrencyIssuanceMachineBlockEntity.DATA_PROGRESS);
		int max = data.get(CurrencyIssuanceMachineBlockEntity.DATA_MAX_PROGRESS);
		return max <= 0 ? 0 : progress * width / max;
	}

	/**
	 * Machine stacks go to the player slots, filling from the end (hotbar first). Player stacks go
	 * to the order or material slot, whichever accepts them.
	 */
	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		Slot slot = this.slots.get(index);
		if (!slot.hasItem()) {
			return ItemStack.EMPTY;
		}

		ItemStack sourceStack = slot.getItem();
		ItemStack sourceCopy = sourceStack.copy();
		if (index < MACHINE_SLOT_COUNT) {
			if (!moveItemStackTo(sourceStack, MACHINE_SLOT_COUNT, slots.size(), true)) {
				return ItemStack.EMPTY;
			}
		} else if (!moveItemStackTo(sourceStack, CurrencyIssuanceMachineBlockEntity.ORDER_SLOT, CurrencyIssuanceMachineBlockEntity.MATERIAL_SLOT + 1, false)) {
			return ItemStack.EMPTY;
		}

		if (sourceStack.isEmpty()) {
			slot.set(ItemStack.EMPTY);
		} else {
			slot.setChanged();
		}
		return sourceCopy;
	}

	@Override
	public boolean stillValid(Player player) {
		return container.stillValid(player);
	}
}
