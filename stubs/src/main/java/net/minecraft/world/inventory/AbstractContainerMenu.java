// Stand-in for Minecraft's AbstractContainerMenu (not the game's code): a menu's slots, data slots and click handling.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Clicks act on the server menu. The client's menu is a separate copy built by the MenuType's
 * factory; {@link #linkClientCopy} joins the two, and {@link #broadcastChanges} then copies slot
 * stacks, data slots and the carried stack into the copy (slots that show the very same
 * container slot, such as the shared player inventory, are left alone).
 */
public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    @Nullable
    private final MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;
    @Nullable
    private AbstractContainerMenu clientCopy;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot dataSlot) {
        dataSlots.add(dataSlot);
        return dataSlot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) {
            addDataSlot(DataSlot.forContainer(data, i));
        }
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public boolean isValidSlotIndex(int index) {
        return index == -1 || index == SLOT_CLICKED_OUTSIDE || index >= 0 && index < slots.size();
    }

    public NonNullList<ItemStack> getItems() {
        NonNullList<ItemStack> items = NonNullList.create();
        for (Slot slot : slots) {
            items.add(slot.getItem());
        }
        return items;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    /** Sets one data slot (what the client does with the server's value). */
    public void setData(int id, int value) {
        dataSlots.get(id).set(value);
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /** Stand-in helper: joins the client's copy of this menu, then fills it from this one. */
    public void linkClientCopy(@Nullable AbstractContainerMenu clientCopy) {
        this.clientCopy = clientCopy;
        sendAllDataToRemote();
    }

    @Nullable
    public AbstractContainerMenu getClientCopy() {
        return clientCopy;
    }

    /** Copies what changed into the client's copy. */
    public void broadcastChanges() {
        if (clientCopy == null || clientCopy == this) {
            return;
        }
        int count = Math.min(slots.size(), clientCopy.slots.size());
        for (int i = 0; i < count; i++) {
            Slot source = slots.get(i);
            Slot target = clientCopy.slots.get(i);
            if (source.container == target.container && source.getContainerSlot() == target.getContainerSlot()) {
                continue;
            }
            if (!ItemStack.matches(source.getItem(), target.getItem())) {
                target.set(source.getItem().copy());
            }
        }
        int dataCount = Math.min(dataSlots.size(), clientCopy.dataSlots.size());
        for (int i = 0; i < dataCount; i++) {
            int value = dataSlots.get(i).get();
            if (clientCopy.dataSlots.get(i).get() != value) {
                clientCopy.setData(i, value);
            }
        }
        if (!ItemStack.matches(carried, clientCopy.getCarried())) {
            clientCopy.setCarried(carried.copy());
        }
    }

    /** The game resends everything here; the copy already matches what is compared, so this is broadcastChanges. */
    public void sendAllDataToRemote() {
        broadcastChanges();
    }

    /** A container of this menu changed (crafting grids and grindstone inputs recompute here). */
    public void slotsChanged(Container container) {
        broadcastChanges();
    }

    /** Closing: the carried stack goes back to the player's inventory, or is dropped. */
    public void removed(Player player) {
        if (!player.level().isClientSide && !carried.isEmpty()) {
            giveBack(player, carried);
            carried = ItemStack.EMPTY;
        }
    }

    /** Moves every stack of the container to the player (inventory first, then dropped). */
    protected void clearContainer(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.removeItemNoUpdate(i);
            if (!stack.isEmpty()) {
                giveBack(player, stack);
            }
        }
    }

    private static void giveBack(Player player, ItemStack stack) {
        if (!player.getInventory().add(stack) && !stack.isEmpty()) {
            player.drop(stack, false);
        }
    }

    /** Whether the player is still close enough to the menu's block; true without a level. */
    protected static boolean stillValid(ContainerLevelAccess access, Player player) {
        return access.evaluate((level, pos) -> player.canInteractWithBlock(pos, 4.0D), true);
    }

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return true;
    }

    /**
     * A click on a slot (or SLOT_CLICKED_OUTSIDE). PICKUP: button 0 takes or puts the whole
     * stack, 1 half or one. QUICK_MOVE: shift-click through quickMoveStack. SWAP: exchange with
     * hotbar slot `button` (40 = off hand). THROW: drop one (button 0) or all (1). CLONE: a full
     * copy for creative players. PICKUP_ALL: gathers like stacks onto the carried stack.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        switch (clickType) {
            case PICKUP -> clickPickup(slotId, button, player);
            case QUICK_MOVE -> {
                if (slotId < 0) {
                    return;
                }
                Slot slot = slots.get(slotId);
                if (!slot.mayPickup(player)) {
                    return;
                }
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                    moved = quickMoveStack(player, slotId);
                }
            }
            case SWAP -> clickSwap(slotId, button, player);
            case THROW -> {
                if (slotId < 0 || !carried.isEmpty()) {
                    return;
                }
                Slot slot = slots.get(slotId);
                int amount = button == 0 ? 1 : slot.getItem().getCount();
                ItemStack thrown = slot.safeTake(amount, Integer.MAX_VALUE, player);
                if (!thrown.isEmpty()) {
                    player.drop(thrown, true);
                }
            }
            case CLONE -> {
                if (slotId >= 0 && player.getAbilities().instabuild && carried.isEmpty() && slots.get(slotId).hasItem()) {
                    ItemStack stack = slots.get(slotId).getItem();
                    setCarried(stack.copyWithCount(stack.getMaxStackSize()));
                }
            }
            case PICKUP_ALL -> {
                if (slotId < 0 || carried.isEmpty()) {
                    return;
                }
                for (Slot slot : slots) {
                    if (carried.getCount() >= carried.getMaxStackSize()) {
                        break;
                    }
                    if (slot.hasItem() && ItemStack.isSameItemSameComponents(slot.getItem(), carried) && canTakeItemForPickAll(carried, slot)) {
                        ItemStack taken = slot.safeTake(slot.getItem().getCount(), carried.getMaxStackSize() - carried.getCount(), player);
                        carried.grow(taken.getCount());
                    }
                }
            }
            case QUICK_CRAFT -> {
                // Dragging across slots is not simulated; single clicks do the same work.
            }
        }
    }

    private void clickPickup(int slotId, int button, Player player) {
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            if (!carried.isEmpty()) {
                player.drop(button == 0 ? carried : carried.split(1), true);
                if (button == 0) {
                    carried = ItemStack.EMPTY;
                }
            }
            return;
        }
        if (slotId < 0) {
            return;
        }
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty()) {
                setCarried(slot.safeInsert(carried, button == 0 ? carried.getCount() : 1));
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int amount = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                Optional<ItemStack> taken = slot.tryRemove(amount, Integer.MAX_VALUE, player);
                taken.ifPresent(stack -> {
                    setCarried(stack);
                    slot.onTake(player, stack);
                });
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    setCarried(slot.safeInsert(carried, button == 0 ? carried.getCount() : 1));
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack previous = inSlot;
                    slot.setByPlayer(carried);
                    setCarried(previous);
                }
            } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                Optional<ItemStack> taken = slot.tryRemove(inSlot.getCount(), carried.getMaxStackSize() - carried.getCount(), player);
                taken.ifPresent(stack -> {
                    carried.grow(stack.getCount());
                    slot.onTake(player, stack);
                });
            }
        }
        slot.setChanged();
    }

    private void clickSwap(int slotId, int button, Player player) {
        if (slotId < 0 || (button < 0 || button >= 9) && button != 40) {
            return;
        }
        Inventory inventory = player.getInventory();
        Slot slot = slots.get(slotId);
        ItemStack held = inventory.getItem(button);
        ItemStack inSlot = slot.getItem();
        if (held.isEmpty() && inSlot.isEmpty()) {
            return;
        }
        if (held.isEmpty()) {
            if (slot.mayPickup(player)) {
                inventory.setItem(button, inSlot);
                slot.setByPlayer(ItemStack.EMPTY);
                slot.onTake(player, inSlot);
            }
        } else if (inSlot.isEmpty()) {
            if (slot.mayPlace(held)) {
                int max = slot.getMaxStackSize(held);
                if (held.getCount() > max) {
                    slot.setByPlayer(held.split(max));
                } else {
                    inventory.setItem(button, ItemStack.EMPTY);
                    slot.setByPlayer(held);
                }
            }
        } else if (slot.mayPickup(player) && slot.mayPlace(held)) {
            int max = slot.getMaxStackSize(held);
            if (held.getCount() > max) {
                slot.setByPlayer(held.split(max));
                slot.onTake(player, inSlot);
                if (!inventory.add(inSlot)) {
                    player.drop(inSlot, true);
                }
            } else {
                inventory.setItem(button, inSlot);
                slot.setByPlayer(held);
                slot.onTake(player, inSlot);
            }
        }
    }

    /**
     * Moves the stack into slots [startIndex, endIndex): first onto like stacks, then into the
     * first empty slot that takes it. The stack shrinks by what moved; true if anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int step = 0; step < endIndex - startIndex && !stack.isEmpty(); step++) {
                Slot slot = slots.get(reverseDirection ? endIndex - 1 - step : startIndex + step);
                ItemStack target = slot.getItem();
                if (!target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target)) {
                    int limit = slot.getMaxStackSize(target);
                    int total = target.getCount() + stack.getCount();
                    if (total <= limit) {
                        stack.setCount(0);
                        target.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (target.getCount() < limit) {
                        stack.shrink(limit - target.getCount());
                        target.setCount(limit);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        if (!stack.isEmpty()) {
            for (int step = 0; step < endIndex - startIndex; step++) {
                Slot slot = slots.get(reverseDirection ? endIndex - 1 - step : startIndex + step);
                if (!slot.hasItem() && slot.mayPlace(stack)) {
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    slot.setChanged();
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }
}
