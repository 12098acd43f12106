// Stand-in for Minecraft's BucketItem (not the game's code): a bucket of a fluid that empties it into the world.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

/**
 * The game empties a bucket where the player looks; the stand-in has no look ray, so it empties
 * it against the face of the block it is used on, into air, and leaves an empty bucket.
 */
public class BucketItem extends Item {
    private final Block fluidBlock;

    /** Takes the fluid and the block that holds it; the game's form takes the fluid alone. */
    public BucketItem(Fluid content, Block fluidBlock, Properties properties) {
        super(properties);
        this.fluidBlock = fluidBlock;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = level.getBlockState(context.getClickedPos()).isAir()
                ? context.getClickedPos()
                : context.getClickedPos().relative(context.getClickedFace());
        if (!level.getBlockState(pos).isAir() || !level.setBlock(pos, fluidBlock.defaultBlockState(), 11)) {
            return InteractionResult.FAIL;
        }
        Player player = context.getPlayer();
        if (player != null && !player.getAbilities().instabuild) {
            player.setItemInHand(context.getHand(), new ItemStack(Items.BUCKET));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
