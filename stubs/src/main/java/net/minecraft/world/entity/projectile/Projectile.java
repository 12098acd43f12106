// Stand-in for Minecraft's Projectile (not the game's code): an entity with an owner that is shot and reports
// what it hits along its path (blocks as full cubes, entities by their boxes).
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private static final float ENTITY_MARGIN = 0.3F;

    @Nullable
    private UUID ownerUUID;
    @Nullable
    private Entity cachedOwner;
    private boolean leftOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(@Nullable Entity owner) {
        this.cachedOwner = owner;
        this.ownerUUID = owner == null ? null : owner.getUUID();
    }

    @Nullable
    public Entity getOwner() {
        if (cachedOwner != null && !cachedOwner.isRemoved()) {
            return cachedOwner;
        }
        if (ownerUUID != null && level() instanceof ServerLevel serverLevel) {
            cachedOwner = serverLevel.getEntity(ownerUUID);
            return cachedOwner;
        }
        return null;
    }

    @Override
    public void tick() {
        if (!leftOwner) {
            leftOwner = checkLeftOwner();
        }
        super.tick();
    }

    private boolean checkLeftOwner() {
        Entity owner = getOwner();
        // Only the owner's box is tested here, while the game looks for any entity near the
        // projectile's path that rides the owner's vehicle.
        return owner == null || !owner.getBoundingBox().inflate(1.0D).intersects(getBoundingBox().inflate(ENTITY_MARGIN));
    }

    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 movement = new Vec3(x, y, z).normalize()
                .add(random.nextGaussian() * 0.0075D * inaccuracy, random.nextGaussian() * 0.0075D * inaccuracy,
                        random.nextGaussian() * 0.0075D * inaccuracy)
                .scale(velocity);
        setDeltaMovement(movement);
        hasImpulse = true;
        setYRot((float) (Math.atan2(movement.x, movement.z) * Mth.RAD_TO_DEG));
        setXRot((float) (Math.atan2(movement.y, movement.horizontalDistance()) * Mth.RAD_TO_DEG));
        yRotO = getYRot();
        xRotO = getXRot();
    }

    public void shootFromRotation(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        double x = -Math.sin(yRot * Mth.DEG_TO_RAD) * Math.cos(xRot * Mth.DEG_TO_RAD);
        double y = -Math.sin((xRot + roll) * Mth.DEG_TO_RAD);
        double z = Math.cos(yRot * Mth.DEG_TO_RAD) * Math.cos(xRot * Mth.DEG_TO_RAD);
        shoot(x, y, z, velocity, inaccuracy);
        Vec3 shooterMovement = shooter.getDeltaMovement();
        setDeltaMovement(getDeltaMovement().add(shooterMovement.x, shooter.onGround() ? 0.0D : shooterMovement.y, shooterMovement.z));
    }

    protected boolean canHitEntity(Entity target) {
        if (target == this || !target.canBeHitByProjectile() || target.isSpectator()) {
            return false;
        }
        Entity owner = getOwner();
        // Before the projectile has left its owner, only the owner itself is spared here, while
        // the game spares every entity on the owner's vehicle.
        return owner == null || leftOwner || target != owner;
    }

    protected void onHit(HitResult result) {
        if (result instanceof EntityHitResult entityHit) {
            onHitEntity(entityHit);
        } else if (result instanceof BlockHitResult blockHit && result.getType() == HitResult.Type.BLOCK) {
            onHitBlock(blockHit);
        }
    }

    protected void onHitEntity(EntityHitResult result) {
    }

    /**
     * Empty here, while the game passes the hit to the struck block's state so blocks such as
     * targets and bells react.
     */
    protected void onHitBlock(BlockHitResult result) {
    }

    protected void updateRotation() {
        Vec3 movement = getDeltaMovement();
        // The rotation jumps straight to the heading here, while the game moves it a fifth of the
        // way from the previous rotation each tick.
        if (movement.lengthSqr() > 1.0E-7D) {
            setXRot((float) (Math.atan2(movement.y, movement.horizontalDistance()) * Mth.RAD_TO_DEG));
            setYRot((float) (Math.atan2(movement.x, movement.z) * Mth.RAD_TO_DEG));
        }
    }

    /** The first block or entity on the way from the current position along the motion, or a miss. */
    protected HitResult findHitOnMove() {
        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());
        HitResult hit = clipBlocks(from, to);
        Vec3 end = hit.getType() == HitResult.Type.MISS ? to : hit.getLocation();
        EntityHitResult entityHit = findEntityOnPath(from, end);
        return entityHit != null ? entityHit : hit;
    }

    private HitResult clipBlocks(Vec3 from, Vec3 to) {
        Vec3 delta = to.subtract(from);
        double length = delta.length();
        if (length < 1.0E-7D) {
            return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
        }
        int x = Mth.floor(from.x);
        int y = Mth.floor(from.y);
        int z = Mth.floor(from.z);
        int stepX = delta.x > 0 ? 1 : delta.x < 0 ? -1 : 0;
        int stepY = delta.y > 0 ? 1 : delta.y < 0 ? -1 : 0;
        int stepZ = delta.z > 0 ? 1 : delta.z < 0 ? -1 : 0;
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0D / delta.x);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0D / delta.y);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0D / delta.z);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : (stepX > 0 ? x + 1 - from.x : from.x - x) * tDeltaX;
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : (stepY > 0 ? y + 1 - from.y : from.y - y) * tDeltaY;
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : (stepZ > 0 ? z + 1 - from.z : from.z - z) * tDeltaZ;
        if (isSolidAt(new BlockPos(x, y, z))) {
            return new BlockHitResult(from, Direction.UP, new BlockPos(x, y, z), true);
        }
        while (true) {
            double t;
            Direction face;
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                t = tMaxX;
                x += stepX;
                tMaxX += tDeltaX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (tMaxY <= tMaxZ) {
                t = tMaxY;
                y += stepY;
                tMaxY += tDeltaY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tMaxZ;
                z += stepZ;
                tMaxZ += tDeltaZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
            if (t > 1.0D) {
                return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
            }
            BlockPos pos = new BlockPos(x, y, z);
            if (isSolidAt(pos)) {
                return new BlockHitResult(from.add(delta.scale(t)), face, pos, false);
            }
        }
    }

    @Nullable
    private EntityHitResult findEntityOnPath(Vec3 from, Vec3 to) {
        AABB area = new AABB(from, to).inflate(1.0D);
        Entity best = null;
        Vec3 bestPoint = null;
        double bestDistance = Double.MAX_VALUE;
        for (Entity candidate : level().getEntities(this, area, this::canHitEntity)) {
            AABB box = candidate.getBoundingBox().inflate(ENTITY_MARGIN);
            Vec3 point = box.contains(from) ? from : clipBox(box, from, to);
            if (point == null) {
                continue;
            }
            double distance = from.distanceToSqr(point);
            if (distance < bestDistance) {
                best = candidate;
                bestPoint = point;
                bestDistance = distance;
            }
        }
        return best == null ? null : new EntityHitResult(best, bestPoint);
    }

    @Nullable
    private static Vec3 clipBox(AABB box, Vec3 from, Vec3 to) {
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        double[] start = {from.x, from.y, from.z};
        double[] dir = {to.x - from.x, to.y - from.y, to.z - from.z};
        double enter = 0.0D;
        double exit = 1.0D;
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(dir[axis]) < 1.0E-12D) {
                if (start[axis] < min[axis] || start[axis] > max[axis]) {
                    return null;
                }
                continue;
            }
            double t1 = (min[axis] - start[axis]) / dir[axis];
            double t2 = (max[axis] - start[axis]) / dir[axis];
            enter = Math.max(enter, Math.min(t1, t2));
            exit = Math.min(exit, Math.max(t1, t2));
            if (enter > exit) {
                return null;
            }
        }
        return from.add((to.x - from.x) * enter, (to.y - from.y) * enter, (to.z - from.z) * enter);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (ownerUUID != null) {
            tag.putUUID("Owner", ownerUUID);
        }
        if (leftOwner) {
            tag.putBoolean("LeftOwner", true);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) {
            ownerUUID = tag.getUUID("Owner");
            cachedOwner = null;
        }
        leftOwner = tag.getBoolean("LeftOwner");
    }
}
