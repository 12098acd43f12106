/*
 * Removes money items from the world and reports them through
 * EconomyService.decommissionMoneyStack when they expire on the ground or touch the void, lava,
 * fire or cactus, or when they are ground on a grindstone, and awards advancements to the players
 * involved. Both the expiry event and the per-tick hazard check feed handleMoneyDecommission. It
 * marks the item entity with a persistent-data flag, so one entity is reported at most once.
 * Placing a single valued money stack in a grindstone previews a neutralized copy of it, and
 * taking that output reports the source stack against the overworld.
 */
package net.gartatro.seigniorage.event;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.GrindstoneEvent;
import net.neoforged.neoforge.event.entity.item.ItemExpireEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.gartatro.seigniorage.advancement.MoneyAdvancementTracker;
import net.gartatro.seigniorage.economy.EconomyService;
import net.gartatro.seigniorage.item.ModItems;
import net.gartatro.seigniorage.money.MoneyItemData;
import net.gartatro.seigniorage.money.MoneyKind;
import net.gartatro.seigniorage.registry.ModDataComponents;

@EventBusSubscriber(modid = "seigniorage", bus = EventBusSubscriber.Bus.GAME)
public final class MoneyDecommissionEvents {
    /**
     * Once this flag is set, handleMoneyDecommission returns false at once. An entity reached by
     * both the expiry event and a hazard tick before it is removed is therefore passed to the
     * economy only once.
     */
    private static final String DECOMMISSION_HANDLED_TAG = "seigniorage.decommission_handled";
    /**
     * Added on every side of the item's bounding box when looking for players to award, so a box
     * 0.25 wide becomes a search box 16.25 wide.
     */
    private static final double ADVANCEMENT_RADIUS = 8.0D;

    private MoneyDecommissionEvents() {
    }

    @SubscribeEvent
    public static void onItemExpire(ItemExpireEvent event) {
        // Only server levels are handled, so client-side expiry does nothing.
        if (!(event.getEntity().level() instanceof ServerLevel serverLevel)) {
            return;
        }

        handleMoneyDecommission(serverLevel, event.getEntity(), true);
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // Non-items, client-side entities and stacks without valued money data return early, so
        // the block scan below runs only for real money.
        if (!(event.getEntity() instanceof ItemEntity itemEntity)
                || !(itemEntity.level() instanceof ServerLevel serverLevel)
                || !isMoney(itemEntity)) {
            return;
        }

        // If the economy refuses the stack, the entity stays and the check repeats on the next
        // tick while the hazard lasts.
        if (!isCreativeDecommissionHazard(serverLevel, itemEntity)) {
            return;
        }

        handleMoneyDecommission(serverLevel, itemEntity, false);
    }

    @SubscribeEvent
    public static void onGrindstonePlace(GrindstoneEvent.OnPlaceItem event) {
        // Empty unless exactly one grindstone slot holds valued money.
        ItemStack source = grindstoneSource(event.getTopItem(), event.getBottomItem());
        if (source.isEmpty()) {
            return;
        }

        ItemStack output = source.copy();
        MoneyItemData original = output.get(ModDataComponents.MONEY_DATA.get());
        if (original == null) {
            return;
        }

        // Builds a fresh neutralized bill for the BILL kind and a neutralized coin for any other
        // kind. It keeps the source count, e.g. 5 bills give 5 neutralized bills.
        output = new ItemStack(
                original.kind() == MoneyKind.BILL ? ModItems.NEUTRALIZED_BILL.get() : ModItems.NEUTRALIZED_COIN.get(),
                output.getCount()
        );
        // The money data is replaced by MoneyItemData.neutralized of the original, so the output
        // has the neutralized item type and also carries that derived data.
        output.set(ModDataComponents.MONEY_DATA.get(), MoneyItemData.neutralized(original));
        event.setOutput(output);
        // Grinding money yields no experience.
        event.setXp(0);
    }

    @SubscribeEvent
    public static void onGrindstoneTake(GrindstoneEvent.OnTakeItem event) {
        ItemStack source = grindstoneSource(event.getTopItem(), event.getBottomItem());
        // Skips when no server or overworld is available, since the decommission is recorded
        // against the overworld, and on any thread but the server's, such as the client's copy of
        // the menu in single player.
        if (source.isEmpty()
                || ServerLifecycleHooks.getCurrentServer() == null
                || ServerLifecycleHooks.getCurrentServer().overworld() == null
                || !ServerLifecycleHooks.getCurrentServer().isSameThread()) {
            return;
        }

        // The boolean result is ignored, so the awards below happen even if the economy declines
        // the stack.
        EconomyService.decommissionMoneyStack(ServerLifecycleHooks.getCurrentServer().overworld(), source.copy());
        // Every online player with a grindstone menu open gets the award, so players grinding
        // elsewhere at the same moment receive it as well.
        for (ServerPlayer player : ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayers()) {
            if (player.containerMenu instanceof GrindstoneMenu) {
                MoneyAdvancementTracker.awardNotgeld(player);
            }
        }
    }

    /**
     * Returns true only when the entity was not yet flagged and the economy accepted a copy of its
     * stack. The flag is set before the entity is discarded.
     */
    private static boolean handleMoneyDecommission(ServerLevel level, ItemEntity itemEntity, boolean keepStack) {
        if (itemEntity.getPersistentData().getBoolean(DECOMMISSION_HANDLED_TAG)) {
            return false;
        }

        // A copy is passed, so whatever the economy does to the stack never touches the entity's
        // own stack.
        if (!EconomyService.decommissionMoneyStack(level, itemEntity.getItem().copy())) {
            return false;
        }

        itemEntity.getPersistentData().putBoolean(DECOMMISSION_HANDLED_TAG, true);
        awardNearbyPlayers(level, itemEntity.getBoundingBox());
        if (keepStack) {
            itemEntity.discard();
        } else {
            // The stack is zeroed before discarding, so the entity's stack is empty once it is
            // gone.
            itemEntity.getItem().setCount(0);
            itemEntity.discard();
        }
        return true;
    }

    private static void awardNearbyPlayers(ServerLevel level, AABB bounds) {
        // Every server player whose box intersects the item's box, widened by ADVANCEMENT_RADIUS,
        // is awarded.
        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, bounds.inflate(ADVANCEMENT_RADIUS))) {
            MoneyAdvancementTracker.awardInflationControl(player);
        }
    }

    private static boolean isMoney(ItemEntity itemEntity) {
        MoneyItemData money = itemEntity.getItem().get(ModDataComponents.MONEY_DATA.get());
        return money != null && money.hasMonetaryValue();
    }

    /**
     * Returns true below the minimum build height, in lava, or while burning. It also returns true
     * if any block the bounding box overlaps is cactus, fire, soul fire or holds lava fluid.
     */
    private static boolean isCreativeDecommissionHazard(ServerLevel level, ItemEntity itemEntity) {
        if (itemEntity.getY() < level.getMinBuildHeight() || itemEntity.isInLava() || itemEntity.isOnFire()) {
            return true;
        }

        // BlockPos.containing floors each coordinate, so a box spanning x 3.9 to 4.15 covers block
        // columns 3 and 4.
        BlockPos min = BlockPos.containing(
                itemEntity.getBoundingBox().minX,
                itemEntity.getBoundingBox().minY,
                itemEntity.getBoundingBox().minZ
        );
        BlockPos max = BlockPos.containing(
                itemEntity.getBoundingBox().maxX,
                itemEntity.getBoundingBox().maxY,
                itemEntity.getBoundingBox().maxZ
        );
        // betweenClosed includes both corners, so a box inside one block still checks that block.
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            BlockState state = level.getBlockState(pos);
            if (state.is(Blocks.CACTUS)
                    || state.is(Blocks.FIRE)
                    || state.is(Blocks.SOUL_FIRE)
                    || state.getFluidState().is(FluidTags.LAVA)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the one valid stack, or EMPTY when both or neither slot holds valued money. For
     * example, a bill on top with an empty bottom returns the bill, and two bills return EMPTY.
     */
    private static ItemStack grindstoneSource(ItemStack top, ItemStack bottom) {
        boolean topValid = isValuedMoney(top);
        boolean bottomValid = isValuedMoney(bottom);
        if (topValid == bottomValid) {
            return ItemStack.EMPTY;
        }
        return topValid ? top : bottom;
    }

    /**
     * Null or empty stacks count as not money.
     */
    private static boolean isValuedMoney(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }

        MoneyItemData money = stack.get(ModDataComponents.MONEY_DATA.get());
        return money != null && money.hasMonetaryValue();
    }
}
