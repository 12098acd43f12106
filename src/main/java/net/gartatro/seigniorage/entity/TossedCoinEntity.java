/*
 * Models a thrown coin with a randomly chosen minted side that players can strike, catch or watch
 * land. If it hits a player other than the thrower, the thrower earns an advancement and the coin
 * drops as an item. If it lands on a block's top face, it freezes for a synced countdown and then
 * drops; any other face drops it at once. A player can knock it into an item by attacking it, or
 * catch it with an interaction. A catch in mid-air grants an advancement and broadcasts a reveal
 * payload to every player in the level. The ground-display flag and countdown are saved to NBT, so
 * a resting coin resumes after a reload.
 */
package net.gartatro.seigniorage.entity;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.gartatro.seigniorage.advancement.ModAdvancements;
import net.gartatro.seigniorage.item.ModItems;
import net.gartatro.seigniorage.network.PlayCoinRevealPayload;
import net.gartatro.seigniorage.registry.ModEntityTypes;

public class TossedCoinEntity extends ThrowableItemProjectile {
    private static final ResourceLocation HIT_PLAYER_ADVANCEMENT_ID =
            ResourceLocation.fromNamespaceAndPath("seigniorage", "currency/get_yourself_something_nice");
    private static final ResourceLocation AIR_CATCH_ADVANCEMENT_ID =
            ResourceLocation.fromNamespaceAndPath("seigniorage", "currency/heads_or_tails");

    private static final double DEFAULT_GRAVITY = 0.04D;
    /**
     * The coin rests for 60 ticks, which is 3 seconds at the standard 20 ticks per second.
     */
    public static final int GROUND_DISPLAY_TICKS = 20 * 3;
    /**
     * Raises a resting coin just above the surface it hit.
     */
    private static final double GROUND_SURFACE_OFFSET = 0.01D;

    private static final EntityDataAccessor<Float> SPIN_RATE =
            SynchedEntityData.defineId(TossedCoinEntity.class, EntityDataSerializers.FLOAT);
    /**
     * The side is picked once, when the coin is thrown, and sent in the catch reveal payload.
     */
    private static final EntityDataAccessor<Boolean> MINTED_SIDE =
            SynchedEntityData.defineId(TossedCoinEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> GROUND_DISPLAY_ACTIVE =
            SynchedEntityData.defineId(TossedCoinEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Only the server decrements this value, and syncing it lets clients read the remaining time.
     */
    private static final EntityDataAccessor<Integer> GROUND_DISPLAY_REMAINING_TICKS =
            SynchedEntityData.defineId(TossedCoinEntity.class, EntityDataSerializers.INT);

    public TossedCoinEntity(EntityType<? extends TossedCoinEntity> entityType, Level level) {
        super(entityType, level);
    }

    public TossedCoinEntity(Level level, LivingEntity thrower, ItemStack coinStack, float spinRate) {
        super(ModEntityTypes.TOSSED_COIN.get(), thrower, level);
        this.setItem(coinStack);
        // The class stores, syncs and saves the spin rate that the caller passes in, but never
        // uses it in its own movement.
        this.setSpinRate(spinRate);
        this.setMintedSide(level.getRandom().nextBoolean());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(SPIN_RATE, 0.0F);
        builder.define(MINTED_SIDE, true);
        builder.define(GROUND_DISPLAY_ACTIVE, false);
        builder.define(GROUND_DISPLAY_REMAINING_TICKS, 0);
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.COIN.get();
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        // Only players other than the thrower can be struck, so mobs and other entities are passed
        // through.
        return target instanceof Player
                && target != this.getOwner()
                && super.canHitEntity(target);
    }

    @Override
    protected double getDefaultGravity() {
        return DEFAULT_GRAVITY;
    }

    @Override
    public boolean isPickable() {
        // Being pickable and attackable lets a player target the coin, which routes attacks to
        // `hurt` and right-clicks to `interact`. The 0.45 pick radius makes the coin easier to aim
        // at.
        return true;
    }

    @Override
    public boolean isAttackable() {
        return true;
    }

    @Override
    public float getPickRadius() {
        return 0.45F;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (!this.isAlive()) {
            return false;
        }

        // Any hit from a player knocks the coin into an item on the server. Returning true on both
        // sides reports the hit as handled, and damage from non-player sources falls through to
        // the default handling.
        if (source.getEntity() instanceof Player) {
            if (!this.level().isClientSide) {
                this.dropAsItem(this.position());
            }
            return true;
        }

        return super.hurt(source, amount);
    }

    @Override
    public void tick() {
        // While lying on the ground the coin stays put and counts down before turning into an item
        if (this.isGroundDisplayActive()) {
            this.setNoGravity(true);
            this.setDeltaMovement(Vec3.ZERO);
            this.hasImpulse = false;
            super.baseTick();

            if (!this.level().isClientSide) {
                int remainingTicks = this.getGroundDisplayRemainingTicks();
                // The countdown starts at 60 and reads 1 on the 60th resting tick, which is when
                // the coin drops. A saved value of 0 or less drops it on the first tick.
                if (remainingTicks <= 1) {
                    this.dropAsItem(this.position());
                } else {
                    this.setGroundDisplayRemainingTicks(remainingTicks - 1);
                }
            }
            return;
        }

        // Turns gravity back on for a coin in flight, because a resting coin has it disabled.
        this.setNoGravity(false);
        super.tick();
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        if (!this.level().isClientSide && this.isAlive()) {
            Entity target = result.getEntity();
            if (target instanceof Player player) {
                this.awardHitPlayerAdvancement(player);
            }

            this.dropAsItem(result.getLocation());
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        if (!this.level().isClientSide && this.isAlive()) {
            // Only a landing on the top face starts a rest. Hits on side faces and ceilings drop
            // the coin immediately.
            if (result.getDirection() == Direction.UP) {
                this.startGroundDisplay(result.getLocation());
            } else {
                this.dropAsItem(result.getLocation());
            }
        }
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (this.level().isClientSide) {
            // The client reports success right away, while the server does the catching and
            // removal.
            return InteractionResult.SUCCESS;
        }

        if (!this.isAlive()) {
            return InteractionResult.PASS;
        }

        ItemStack caughtCoin = this.getItem().copy();
        if (caughtCoin.isEmpty()) {
            this.discard();
            return InteractionResult.PASS;
        }

        caughtCoin.setCount(1);
        // A separate copy is kept for the payload because `addItem` may empty the stack it
        // receives.
        ItemStack revealCoin = caughtCoin.copy();
        if (!player.addItem(caughtCoin)) {
            // If the inventory cannot take the coin, it is dropped at the player instead.
            player.drop(caughtCoin, false);
        }

        // Picking up a resting coin gives only the item, with no advancement and no reveal.
        if (this.isGroundDisplayActive()) {
            player.swing(hand);
            this.discard();
            return InteractionResult.CONSUME;
        }

        this.awardAdvancement(player, AIR_CATCH_ADVANCEMENT_ID, "catch_coin");
        player.swing(hand);
        if (player.level() instanceof ServerLevel serverLevel && serverLevel.getServer() != null) {
            PlayCoinRevealPayload payload = new PlayCoinRevealPayload(
                    player.getId(),
                    revealCoin,
                    this.isMintedSide(),
                    hand == InteractionHand.MAIN_HAND
            );

            // Every player in the level, including the catcher, receives the catcher's id, the
            // coin, its side, and whether it was caught with the main hand.
            for (ServerPlayer viewer : serverLevel.players()) {
                PacketDistributor.sendToPlayer(viewer, payload);
            }
        }

        this.discard();
        return InteractionResult.CONSUME;
    }

    public float getSpinRate() {
        return this.entityData.get(SPIN_RATE);
    }

    public void setSpinRate(float spinRate) {
        this.entityData.set(SPIN_RATE, spinRate);
    }

    public boolean isMintedSide() {
        return this.entityData.get(MINTED_SIDE);
    }

    public boolean isGroundDisplayActive() {
        return this.entityData.get(GROUND_DISPLAY_ACTIVE);
    }

    public int getGroundDisplayRemainingTicks() {
        return this.entityData.get(GROUND_DISPLAY_REMAINING_TICKS);
    }

    private void setMintedSide(boolean mintedSide) {
        this.entityData.set(MINTED_SIDE, mintedSide);
    }

    private void setGroundDisplayActive(boolean active) {
        this.entityData.set(GROUND_DISPLAY_ACTIVE, active);
    }

    private void setGroundDisplayRemainingTicks(int remainingTicks) {
        this.entityData.set(GROUND_DISPLAY_REMAINING_TICKS, remainingTicks);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putFloat("SpinRate", this.getSpinRate());
        tag.putBoolean("MintedSide", this.isMintedSide());
        tag.putBoolean("GroundDisplayActive", this.isGroundDisplayActive());
        tag.putInt("GroundDisplayRemainingTicks", this.getGroundDisplayRemainingTicks());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.setSpinRate(tag.getFloat("SpinRate"));
        this.setMintedSide(tag.getBoolean("MintedSide"));
        this.setGroundDisplayActive(tag.getBoolean("GroundDisplayActive"));
        this.setGroundDisplayRemainingTicks(tag.getInt("GroundDisplayRemainingTicks"));
    }

    private void startGroundDisplay(Vec3 hitLocation) {
        this.setGroundDisplayActive(true);
        this.setGroundDisplayRemainingTicks(GROUND_DISPLAY_TICKS);
        this.setNoGravity(true);
        this.setDeltaMovement(Vec3.ZERO);
        this.hasImpulse = false;
        this.setPos(hitLocation.x, hitLocation.y + GROUND_SURFACE_OFFSET, hitLocation.z);
        // Setting the previous position to the new one stops clients from interpolating a slide
        // from the old spot to the resting point.
        this.xo = this.getX();
        this.yo = this.getY();
        this.zo = this.getZ();
    }

    private void dropAsItem(Vec3 position) {
        ItemStack droppedCoin = this.getItem().copy();
        if (droppedCoin.isEmpty()) {
            this.discard();
            return;
        }

        droppedCoin.setCount(1);
        ItemEntity itemEntity = new ItemEntity(this.level(), position.x, position.y, position.z, droppedCoin);
        // During a rest the velocity is zero, so a coin that drops after its countdown falls
        // straight down. A coin that drops on impact keeps 15% of its speed.
        itemEntity.setDeltaMovement(this.getDeltaMovement().scale(0.15D));
        itemEntity.setDefaultPickUpDelay();
        this.level().addFreshEntity(itemEntity);
        this.discard();
    }

    private void awardHitPlayerAdvancement(Player targetPlayer) {
        // The advancement goes only to a thrower who is a server player, and never for hitting
        // oneself.
        if (!(this.getOwner() instanceof ServerPlayer thrower) || targetPlayer == thrower) {
            return;
        }

        this.awardAdvancement(thrower, HIT_PLAYER_ADVANCEMENT_ID, "hit_player");
    }

    private void awardAdvancement(Player player, ResourceLocation advancementId, String criterion) {
        ModAdvancements.award(player, advancementId, criterion);
    }
}
