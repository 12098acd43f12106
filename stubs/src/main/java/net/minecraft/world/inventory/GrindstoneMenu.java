// Stand-in for Minecraft's GrindstoneMenu (not the game's code): two inputs, a result, and NeoForge's grindstone events.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.GrindstoneEvent;

/**
 * Menu slots: 0 top input, 1 bottom input, 2 result, 3-29 inventory, 30-38 hotbar. When the
 * inputs change, GrindstoneEvent.OnPlaceItem may set the result; otherwise two of the same
 * damageable item merge their durability. Taking the result posts GrindstoneEvent.OnTakeItem
 * and leaves its new top and bottom items (empty by default) in the inputs.
 */
public class GrindstoneMenu extends AbstractContainerMenu {
    public static final int INPUT_SLOT = 0;
    public static final int ADDITIONAL_SLOT = 1;
    public static final int RESULT_SLOT = 2;
    private static final int INVENTORY_START = 3;
    private static final int HOTBAR_START = 30;
    private static final int SLOT_END = 39;

    private final ResultContainer resultSlots = new ResultContainer();
    final Container repairSlots = new SimpleContainer(2) {
        @Override
        public void setChanged() {
            super.setChanged();
            GrindstoneMenu.this.slotsChanged(this);
        }
    };
    private final ContainerLevelAccess access;
    private int xp = -1;

    public GrindstoneMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public GrindstoneMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.GRINDSTONE, containerId);
        this.access = access;
        addSlot(new InputSlot(repairSlots, INPUT_SLOT, 49, 19));
        addSlot(new InputSlot(repairSlots, ADDITIONAL_SLOT, 49, 40));
        addSlot(new Slot(resultSlots, 0, 129, 34) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                takeResult();
                super.onTake(player, stack);
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, 8 + column * 18, 142));
        }
    }

    @Override
    public void slotsChanged(Container container) {
        if (container == repairSlots) {
            createResult();
        }
        super.slotsChanged(container);
    }

    private void createResult() {
        ItemStack top = repairSlots.getItem(INPUT_SLOT);
        ItemStack bottom = repairSlots.getItem(ADDITIONAL_SLOT);
        GrindstoneEvent.OnPlaceItem event = NeoForge.EVENT_BUS.post(new GrindstoneEvent.OnPlaceItem(top, bottom, -1));
        if (event.isCanceled()) {
            xp = -1;
            resultSlots.setItem(0, ItemStack.EMPTY);
            return;
        }
        if (!event.getOutput().isEmpty()) {
            xp = event.getXp();
            resultSlots.setItem(0, event.getOutput());
            return;
        }
        xp = -1;
        resultSlots.setItem(0, mergeItems(top, bottom));
    }

    /** Two single damageable stacks of one item become one with both durabilities and a 5% bonus. */
    private static ItemStack mergeItems(ItemStack top, ItemStack bottom) {
        // Unlike the game, a single item alone gives no result here, and the copy keeps the top
        // item's enchantments, which the game strips except for curses.
        if (top.isEmpty() || bottom.isEmpty() || top.getCount() > 1 || bottom.getCount() > 1
                || !top.is(bottom.getItem()) || !top.isDamageableItem()) {
            return ItemStack.EMPTY;
        }
        int max = top.getMaxDamage();
        int remaining = (max - top.getDamageValue()) + (max - bottom.getDamageValue()) + max * 5 / 100;
        ItemStack result = top.copyWithCount(1);
        result.setDamageValue(Math.max(max - remaining, 0));
        return result;
    }

    /**
     * No experience is awarded here, unlike the game, which drops experience orbs at the
     * grindstone when the result is taken.
     */
    private void takeResult() {
        GrindstoneEvent.OnTakeItem event = NeoForge.EVENT_BUS.post(new GrindstoneEvent.OnTakeItem(
                repairSlots.getItem(INPUT_SLOT), repairSlots.getItem(ADDITIONAL_SLOT), xp));
        if (event.isCanceled()) {
            return;
        }
        repairSlots.setItem(INPUT_SLOT, event.getNewTopItem());
        repairSlots.setItem(ADDITIONAL_SLOT, event.getNewBottomItem());
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (!player.level().isClientSide) {
            clearContainer(player, repairSlots);
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // Only distance is checked here; the game also requires the block at the position to still
        // be a grindstone.
        return stillValid(access, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        boolean moved;
        if (index == RESULT_SLOT) {
            moved = moveItemStackTo(stack, INVENTORY_START, SLOT_END, true);
        } else if (index < INVENTORY_START) {
            moved = moveItemStackTo(stack, INVENTORY_START, SLOT_END, false);
        } else if (slots.get(INPUT_SLOT).mayPlace(stack)) {
            moved = moveItemStackTo(stack, INPUT_SLOT, RESULT_SLOT, false);
        } else if (index < HOTBAR_START) {
            moved = moveItemStackTo(stack, HOTBAR_START, SLOT_END, false);
        } else {
            moved = moveItemStackTo(stack, INVENTORY_START, HOTBAR_START, false);
        }
        if (!moved) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        if (index == RESULT_SLOT) {
            slot.onTake(player, copy);
        }
        return copy;
    }

    /** The inputs take damageable items and those that allow grindstone repair (NeoForge). */
    private static final class InputSlot extends Slot {
        InputSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Enchanted items that are not damageable, such as enchanted books, are refused here,
            // while the game's grindstone accepts them.
            return stack.isDamageableItem() || stack.canGrindstoneRepair();
        }
    }
}
