package net.gartatro.seigniorage.block.custom;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.gartatro.seigniorage.block.entity.CashRegisterBlockEntity;
import net.gartatro.seigniorage.economy.EconomySavedData;
import net.gartatro.seigniorage.registry.ModDataComponents;

/**
 * Block of the safe and the netherite safe. Both are cash register blocks without payments: same
 * block entity, menu, facing, ticker and opening; the block decides the capacity. A safe keeps its
 * reserve when broken: the dropped item carries it and hands it back when placed again.
 */
public final class SafeBlock extends CashRegisterBlock {
    public static final MapCodec<SafeBlock> CODEC = simpleCodec(SafeBlock::new);

    public SafeBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    /**
     * A safe takes no payment request: any item just opens it.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hitResult) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /**
     * Gives the new block the reserve stored in the placed item. An item without stored data
     * gives an empty reserve.
     */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (level instanceof ServerLevel serverLevel && level.getBlockEntity(pos) instanceof CashRegisterBlockEntity safe) {
            safe.restoreStoredReserve(EconomySavedData.get(serverLevel), stack.get(ModDataComponents.STORED_RESERVE_DATA.get()));
        }
    }

    /**
     * When the block is replaced by another block, drops one safe item holding the reserve and
     * then deletes the reserve without dropping its money. This is the safe's only drop, since
     * it has no loot table, and it covers every way of removing the block. The register's own
     * removal that follows finds the reserve already gone and drops nothing more.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock())
                && level instanceof ServerLevel serverLevel
                && level.getBlockEntity(pos) instanceof CashRegisterBlockEntity safe) {
            ItemStack drop = new ItemStack(this);
            drop.set(ModDataComponents.STORED_RESERVE_DATA.get(), safe.storedReserve(EconomySavedData.get(serverLevel)));
            Block.popResource(level, pos, drop);
            CashRegisterBlockEntity.clearReserveContents(level, safe);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
