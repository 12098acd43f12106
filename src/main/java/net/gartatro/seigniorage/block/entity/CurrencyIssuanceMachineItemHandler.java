package net.gartatro.seigniorage.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Automation view of a coin minter or bill printer from one side, following the block entity's
 * face rules: from the top an order goes into the empty order slot, one at a time; from the sides
 * material goes into the material slot; from the bottom the output comes out. Nothing else can be
 * inserted or extracted.
 *
 * <p>Handler slot i is the i-th machine slot that getSlotsForFace lists for the side. A null side
 * is treated like a side face, as the block entity's face methods already do: it sees only the
 * material slot and can only insert material.
 *
 * <p>Slots change through setItem and removeItem, so the block entity marks itself changed and
 * cuts an order stack to one.
 */
public final class CurrencyIssuanceMachineItemHandler implements IItemHandler {
    private final CurrencyIssuanceMachineBlockEntity machine;
    @Nullable
    private final Direction side;
    private final int[] slots;

    public CurrencyIssuanceMachineItemHandler(CurrencyIssuanceMachineBlockEntity machine, @Nullable Direction side) {
        this.machine = machine;
        this.side = side;
        this.slots = machine.getSlotsForFace(side);
    }

    @Override
    public int getSlots() {
        return slots.length;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return machine.getItem(slots[slot]);
    }

    /**
     * Merges into the slot up to its limit and returns what does not fit. An order is inserted
     * only into the empty order slot, so at most one goes in.
     */
    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        int machineSlot = slots[slot];
        if (!machine.canPlaceItemThroughFace(machineSlot, stack, side)) {
            return stack;
        }

        ItemStack existing = machine.getItem(machineSlot);
        if (!existing.isEmpty() && !ItemStack.isSameItemSameComponents(existing, stack)) {
            return stack;
        }

        int space = Math.min(getSlotLimit(slot), stack.getMaxStackSize()) - existing.getCount();
        if (space <= 0) {
            return stack;
        }

        int moved = Math.min(space, stack.getCount());
        if (!simulate) {
            machine.setItem(machineSlot, stack.copyWithCount(existing.getCount() + moved));
        }
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        int machineSlot = slots[slot];
        ItemStack existing = machine.getItem(machineSlot);
        if (existing.isEmpty() || !machine.canTakeItemThroughFace(machineSlot, existing, side)) {
            return ItemStack.EMPTY;
        }

        if (simulate) {
            return existing.copyWithCount(Math.min(amount, existing.getCount()));
        }
        return machine.removeItem(machineSlot, amount);
    }

    /**
     * One for the order slot, the container's limit otherwise.
     */
    @Override
    public int getSlotLimit(int slot) {
        return slots[slot] == CurrencyIssuanceMachineBlockEntity.ORDER_SLOT ? 1 : machine.getMaxStackSize();
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return machine.canPlaceItemThroughFace(slots[slot], stack, side);
    }
}
