// Stand-in for Minecraft's ArmorStand (not the game's code): a standing entity with equipment slots; a marker
// stand has no size and cannot be hit (used for floating names).
package net.minecraft.world.entity.decoration;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class ArmorStand extends LivingEntity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private boolean marker;
    private boolean small;

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
    }

    public ArmorStand(Level level, double x, double y, double z) {
        this(EntityType.ARMOR_STAND, level);
        setPos(x, y, z);
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    @Override
    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    public boolean isMarker() {
        return marker;
    }

    public boolean isSmall() {
        return small;
    }

    @Override
    protected AABB makeBoundingBox() {
        if (marker) {
            return new AABB(getX(), getY(), getZ(), getX(), getY(), getZ());
        }
        return super.makeBoundingBox();
    }

    @Override
    public boolean isPickable() {
        return super.isPickable() && !marker;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.08D;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isRemoved() || marker || isInvulnerableTo(source)) {
            return false;
        }
        // Any damage that gets through kills the stand at once here, while in Minecraft a player's
        // first punch only marks it and a second one soon after breaks it.
        kill();
        return true;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Small", small);
        if (marker) {
            tag.putBoolean("Marker", true);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        small = tag.getBoolean("Small");
        marker = tag.getBoolean("Marker");
        setBoundingBox(makeBoundingBox());
    }
}
