package net.gartatro.seigniorage.menu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.gartatro.seigniorage.block.ModBlocks;
import net.gartatro.seigniorage.block.entity.CashRegisterBlockEntity;

/**
 * Slotless container menu bound to a cash register or safe block position.
 *
 * The menu provides the minimal state needed to:
 * - open the matching client screen from {@link ModMenuTypes#CASH_REGISTER}
 * - keep the menu alive as long as a register or safe block still exists at the position
 * - expose the block's {@link BlockPos} so the backing {@link CashRegisterBlockEntity}
 *   can be addressed
 *
 * Important behavior:
 * - this menu does not own a server-side slot inventory/data slots
 * - the buffer-based constructor decodes the block position from the menu-open payload,
 *   while the position-based constructor takes it directly
 */
public final class CashRegisterMenu extends AbstractContainerMenu {
    /** Immutable block position used to resolve the backing register block entity. */
    private final BlockPos blockPos;
    /** Level access bound to the register position so the menu can validate the live block state. */
    private final ContainerLevelAccess access;

    /**
     * Builds a typed register menu from the network/open-screen buffer.
     * The only extra piece of payload data expected here is the register block position;
     * without a buffer the menu falls back to {@link BlockPos#ZERO}.
     *
     * @param containerId synchronized container id assigned by the Minecraft menu system
     * @param inventory player inventory provided by the client menu bootstrap
     * @param extraData optional register position payload supplied by the server
     */
    public CashRegisterMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        // Exactly one BlockPos is read, which must match what the opener wrote into the payload.
        this(containerId, inventory, extraData == null ? BlockPos.ZERO : extraData.readBlockPos());
    }

    /**
     * Builds the menu from an explicit register block position.
     * The buffer-based constructor above delegates here after decoding the block position.
     *
     * @param containerId synchronized container id assigned by the Minecraft menu system
     * @param inventory player inventory used as the level source for block validation
     * @param blockPos cash register position this menu should stay alive for
     */
    public CashRegisterMenu(int containerId, Inventory inventory, BlockPos blockPos) {
        super(ModMenuTypes.CASH_REGISTER.get(), containerId);
        // Stored as immutable so a mutable position passed by the caller cannot later move the
        // menu's binding.
        this.blockPos = blockPos.immutable();
        // The level comes from the player's inventory, so on the client this access holds the
        // client level.
        this.access = ContainerLevelAccess.create(inventory.player.level(), this.blockPos);
    }

    /**
     * Returns the register block position that drives this menu session.
     *
     * @return immutable block position of the backing register block entity
     */
    public BlockPos blockPos() {
        return blockPos;
    }

    /**
     * Returns whether the player can still interact with this register menu.
     * Unlike container menus that expose inventory slots, this one validates against
     * the live block state so the GUI closes automatically if the register is broken
     * or replaced, or the player moves out of interaction range.
     *
     * @param player player trying to keep the menu open
     * @return {@code true} when a register or safe block still exists and interaction range is valid
     */
    @Override
    public boolean stillValid(Player player) {
        // The fallback value only applies to an access without a level, which create never
        // produces here.
        return access.evaluate((level, pos) -> {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) return false;
            // Safes share this menu, so any of the three block types keeps it open.
            boolean validBlock = state.is(ModBlocks.CASH_REGISTER.get())
                    || state.is(ModBlocks.SAFE.get())
                    || state.is(ModBlocks.NETHERITE_SAFE.get());
            if (!validBlock) {
                return false;
            }
            // The 4.0 margin is added to the player's block interaction range, the same margin
            // vanilla container menus use.
            return player.canInteractWithBlock(pos, 4.0D);
        }, true);
    }

    /** Disables vanilla shift-click movement because this menu has no backing slot inventory. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    /** Queues the closing animation when the menu of a safe is closed. */
    @Override
    public void removed(Player player) {
        super.removed(player);
        // Runs against whichever level the access was built with, so closing on either side
        // reaches this code.
        access.execute((level, pos) -> {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof CashRegisterBlockEntity register) {
                BlockState state = level.getBlockState(pos);
                // Safes and plain registers share the block entity type, so the block state
                // decides whether a close animation plays.
                if (state.is(ModBlocks.SAFE.get()) || state.is(ModBlocks.NETHERITE_SAFE.get())) {
                    register.queueSafeCloseAnimation();
                }
            }
        });
    }
}
