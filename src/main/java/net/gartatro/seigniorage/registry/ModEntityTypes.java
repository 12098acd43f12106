/*
 * Registers the two thrown-money entity types, a tossed coin and a tossed bill, through one
 * deferred register for the "seigniorage" namespace. Each entry is built lazily by its lambda, so
 * a supplier yields its type only after the register has been attached to the mod's event bus and
 * registration has run. Both types are MISC entities with a 0.25 by 0.25 hitbox.
 */
package net.gartatro.seigniorage.registry;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.gartatro.seigniorage.entity.TossedBillEntity;
import net.gartatro.seigniorage.entity.TossedCoinEntity;

public final class ModEntityTypes {
    /**
     * Each name registered below becomes the path of a seigniorage:<name> entity id.
     */
    public static final DeferredRegister<EntityType<?>> REGISTRAR =
        DeferredRegister.create(Registries.ENTITY_TYPE, "seigniorage");

    /**
     * The explicit type argument is needed because each entity class has two constructors, so
     * the constructor reference alone cannot fix the entity type.
     */
    public static final Supplier<EntityType<TossedCoinEntity>> TOSSED_COIN =
        REGISTRAR.register(
            "tossed_coin",
            () -> EntityType.Builder.<TossedCoinEntity>of(TossedCoinEntity::new, MobCategory.MISC)
                .sized(0.25F, 0.25F)
                .build("tossed_coin")
        );

    /**
     * Built like the coin, with the same size and category; only the entity class and the name
     * differ.
     */
    public static final Supplier<EntityType<TossedBillEntity>> TOSSED_BILL =
        REGISTRAR.register(
            "tossed_bill",
            () -> EntityType.Builder.<TossedBillEntity>of(TossedBillEntity::new, MobCategory.MISC)
                .sized(0.25F, 0.25F)
                .build("tossed_bill")
        );

    private ModEntityTypes() {
    }
}
