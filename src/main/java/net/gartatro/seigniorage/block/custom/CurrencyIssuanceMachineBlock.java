package net.gartatro.seigniorage.block.custom;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
import net.gartatro.seigniorage.block.entity.CurrencyIssuanceMachineBlockEntity;
import net.gartatro.seigniorage.money.MoneyKind;
import net.gartatro.seigniorage.registry.ModBlockEntities;

/**
 * Block of the coin minter and the bill printer. The accepted kind decides which orders,
 * materials and outputs the shared block entity works with.
 */
public final class CurrencyIssuanceMachineBlock extends BaseEntityBlock {
    public static final MapCodec<CurrencyIssuanceMachineBlock> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            MoneyKind.CODEC.fieldOf("kind").forGetter(CurrencyIssuanceMachineBlock::acceptedKind),
            propertiesCodec()
    ).apply(instance, CurrencyIssuanceMachineBlock::new));
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    private final MoneyKind acceptedKind;

    public CurrencyIssuanceMachineBlock(MoneyKind acceptedKind, Properties properties) {
        super(properties);
        this.acceptedKind = acceptedKind;
    }

    public MoneyKind acceptedKind() {
        return acceptedKind;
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
     * The front faces the player who places the machine.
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
        return new CurrencyIssuanceMachineBlockEntity(pos, state);
    }

    /**
     * Only the server ticks the machine. Clients follow through block updates and menu data.
     */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        return level.isClientSide
                ? null
                : createTickerHelper(blockEntityType, ModBlockEntities.CURRENCY_ISSUANCE_MACHINE.get(), CurrencyIssuanceMachineBlockEntity::serverTick);
    }

    /**
     * Opens the machine menu on the server. The client menu is built without extra data.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof CurrencyIssuanceMachineBlockEntity machine) {
            player.openMenu(machine);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Drops the order, material and output when the block is replaced by another block, before
     * the block entity goes away. A state change of this same block keeps them.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof CurrencyIssuanceMachineBlockEntity machine) {
            CurrencyIssuanceMachineBlockEntity.dropContents(level, pos, machine);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
