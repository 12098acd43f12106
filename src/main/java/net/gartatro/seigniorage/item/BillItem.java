/*
 * Bill item that takes its name and tooltip from its money data. A minted bill, one with monetary
 * value, can be held in use and, after charging, thrown one copy at a time as a TossedBillEntity.
 * use starts a use lasting 72000 ticks, and on the server it flags in the player's persistent data
 * whether the stack was full. tryThrowWhileUsing needs at least FULL_CHARGE_TICKS of charge. It
 * spawns the entity and, outside creative, shrinks the stack, awarding "make it rain" when a
 * flagged stack runs out. The flag is cleared on release, when the stack empties, when a new use
 * starts, and when a selected bill without value ticks.
 */
package net.gartatro.seigniorage.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.gartatro.seigniorage.advancement.ModAdvancements;
import net.gartatro.seigniorage.advancement.MoneyAdvancementTracker;
import net.gartatro.seigniorage.client.ClientMoneyState;
import net.gartatro.seigniorage.entity.TossedBillEntity;
import net.gartatro.seigniorage.money.MoneyItemData;
import net.gartatro.seigniorage.registry.ModDataComponents;

public class BillItem extends Item {
    private static final ResourceLocation MAKE_IT_RAIN_ADVANCEMENT_ID =
            ResourceLocation.fromNamespaceAndPath("seigniorage", "currency/make_it_rain");
    /**
     * A minted bill's use lasts this long, so charge can build for the whole time it is held.
     */
    private static final int MAX_USE_DURATION = 72_000;
    /**
     * Charge needed before a throw; 20 ticks is one second at the normal tick rate.
     */
    public static final int FULL_CHARGE_TICKS = 20;
    private static final float THROW_SPEED = 0.48F;
    private static final float SIDE_SPREAD = 0.18F;
    private static final float UPWARD_LIFT = 0.14F;
    /**
     * Persistent-data flag that is present only while a use session began on a full stack.
     */
    private static final String MAKE_IT_RAIN_SESSION_TAG = "seigniorage.make_it_rain_session";

    public BillItem(Properties properties) {
        super(properties);
    }

    public static boolean isMintedBill(ItemStack stack) {
        MoneyItemData data = stack.get(ModDataComponents.MONEY_DATA.get());
        return !stack.isEmpty() && stack.getItem() instanceof BillItem && data != null && data.hasMonetaryValue();
    }

    /**
     * Elapsed use ticks: e.g. a duration of 72000 with 71985 remaining gives 15.
     */
    public static int chargeTicks(ItemStack stack, LivingEntity livingEntity) {
        return stack.getUseDuration(livingEntity) - livingEntity.getUseItemRemainingTicks();
    }

    /**
     * 15 charged ticks give 15/20 = 0.75, and the result is clamped to the range 0 to 1.
     */
    public static float chargeProgress(ItemStack stack, LivingEntity livingEntity) {
        return Mth.clamp(chargeTicks(stack, livingEntity) / (float) FULL_CHARGE_TICKS, 0.0F, 1.0F);
    }

    public static boolean isFullyCharged(ItemStack stack, LivingEntity livingEntity) {
        return isMintedBill(stack) && chargeTicks(stack, livingEntity) >= FULL_CHARGE_TICKS;
    }

    public static boolean canMakeItRain(Player player) {
        return player.isUsingItem() && isFullyCharged(player.getUseItem(), player);
    }

    public static boolean tryThrowWhileUsing(ServerPlayer player) {
        if (!canMakeItRain(player)) {
            return false;
        }

        ItemStack stack = player.getUseItem();
        if (stack.isEmpty()) {
            return false;
        }

        ItemStack thrownBill = stack.copy();
        thrownBill.setCount(1);

        Vec3 look = player.getLookAngle().normalize();
        // Horizontal vector perpendicular to the look direction: a look of (0,0,1) gives (-1,0,0).
        Vec3 right = new Vec3(-look.z, 0.0D, look.x);
        // Looking straight up or down leaves almost no horizontal part, so the x axis is used
        // instead of normalizing a near-zero vector.
        right = right.lengthSqr() < 1.0E-4D ? new Vec3(1.0D, 0.0D, 0.0D) : right.normalize();

        Level level = player.level();
        float lateral = Mth.nextFloat(level.random, -SIDE_SPREAD, SIDE_SPREAD);
        float upward = Mth.nextFloat(level.random, 0.0F, UPWARD_LIFT);
        // For a look of (0,0,1), a lateral of 0.1 and an upward of 0.05, velocity is (-0.1, 0.05,
        // 0.48).
        Vec3 velocity = look.scale(THROW_SPEED)
                .add(right.scale(lateral))
                .add(0.0D, upward, 0.0D);

        TossedBillEntity billEntity = new TossedBillEntity(level, player, thrownBill);
        // The bill spawns 0.18 below eye level, at the player's x and z.
        billEntity.setPos(player.getX(), player.getEyeY() - 0.18D, player.getZ());
        billEntity.setDeltaMovement(velocity);
        level.addFreshEntity(billEntity);

        // Creative players throw without using up bills.
        if (!player.getAbilities().instabuild) {
            // The flag is read before shrinking so the award can check it against the emptied
            // stack.
            boolean fullStackSession = player.getPersistentData().getBoolean(MAKE_IT_RAIN_SESSION_TAG);
            stack.shrink(1);
            if (fullStackSession && stack.isEmpty()) {
                ModAdvancements.award(player, MAKE_IT_RAIN_ADVANCEMENT_ID, "empty_full_stack");
            }
            if (stack.isEmpty()) {
                // Ending the use when the stack empties stops any further throws from this
                // session.
                clearMakeItRainSession(player);
                player.stopUsingItem();
            }
        }
        // A null player sends the sound to everyone nearby, including the thrower.
        level.playSound(
                null,
                player.getX(),
                player.getY(),
                player.getZ(),
                SoundEvents.BOOK_PAGE_TURN,
                SoundSource.PLAYERS,
                0.3F,
                1.2F + level.random.nextFloat() * 0.2F
        );
        return true;
    }

    /**
     * Without data the name is "Bill", and a bill without value reads "<denomination> Bill". A
     * minted bill shows its denomination name alone.
     */
    @Override
    public Component getName(ItemStack stack) {
        MoneyItemData data = stack.get(ModDataComponents.MONEY_DATA.get());
        if (data == null) {
            return Component.literal("Bill");
        }

        if (!data.hasMonetaryValue()) {
            return Component.literal(data.denominationName() + " Bill");
        }

        return Component.literal(data.denominationName());
    }

    @Override
    public boolean canGrindstoneRepair(ItemStack stack) {
        MoneyItemData data = stack.get(ModDataComponents.MONEY_DATA.get());
        return data != null && data.hasMonetaryValue();
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        MoneyItemData data = stack.get(ModDataComponents.MONEY_DATA.get());
        if (data == null) {
            tooltipComponents.add(Component.literal("Unused bill base").withStyle(ChatFormatting.DARK_GRAY));
            return;
        }

        // The currency code is shown only next to a real value.
        String suffix = data.hasMonetaryValue() ? " " + data.currencyCode() : "";
        tooltipComponents.add(Component.literal("Value: " + data.displayValueOrNone() + suffix).withStyle(ChatFormatting.DARK_GRAY));
        // The discontinued marker uses the client-side money state.
        if (data.hasMonetaryValue() && ClientMoneyState.isDiscontinued(data)) {
            tooltipComponents.add(Component.literal("Discontinued").withStyle(ChatFormatting.RED));
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
        ItemStack stack = player.getItemInHand(usedHand);
        if (!isMintedBill(stack)) {
            return InteractionResultHolder.pass(stack);
        }

        // The full-stack session is tracked only on the server, where throws and awards happen.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            startMakeItRainSession(serverPlayer, stack);
        }

        // Both sides start using the item so that charge ticks agree on client and server.
        player.startUsingItem(usedHand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return isMintedBill(stack) ? UseAnim.NONE : super.getUseAnimation(stack);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity livingEntity) {
        return isMintedBill(stack) ? MAX_USE_DURATION : super.getUseDuration(stack, livingEntity);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        super.inventoryTick(stack, level, entity, slotId, isSelected);
        if (!level.isClientSide && entity instanceof ServerPlayer player) {
            if (isMintedBill(stack)) {
                MoneyAdvancementTracker.checkHeldMoney(player);
            } else if (isSelected) {
                clearMakeItRainSession(player);
            }
        }
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity livingEntity, int timeLeft) {
        if (!level.isClientSide && livingEntity instanceof ServerPlayer serverPlayer) {
            clearMakeItRainSession(serverPlayer);
        }

        if (isMintedBill(stack)) {
            return;
        }

        super.releaseUsing(stack, level, livingEntity, timeLeft);
    }

    /**
     * Any old flag is cleared first. The new flag is set only when the count equals the stack's
     * maximum size.
     */
    private static void startMakeItRainSession(ServerPlayer player, ItemStack stack) {
        clearMakeItRainSession(player);
        if (stack.getCount() == stack.getMaxStackSize()) {
            player.getPersistentData().putBoolean(MAKE_IT_RAIN_SESSION_TAG, true);
        }
    }

    private static void clearMakeItRainSession(ServerPlayer player) {
        player.getPersistentData().remove(MAKE_IT_RAIN_SESSION_TAG);
    }
}
