// Stand-in for Minecraft's Player (not the game's code): a living entity with a game profile, an inventory,
// abilities, the inventory menu and the open container menu.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private Inventory inventory;
    protected final Abilities abilities = new Abilities();
    public InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private boolean shiftKeyDown;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
        this.inventory = new Inventory(this);
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide, this);
        this.containerMenu = inventoryMenu;
        moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, yRot, 0.0F);
    }

    /**
     * Stand-in helper: makes this player use another player's inventory object (the client's player shares
     * its server player's inventory), with an inventory menu over it.
     */
    protected void shareInventory(Inventory shared) {
        this.inventory = shared;
        this.inventoryMenu = new InventoryMenu(shared, !level().isClientSide, this);
        this.containerMenu = inventoryMenu;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /**
     * Creative mode is read from the instabuild ability in this stub, while in the game it comes
     * from the player's game mode.
     */
    public boolean isCreative() {
        return abilities.instabuild;
    }

    public boolean hasInfiniteMaterials() {
        return isCreative();
    }

    public boolean isLocalPlayer() {
        return false;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    public String getScoreboardName() {
        return gameProfile.getName();
    }

    /**
     * Always 1.62 here, while the game takes eye height from the pose, so a crouching player's
     * eyes sit lower.
     */
    @Override
    public float getEyeHeight() {
        return 1.62F;
    }

    // ---- equipment ----

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET -> inventory.armor.get(0);
            case LEGS -> inventory.armor.get(1);
            case CHEST -> inventory.armor.get(2);
            case HEAD -> inventory.armor.get(3);
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.setItem(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET -> inventory.armor.set(0, stack);
            case LEGS -> inventory.armor.set(1, stack);
            case CHEST -> inventory.armor.set(2, stack);
            case HEAD -> inventory.armor.set(3, stack);
        }
    }

    /**
     * Always the right arm here, while the game reads the main arm from the player's client
     * options.
     */
    @Override
    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        return drop(stack, false, includeThrowerName);
    }

    /** Throws the stack from eye height, forward (or around the player); the item can be picked up after 2 s. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean throwRandomly, boolean retainOwnership) {
        if (stack.isEmpty()) {
            return null;
        }
        // retainOwnership is ignored here, while the game records the player as the item's thrower
        // when it is true.
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3D, getZ(), stack);
        item.setPickUpDelay(40);
        if (throwRandomly) {
            float speed = random.nextFloat() * 0.5F;
            float angle = random.nextFloat() * ((float) Math.PI * 2.0F);
            item.setDeltaMovement(-Math.sin(angle) * speed, 0.2D, Math.cos(angle) * speed);
        } else {
            Vec3 look = getLookAngle();
            item.setDeltaMovement(look.x * 0.3D, look.y * 0.3D + 0.1D, look.z * 0.3D);
        }
        if (!level().isClientSide) {
            level().addFreshEntity(item);
        }
        return item;
    }

    /** Picking up an item entity (the game plays an animation here). */
    public void take(Entity entity, int amount) {
    }

    // ---- interaction ----

    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        // Only the target's own interaction is tried here, while the game also lets the held item
        // act on a living target.
        InteractionResult result = target.interact(this, hand);
        if (result.consumesAction()) {
            return result;
        }
        return InteractionResult.PASS;
    }

    public void attack(Entity target) {
        if (target.isAttackable()) {
            // Always 1 point of damage here, while the game uses the attack damage attribute,
            // attack cooldown, critical hits and knockback.
            target.hurt(damageSources().playerAttack(this), 1.0F);
        }
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    /**
     * Fixed here, while in the game this is an attribute that creative mode raises to 5.
     */
    public double blockInteractionRange() {
        return 4.5D;
    }

    public double entityInteractionRange() {
        return 3.0D;
    }

    /** Whether the block's box is within reach of the eyes, plus the given slack. */
    public boolean canInteractWithBlock(BlockPos pos, double slack) {
        double reach = blockInteractionRange() + slack;
        return distanceToSqr(new AABB(pos), getEyePosition()) < reach * reach;
    }

    public boolean canInteractWithEntity(Entity entity, double slack) {
        double reach = entityInteractionRange() + slack;
        return distanceToSqr(entity.getBoundingBox(), getEyePosition()) < reach * reach;
    }

    private static double distanceToSqr(AABB box, Vec3 point) {
        double dx = Math.max(Math.max(box.minX - point.x, point.x - box.maxX), 0.0D);
        double dy = Math.max(Math.max(box.minY - point.y, point.y - box.maxY), 0.0D);
        double dz = Math.max(Math.max(box.minZ - point.z, point.z - box.maxZ), 0.0D);
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- menus ----

    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return OptionalInt.empty();
    }

    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        return OptionalInt.empty();
    }

    public OptionalInt openMenu(MenuProvider provider, BlockPos pos) {
        return openMenu(provider, buffer -> BlockPos.STREAM_CODEC.encode(buffer, pos));
    }

    public void closeContainer() {
        this.containerMenu = inventoryMenu;
    }

    // ---- ticking ----

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            return;
        }
        inventory.tick();
        for (ItemEntity item : level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(1.0D, 0.5D, 1.0D))) {
            if (!item.isRemoved()) {
                item.playerTouch(this);
            }
        }
        if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) {
            closeContainer();
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Every source is blocked here, while in the game damage that bypasses invulnerability,
        // such as falling out of the world, still hurts.
        if (abilities.invulnerable) {
            return false;
        }
        return super.hurt(source, amount);
    }

    /** Players are not removed when they die in this stand-in: they come back with full health. */
    @Override
    public void die(DamageSource source) {
        setHealth(getMaxHealth());
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("Inventory", inventory.save(new ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        CompoundTag abilityTag = new CompoundTag();
        abilityTag.putBoolean("instabuild", abilities.instabuild);
        abilityTag.putBoolean("invulnerable", abilities.invulnerable);
        abilityTag.putBoolean("mayfly", abilities.mayfly);
        abilityTag.putBoolean("flying", abilities.flying);
        abilityTag.putBoolean("mayBuild", abilities.mayBuild);
        tag.put("abilities", abilityTag);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.load(tag.getList("Inventory", Tag.TAG_COMPOUND));
        inventory.selected = tag.getInt("SelectedItemSlot");
        if (tag.contains("abilities")) {
            CompoundTag abilityTag = tag.getCompound("abilities");
            abilities.instabuild = abilityTag.getBoolean("instabuild");
            abilities.invulnerable = abilityTag.getBoolean("invulnerable");
            abilities.mayfly = abilityTag.getBoolean("mayfly");
            abilities.flying = abilityTag.getBoolean("flying");
            abilities.mayBuild = abilityTag.getBoolean("mayBuild");
        }
    }
}
