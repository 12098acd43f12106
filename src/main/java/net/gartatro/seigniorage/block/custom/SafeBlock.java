package net.gartatro.seigniorage.block.custom;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.gartatro.seigniorage.block.entity.CashRegisterBlockEntity;
import net.gartatro.seigniorage.economy.EconomySavedData;
import net.gartatro.seigniorage.registry.ModBlockEntities;
import net.gartatro.seigniorage.registry.ModDataComponents;

/**
 * Block of the safe and the netherite safe. Both use the cash register's block entity and menu;
 * the block decides the capacity. A safe keeps its reserve when broken: the dropped item carries
 * it and hands it back when placed again.
 */
public final class SafeBlock extends BaseEntityBlock {
    public static final MapCodec<SafeBlock> CODEC = simpleCodec(SafeBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public SafeBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /**
     * The door faces the player who places the safe.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    /**
     * The block itself is drawn by the GeckoLib block entity renderer.
     */
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CashRegisterBlockEntity(pos, state);
    }

    /**
     * Only the server ticks the safe, which closes the door once no viewer remains.
     */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        return level.isClientSide
                ? null
                : createTickerHelper(blockEntityType, ModBlockEntities.CASH_REGISTER.get(), CashRegisterBlockEntity::serverTick);
    }

    /**
     * Anyone may open a safe: the door opens and the menu receives the block position. Whether the
     * player may move money is decided by the lock, in the screen and the payload handlers.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof CashRegisterBlockEntity safe) {
            safe.playOpenAnimation();
            serverPlayer.openMenu(safe, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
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
     * it has no loot table, and it covers every way of removing the block.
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
