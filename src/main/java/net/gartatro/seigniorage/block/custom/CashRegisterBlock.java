package net.gartatro.seigniorage.block.custom;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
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
import net.gartatro.seigniorage.money.VoucherData;
import net.gartatro.seigniorage.registry.ModBlockEntities;
import net.gartatro.seigniorage.registry.ModDataComponents;

/**
 * Cash register block. It opens the register menu, takes payment requests from written vouchers,
 * and drops the money of its reserve when broken.
 */
public class CashRegisterBlock extends BaseEntityBlock {
    public static final MapCodec<CashRegisterBlock> CODEC = simpleCodec(CashRegisterBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public CashRegisterBlock(Properties properties) {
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
     * The front faces the player who places the register.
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
     * Only the server ticks the register, which ends the "Paid!" window of the hologram and
     * closes a safe's door once no viewer remains.
     */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        return level.isClientSide
                ? null
                : createTickerHelper(blockEntityType, ModBlockEntities.CASH_REGISTER.get(), CashRegisterBlockEntity::serverTick);
    }

    /**
     * A written voucher used by a player who may manage the register sets its payment request.
     * The voucher is not used up. Any other item, or a player who may not manage the register,
     * falls through to opening it.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hitResult) {
        VoucherData voucher = stack.get(ModDataComponents.VOUCHER_DATA.get());
        if (voucher == null
                || !(level.getBlockEntity(pos) instanceof CashRegisterBlockEntity register)
                || !register.canManage(player)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        if (!level.isClientSide) {
            register.setPaymentRequestFromVoucher(voucher);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Plays the open animation and opens the register menu, which receives the block position.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof CashRegisterBlockEntity register) {
            register.playOpenAnimation();
            serverPlayer.openMenu(register, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Drops the reserve's money and deletes the reserve when the block is replaced by another
     * block, before the block entity goes away. The register item itself comes from the loot
     * table.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof CashRegisterBlockEntity register) {
            CashRegisterBlockEntity.dropReserveContents(level, pos, register);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
