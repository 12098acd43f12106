/*
 * Turns a thrown bill into a light projectile that drifts down like paper. The throwing
 * constructor gives each bill a random flutter phase, which is synced to clients and saved to NBT.
 * Each tick, `tick` first runs the normal projectile movement and then adds a sideways sway, plus
 * lift while falling, and damps the result. When the bill hits a living entity other than its
 * thrower, or any block, the server spawns one bill as a dropped item at the hit point and removes
 * the projectile.
 */
package net.gartatro.seigniorage.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.gartatro.seigniorage.item.ModItems;
import net.gartatro.seigniorage.registry.ModEntityTypes;

public class TossedBillEntity extends ThrowableItemProjectile {
    /**
     * Subtracted from vertical speed every tick. While the bill is falling, `DESCENT_LIFT` adds
     * 0.004 back, so the net pull is 0.008 per tick before damping.
     */
    private static final double DEFAULT_GRAVITY = 0.012D;
    private static final float FLUTTER_RATE = 0.35F;
    private static final double FLUTTER_STRENGTH = 0.011D;
    private static final double DESCENT_LIFT = 0.004D;
    /**
     * The phase is kept in synched data so that client and server feed the same offset into the
     * sway formula and show the same path.
     */
    private static final EntityDataAccessor<Float> FLUTTER_PHASE =
            SynchedEntityData.defineId(TossedBillEntity.class, EntityDataSerializers.FLOAT);

    public TossedBillEntity(EntityType<? extends TossedBillEntity> entityType, Level level) {
        super(entityType, level);
    }

    public TossedBillEntity(Level level, LivingEntity thrower, ItemStack billStack) {
        super(ModEntityTypes.TOSSED_BILL.get(), thrower, level);
        setItem(billStack);
        // A random offset in [0, 360) keeps bills thrown on the same tick from swaying in step.
        this.setFlutterPhase(level.random.nextFloat() * 360.0F);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(FLUTTER_PHASE, 0.0F);
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.BILL.get();
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        // Only living entities can be struck, and never the thrower, so other entity types are
        // passed through.
        return target instanceof LivingEntity
                && target != this.getOwner()
                && super.canHitEntity(target);
    }

    @Override
    protected double getDefaultGravity() {
        return DEFAULT_GRAVITY;
    }

    @Override
    public void tick() {
        super.tick();
        // `super.tick()` may already have handled a hit and discarded the bill, and a removed
        // entity must not get a new velocity.
        if (!this.isAlive()) {
            return;
        }

        // Sway sideways and slow the fall so the bill drifts like paper
        Vec3 movement = this.getDeltaMovement();
        // The X sway repeats about every 18 ticks (2π / 0.35). For example, with tickCount 10 and
        // phase 0, flutterTime is 3.5 and cos(3.5) × 0.011 gives a flutterX of about -0.0103.
        double flutterTime = (this.tickCount + this.getFlutterPhase()) * FLUTTER_RATE;
        double flutterX = Math.cos(flutterTime) * FLUTTER_STRENGTH;
        // The 0.83 factor gives Z a different period from X, so the sway does not settle into a
        // fixed circle.
        double flutterZ = Math.sin(flutterTime * 0.83D) * FLUTTER_STRENGTH;
        double lift = movement.y < 0.0D ? DESCENT_LIFT : 0.0D;
        // The 0.985 damping applies to the whole vector, including the sway just added, so speed
        // decays by 1.5% per tick.
        this.setDeltaMovement(movement.add(flutterX, lift, flutterZ).scale(0.985D));
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        // Only the server spawns the item. The `isAlive` check stops a bill that was already
        // discarded from dropping a second time.
        if (!this.level().isClientSide && this.isAlive()) {
            this.dropAsItem(result.getLocation());
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        if (!this.level().isClientSide && this.isAlive()) {
            this.dropAsItem(result.getLocation());
        }
    }

    public float getFlutterPhase() {
        return this.entityData.get(FLUTTER_PHASE);
    }

    public void setFlutterPhase(float flutterPhase) {
        this.entityData.set(FLUTTER_PHASE, flutterPhase);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putFloat("FlutterPhase", this.getFlutterPhase());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.setFlutterPhase(tag.getFloat("FlutterPhase"));
    }

    private void dropAsItem(Vec3 position) {
        // Working on a copy means changing the count leaves the projectile's own stack untouched.
        // An empty stack just removes the entity without a drop.
        ItemStack droppedBill = this.getItem().copy();
        if (droppedBill.isEmpty()) {
            this.discard();
            return;
        }

        droppedBill.setCount(1);
        ItemEntity itemEntity = new ItemEntity(this.level(), position.x, position.y, position.z, droppedBill);
        // A quarter of the flight velocity lets the dropped item keep drifting the same way for a
        // moment.
        itemEntity.setDeltaMovement(this.getDeltaMovement().scale(0.25D));
        itemEntity.setDefaultPickUpDelay();
        this.level().addFreshEntity(itemEntity);
        this.discard();
    }
}
