// Stand-in for Minecraft's Containers (not the game's code): drops a container's items into the world.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Containers {
    private Containers() {
    }

    /** Drops every slot at the block, emptying the slots. */
    public static void dropContents(Level level, BlockPos pos, Container container) {
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), container.getItem(slot));
        }
    }

    /** Spawns the whole stack as one item entity inside the block space at x, y, z and empties the stack. */
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        if (level.isClientSide || stack.isEmpty()) {
            return;
        }
        double offsetX = 0.25D + level.random.nextDouble() * 0.5D;
        double offsetY = 0.25D + level.random.nextDouble() * 0.5D;
        double offsetZ = 0.25D + level.random.nextDouble() * 0.5D;
        ItemEntity entity = new ItemEntity(level, x + offsetX, y + offsetY, z + offsetZ, stack.split(stack.getCount()));
        level.addFreshEntity(entity);
    }
}
