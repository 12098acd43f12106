// Stand-in for Minecraft's ThrowableProjectile (not the game's code): a thrown projectile that flies with drag
// and gravity and reacts to the first thing it hits.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level) {
        this(type, level);
        setPos(x, y, z);
        setOldPosAndRot();
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, shooter.getX(), shooter.getEyeY() - 0.1D, shooter.getZ(), level);
        setOwner(shooter);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.03D;
    }

    @Override
    public void tick() {
        super.tick();
        HitResult hit = findHitOnMove();
        if (hit.getType() != HitResult.Type.MISS) {
            onHit(hit);
        }
        if (isRemoved()) {
            return;
        }
        Vec3 movement = getDeltaMovement();
        double x = getX() + movement.x;
        double y = getY() + movement.y;
        double z = getZ() + movement.z;
        updateRotation();
        // Drag is 0.99 even in water here, while the game uses 0.8 in water.
        setDeltaMovement(movement.scale(0.99D));
        applyGravity();
        setPos(x, y, z);
    }
}
