// Stand-in for Minecraft's Entity (not the game's code): a thing in a level with an id, UUID, position,
// motion, synced data, persistent data and a save form; ticked by the server level.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private static final double COLLISION_EPSILON = 1.0E-7D;

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private AABB bb;
    public double xo;
    public double yo;
    public double zo;
    public float yRotO;
    public float xRotO;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    public int tickCount;
    public boolean hasImpulse;
    private boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    @Nullable
    private CompoundTag persistentData;
    @Nullable
    private RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    /**
     * The custom name, its visibility and the silent, no-gravity and invisible flags are plain
     * fields here; the game keeps them in the synced entity data, so changes reach clients.
     */
    @Nullable
    private Component customName;
    private boolean customNameVisible;
    private boolean noGravity;
    private boolean invisible;
    private boolean invulnerable;
    private boolean silent;
    private int remainingFireTicks;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0.0D, 0.0D, 0.0D);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    // ---- identity ----

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    @Nullable
    public MinecraftServer getServer() {
        return level instanceof ServerLevel serverLevel ? serverLevel.getServer() : null;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return DamageSources.INSTANCE;
    }

    // ---- position, rotation, motion ----

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    /**
     * Always 0.85 of the type's height here; the game takes the eye height from the entity's
     * current dimensions, which a type or pose can set otherwise.
     */
    public float getEyeHeight() {
        return type.getHeight() * 0.85F;
    }

    public double getEyeY() {
        return position.y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.bb = makeBoundingBox();
    }

    public void setPos(Vec3 position) {
        setPos(position.x, position.y, position.z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void moveTo(double x, double y, double z) {
        moveTo(x, y, z, yRot, xRot);
    }

    public void setOldPosAndRot() {
        this.xo = getX();
        this.yo = getY();
        this.zo = getZ();
        this.yRotO = yRot;
        this.xRotO = xRot;
    }

    public float getYRot() {
        return yRot;
    }

    /**
     * Stores any value, as setXRot does; the game's rotation setters discard a non-finite value.
     */
    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0F);
    }

    /**
     * partialTick is ignored here; the game blends the old and current rotations by it before
     * building the vector.
     */
    public Vec3 getViewVector(float partialTick) {
        return calculateViewVector(xRot, yRot);
    }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * Mth.DEG_TO_RAD;
        float yaw = -yRot * Mth.DEG_TO_RAD;
        double cosYaw = Math.cos(yaw);
        double sinYaw = Math.sin(yaw);
        double cosPitch = Math.cos(pitch);
        double sinPitch = Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void addDeltaMovement(Vec3 added) {
        setDeltaMovement(deltaMovement.add(added));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    protected double getDefaultGravity() {
        return 0.0D;
    }

    public final double getGravity() {
        return isNoGravity() ? 0.0D : getDefaultGravity();
    }

    protected void applyGravity() {
        double gravity = getGravity();
        if (gravity != 0.0D) {
            setDeltaMovement(deltaMovement.add(0.0D, -gravity, 0.0D));
        }
    }

    public double distanceToSqr(double x, double y, double z) {
        return position.distanceToSqr(x, y, z);
    }

    public double distanceToSqr(Vec3 point) {
        return position.distanceToSqr(point);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    // ---- bounding box and block collision ----

    public AABB getBoundingBox() {
        return bb;
    }

    public void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    protected AABB makeBoundingBox() {
        double half = getBbWidth() / 2.0D;
        return new AABB(getX() - half, getY(), getZ() - half, getX() + half, getY() + getBbHeight(), getZ() + half);
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    /** True where a block stops movement (any block that blocks motion, as full cubes in this stand-in). */
    protected boolean isSolidAt(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return !state.isAir() && state.blocksMotion();
    }

    /** Moves by the given amount, stopping at solid blocks axis by axis (Y first), and sets the collision flags. */
    public void move(MoverType moverType, Vec3 movement) {
        AABB box = getBoundingBox();
        double dy = collideAxis(box, 1, movement.y);
        box = box.move(0.0D, dy, 0.0D);
        double dx = collideAxis(box, 0, movement.x);
        box = box.move(dx, 0.0D, 0.0D);
        double dz = collideAxis(box, 2, movement.z);
        setPos(getX() + dx, getY() + dy, getZ() + dz);
        this.horizontalCollision = dx != movement.x || dz != movement.z;
        this.verticalCollision = dy != movement.y;
        this.onGround = verticalCollision && movement.y < 0.0D;
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(dx != movement.x ? 0.0D : motion.x, dy != movement.y ? 0.0D : motion.y, dz != movement.z ? 0.0D : motion.z);
    }

    private double collideAxis(AABB box, int axis, double delta) {
        if (delta == 0.0D) {
            return 0.0D;
        }
        AABB swept = switch (axis) {
            case 0 -> new AABB(Math.min(box.minX, box.minX + delta), box.minY, box.minZ, Math.max(box.maxX, box.maxX + delta), box.maxY, box.maxZ);
            case 1 -> new AABB(box.minX, Math.min(box.minY, box.minY + delta), box.minZ, box.maxX, Math.max(box.maxY, box.maxY + delta), box.maxZ);
            default -> new AABB(box.minX, box.minY, Math.min(box.minZ, box.minZ + delta), box.maxX, box.maxY, Math.max(box.maxZ, box.maxZ + delta));
        };
        int minX = Mth.floor(swept.minX + COLLISION_EPSILON);
        int maxX = Mth.floor(swept.maxX - COLLISION_EPSILON);
        int minY = Mth.floor(swept.minY + COLLISION_EPSILON);
        int maxY = Mth.floor(swept.maxY - COLLISION_EPSILON);
        int minZ = Mth.floor(swept.minZ + COLLISION_EPSILON);
        int maxZ = Mth.floor(swept.maxZ - COLLISION_EPSILON);
        double allowed = delta;
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    if (!isSolidAt(new BlockPos(x, y, z))) {
                        continue;
                    }
                    double low = axis == 0 ? x : axis == 1 ? y : z;
                    double boxMin = axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ;
                    double boxMax = axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
                    if (allowed > 0.0D && boxMax <= low + COLLISION_EPSILON) {
                        allowed = Math.min(allowed, low - boxMax);
                    } else if (allowed < 0.0D && boxMin >= low + 1.0D - COLLISION_EPSILON) {
                        allowed = Math.max(allowed, low + 1.0D - boxMin);
                    }
                }
            }
        }
        return allowed;
    }

    // ---- ticking ----

    public void tick() {
        baseTick();
    }

    /** Fire, lava and the void. The level's tick loop counts tickCount and keeps the old position. */
    public void baseTick() {
        // Returns at once on the client; the game's base tick runs on both sides.
        if (level.isClientSide) {
            return;
        }
        if (isInLava()) {
            if (!fireImmune()) {
                setRemainingFireTicks(Math.max(remainingFireTicks, 300));
            }
            // Hurts even fire-immune entities; the game's lava handling makes no hurt call for
            // them.
            hurt(damageSources().lava(), 4.0F);
        } else if (level.getBlockState(blockPosition()).is(Blocks.FIRE)) {
            // A fire block sets what stands in it alight and burns it each tick.
            if (!fireImmune()) {
                // The game does this in the fire block's handling of entities inside it, not in
                // the entity's base tick.
                setRemainingFireTicks(Math.max(remainingFireTicks, 160));
            }
            hurt(damageSources().inFire(), 1.0F);
        } else if (remainingFireTicks > 0) {
            if (fireImmune()) {
                // The game lowers a fire-immune entity's fire ticks by four per tick rather than
                // clearing them at once.
                remainingFireTicks = 0;
            } else {
                if (remainingFireTicks % 20 == 0) {
                    hurt(damageSources().onFire(), 1.0F);
                }
                remainingFireTicks--;
            }
        }
        if (getY() < level.getMinBuildHeight() - 64) {
            onBelowWorld();
        }
    }

    protected void onBelowWorld() {
        discard();
    }

    public boolean fireImmune() {
        return false;
    }

    public boolean isInLava() {
        return level.getBlockState(blockPosition()).getFluidState().is(FluidTags.LAVA);
    }

    public boolean isOnFire() {
        return !fireImmune() && remainingFireTicks > 0;
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    // ---- removal ----

    public void remove(RemovalReason reason) {
        // Only records the first reason; the game also dismounts the entity and its passengers and
        // tells the level to drop it.
        if (this.removalReason == null) {
            this.removalReason = reason;
        }
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    @Nullable
    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    // ---- interaction ----

    public boolean isPickable() {
        return false;
    }

    public boolean isAttackable() {
        return true;
    }

    public float getPickRadius() {
        return 0.0F;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean canBeHitByProjectile() {
        return isAlive() && isPickable();
    }

    public boolean isInvulnerableTo(DamageSource source) {
        // The game also makes fire-immune entities immune to fire sources and immune types immune
        // to fall damage, and lets sources that bypass invulnerability through.
        return isRemoved() || invulnerable && !source.isCreativePlayer();
    }

    /** The base entity takes no damage. */
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public void sendSystemMessage(Component message) {
    }

    // ---- flags and names ----

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public Component getName() {
        return customName != null ? customName : getTypeName();
    }

    protected Component getTypeName() {
        return type.getDescription();
    }

    public Component getDisplayName() {
        return getName();
    }

    @Nullable
    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(@Nullable Component customName) {
        this.customName = customName;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    /** NeoForge's per-entity data, saved with the entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    // ---- saving ----

    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", doubles(getX(), getY(), getZ()));
        tag.put("Motion", doubles(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(yRot));
        rotation.add(FloatTag.valueOf(xRot));
        tag.put("Rotation", rotation);
        tag.putInt("Fire", remainingFireTicks);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putUUID("UUID", uuid);
        if (customName != null) {
            // Saves only the plain text; the game saves the name as serialized component JSON,
            // keeping its style.
            tag.putString("CustomName", customName.getString());
        }
        if (customNameVisible) {
            tag.putBoolean("CustomNameVisible", true);
        }
        if (silent) {
            tag.putBoolean("Silent", true);
        }
        if (noGravity) {
            tag.putBoolean("NoGravity", true);
        }
        if (invisible) {
            tag.putBoolean("Invisible", true);
        }
        if (!tags.isEmpty()) {
            ListTag tagList = new ListTag();
            for (String name : tags) {
                tagList.add(StringTag.valueOf(name));
            }
            tag.put("Tags", tagList);
        }
        if (persistentData != null) {
            tag.put("NeoForgeData", persistentData.copy());
        }
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        // Takes the saved numbers as they are, and a short list keeps the current position; the
        // game clamps coordinates to its world limit and rejects non-finite values.
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        if (pos.size() == 3) {
            setPos(number(pos, 0), number(pos, 1), number(pos, 2));
        }
        ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        if (motion.size() == 3) {
            // The game zeroes any saved motion component larger than 10 in size.
            setDeltaMovement(number(motion, 0), number(motion, 1), number(motion, 2));
        }
        ListTag rotation = tag.getList("Rotation", Tag.TAG_FLOAT);
        if (rotation.size() == 2) {
            setYRot((float) number(rotation, 0));
            setXRot((float) number(rotation, 1));
        }
        setOldPosAndRot();
        remainingFireTicks = tag.getInt("Fire");
        onGround = tag.getBoolean("OnGround");
        invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) {
            uuid = tag.getUUID("UUID");
        }
        if (tag.contains("CustomName")) {
            String name = tag.getString("CustomName");
            // Only the text is saved; an unchanged text keeps the current (styled) name.
            if (customName == null || !customName.getString().equals(name)) {
                customName = Component.literal(name);
            }
        } else {
            customName = null;
        }
        customNameVisible = tag.getBoolean("CustomNameVisible");
        silent = tag.getBoolean("Silent");
        noGravity = tag.getBoolean("NoGravity");
        invisible = tag.getBoolean("Invisible");
        tags.clear();
        for (Tag name : tag.getList("Tags", Tag.TAG_STRING)) {
            tags.add(name.getAsString());
        }
        persistentData = tag.contains("NeoForgeData") ? tag.getCompound("NeoForgeData").copy() : null;
        readAdditionalSaveData(tag);
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double value : values) {
            list.add(DoubleTag.valueOf(value));
        }
        return list;
    }

    private static double number(ListTag list, int index) {
        return list.get(index) instanceof NumericTag numeric ? numeric.getAsDouble() : 0.0D;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getName().getString() + ", id " + id + ", " + position + "]";
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() {
            return destroy;
        }

        public boolean shouldSave() {
            return save;
        }
    }
}
