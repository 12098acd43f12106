// Stand-in for Minecraft's ItemFrame (not the game's code): a frame entity that shows one item.
package net.minecraft.world.entity.decoration;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * This stub extends Entity directly, so the frame has no facing or rotation, unlike Minecraft's
 * frame, which is a hanging entity.
 */
public class ItemFrame extends Entity {
    private static final EntityDataAccessor<ItemStack> DATA_ITEM =
            SynchedEntityData.defineId(ItemFrame.class, EntityDataSerializers.ITEM_STACK);

    public ItemFrame(EntityType<? extends ItemFrame> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ITEM, ItemStack.EMPTY);
    }

    public ItemStack getItem() {
        return entityData.get(DATA_ITEM);
    }

    public void setItem(ItemStack stack) {
        entityData.set(DATA_ITEM, stack.copyWithCount(1));
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (!getItem().isEmpty()) {
            ItemStack.CODEC.encodeStart(NbtOps.INSTANCE, getItem()).result().ifPresent(item -> tag.put("Item", item));
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Item")) {
            setItem(ItemStack.CODEC.parse(NbtOps.INSTANCE, tag.getCompound("Item")).result().orElse(ItemStack.EMPTY));
        }
    }
}
