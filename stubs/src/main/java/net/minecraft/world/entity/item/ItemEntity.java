// Stand-in for Minecraft's ItemEntity (not the game's code): a dropped item stack that falls, can be picked
// up, burns, and expires after its lifespan (firing ItemExpireEvent, which may extend it).
package net.minecraft.world.entity.item;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.item.ItemExpireEvent;

public class ItemEntity extends Entity {
    private static final EntityDataAccessor<ItemStack> DATA_ITEM =
            SynchedEntityData.defineId(ItemEntity.class, EntityDataSerializers.ITEM_STACK);
    public static final int DEFAULT_LIFESPAN = 6000;
    private static final int INFINITE_PICKUP_DELAY = Short.MAX_VALUE;

    private int age;
    private int pickupDelay;
    private int health = 5;
    public int lifespan = DEFAULT_LIFESPAN;
    @Nullable
    private UUID target;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
        setYRot(random.nextFloat() * 360.0F);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.random.nextDouble() * 0.2D - 0.1D, 0.2D, level.random.nextDouble() * 0.2D - 0.1D);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(dx, dy, dz);
        setItem(stack);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ITEM, ItemStack.EMPTY);
    }

    public ItemStack getItem() {
        return entityData.get(DATA_ITEM);
    }

    public void setItem(ItemStack stack) {
        entityData.set(DATA_ITEM, stack);
    }

    public int getAge() {
        return age;
    }

    public void setDefaultPickUpDelay() {
        pickupDelay = 10;
    }

    public void setNoPickUpDelay() {
        pickupDelay = 0;
    }

    public void setPickUpDelay(int ticks) {
        pickupDelay = ticks;
    }

    public void setNeverPickUp() {
        pickupDelay = INFINITE_PICKUP_DELAY;
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04D;
    }

    @Override
    public boolean fireImmune() {
        return getItem().getItem().isFireResistant() || super.fireImmune();
    }

    @Override
    public void tick() {
        if (getItem().isEmpty()) {
            discard();
            return;
        }
        super.tick();
        if (pickupDelay > 0 && pickupDelay != INFINITE_PICKUP_DELAY) {
            pickupDelay--;
        }
        applyGravity();
        // This stub has no merging with nearby item stacks and no water or lava motion, unlike
        // Minecraft.
        move(MoverType.SELF, getDeltaMovement());
        // Ground friction is fixed at 0.6 here, whereas Minecraft uses the friction of the block
        // below.
        double friction = onGround() ? 0.6D * 0.98D : 0.98D;
        setDeltaMovement(getDeltaMovement().multiply(friction, 0.98D, friction));
        if (onGround() && getDeltaMovement().y < 0.0D) {
            setDeltaMovement(getDeltaMovement().multiply(1.0D, -0.5D, 1.0D));
        }
        if (age != Short.MIN_VALUE) {
            age++;
        }
        if (!level().isClientSide && age >= lifespan) {
            ItemExpireEvent event = NeoForge.EVENT_BUS.post(new ItemExpireEvent(this));
            if (event.isCanceled()) {
                lifespan += event.getExtraLife();
            } else {
                discard();
            }
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || getItem().isEmpty()) {
            return false;
        }
        if (source.isFire() && fireImmune()) {
            return false;
        }
        if (level().isClientSide) {
            return true;
        }
        health = (int) (health - amount);
        if (health <= 0) {
            discard();
        }
        return true;
    }

    /** A player touching the item takes what fits in their inventory once the pickup delay is over. */
    public void playerTouch(Player player) {
        if (level().isClientSide || pickupDelay != 0 || (target != null && !target.equals(player.getUUID()))) {
            return;
        }
        ItemStack stack = getItem();
        int before = stack.getCount();
        player.getInventory().add(stack);
        // This stub fires no pickup event, awards no statistic and makes no item-pickup callback,
        // unlike Minecraft's playerTouch.
        if (stack.getCount() != before) {
            player.take(this, before - stack.getCount());
        }
        if (stack.isEmpty()) {
            discard();
        }
    }

    @Override
    protected Component getTypeName() {
        return getItem().getHoverName();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // These are written as ints here, whereas Minecraft saves Health, Age and PickupDelay as
        // shorts.
        tag.putInt("Health", health);
        tag.putInt("Age", age);
        tag.putInt("PickupDelay", pickupDelay);
        tag.putInt("Lifespan", lifespan);
        if (target != null) {
            tag.putUUID("Owner", target);
        }
        if (!getItem().isEmpty()) {
            ItemStack.CODEC.encodeStart(NbtOps.INSTANCE, getItem()).result().ifPresent(item -> tag.put("Item", item));
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        health = tag.getInt("Health");
        age = tag.getInt("Age");
        if (tag.contains("PickupDelay")) {
            pickupDelay = tag.getInt("PickupDelay");
        }
        if (tag.contains("Lifespan")) {
            lifespan = tag.getInt("Lifespan");
        }
        target = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        if (tag.contains("Item", Tag.TAG_COMPOUND)) {
            setItem(ItemStack.CODEC.parse(NbtOps.INSTANCE, tag.getCompound("Item")).result().orElse(ItemStack.EMPTY));
        }
        if (getItem().isEmpty()) {
            discard();
        }
    }

    @Override
    public String toString() {
        return "ItemEntity[" + getItem() + ", id " + getId() + ", " + new Vec3(getX(), getY(), getZ()) + "]";
    }
}
