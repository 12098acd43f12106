// Stand-in for Minecraft's DamageSource (not the game's code): the kind of a hurt and who caused it.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class DamageSource {
    private final String msgId;
    @Nullable
    private final Entity directEntity;
    @Nullable
    private final Entity causingEntity;
    private final boolean fire;

    /** Stand-in constructor: the damage type is named by its message id. */
    public DamageSource(String msgId, boolean fire, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.msgId = msgId;
        this.fire = fire;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public String getMsgId() {
        return msgId;
    }

    /** The entity responsible (the attacker, or a projectile's owner). */
    @Nullable
    public Entity getEntity() {
        return causingEntity;
    }

    /** The entity that touched the victim (the attacker, or the projectile). */
    @Nullable
    public Entity getDirectEntity() {
        return directEntity;
    }

    /** Stand-in for the game's fire damage type tag. */
    public boolean isFire() {
        return fire;
    }

    public boolean isCreativePlayer() {
        return causingEntity instanceof Player player && player.getAbilities().instabuild;
    }

    @Override
    public String toString() {
        return "DamageSource (" + msgId + ")";
    }
}
