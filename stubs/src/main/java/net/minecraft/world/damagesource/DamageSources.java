// Stand-in for Minecraft's DamageSources (not the game's code): makes the damage sources the stand-in uses.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /**
     * One shared instance here; in the game each level builds its own from its registries, and
     * entities fetch it from their level.
     */
    public static final DamageSources INSTANCE = new DamageSources();

    private final DamageSource generic = new DamageSource("generic", false, null, null);
    private final DamageSource lava = new DamageSource("lava", true, null, null);
    private final DamageSource inFire = new DamageSource("inFire", true, null, null);
    private final DamageSource onFire = new DamageSource("onFire", true, null, null);

    public DamageSource generic() {
        return generic;
    }

    public DamageSource lava() {
        return lava;
    }

    public DamageSource inFire() {
        return inFire;
    }

    public DamageSource onFire() {
        return onFire;
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource("player", false, player, player);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource("mob", false, mob, mob);
    }

    public DamageSource thrown(Entity projectile, @Nullable Entity owner) {
        return new DamageSource("thrown", false, projectile, owner);
    }
}
