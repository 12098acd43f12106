package net.gartatro.seigniorage.block.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.gartatro.seigniorage.menu.CurrencyDeskMenu;

/**
 * Plain block that opens the currency desk menu. The desk holds no state of its own: the menu
 * reads the player's currencies from the saved economy.
 */
public final class CurrencyDeskBlock extends Block {
    public CurrencyDeskBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide) {
            CurrencyDeskMenu.openFor((ServerPlayer) player);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
