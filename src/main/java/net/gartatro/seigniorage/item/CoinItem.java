/*
 * Coin stacks act on their money data component: a stack whose data has a monetary value counts as
 * a minted coin that can be charged by holding use and then thrown as a spinning entity, while
 * stacks with no value or no data fall back to plain item behavior. use starts the hold,
 * getUseDuration gives it a long fixed length so releaseUsing can recover the ticks held from
 * timeLeft, and chargeProgress turns those ticks into throw speed and spin. Name, tooltip and
 * grindstone repair read the same data, and on the server a held minted coin triggers a money
 * advancement check each inventory tick.
 */
package net.gartatro.seigniorage.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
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
import net.gartatro.seigniorage.advancement.MoneyAdvancementTracker;
import net.gartatro.seigniorage.client.ClientMoneyState;
import net.gartatro.seigniorage.entity.TossedCoinEntity;
import net.gartatro.seigniorage.money.MoneyItemData;
import net.gartatro.seigniorage.registry.ModDataComponents;

public class CoinItem extends Item {
    /**
     * Twenty is the tick count at which chargeProgress reaches 1, since (20 - 10) / 10 = 1.
     */
    public static final int MAX_CHARGE_TICKS = 20;
    /**
     * A hold of this many ticks or fewer throws nothing; the value is also both the offset and the
     * divisor in chargeProgress.
     */
    public static final int THROW_ACTIVATION_TICKS = 10;
    /**
     * releaseUsing subtracts timeLeft from this to get the ticks held, so it must stay well above
     * any useful charge time.
     */
    private static final int MAX_USE_DURATION = 72000;
    /**
     * The speed and spin pairs are interpolated by charge, so the weakest throw uses the minimums
     * and a full charge uses the maximums.
     */
    private static final float MIN_THROW_SPEED = 0.25f;
    private static final float MAX_THROW_SPEED = 1.45f;
    private static final float MIN_SPIN_RATE = 18.0f;
    private static final float MAX_SPIN_RATE = 64.0f;

    public CoinItem(Properties properties) {
        super(properties);
    }

    /**
     * True only for a non-empty CoinItem stack whose data exists and has a monetary value; every
     * interactive override is gated on this.
     */
    public static boolean isMintedCoin(ItemStack stack) {
        MoneyItemData data = stack.get(ModDataComponents.MONEY_DATA.get());
        return !stack.isEmpty() && stack.getItem() instanceof CoinItem && data != null && data.hasMonetaryValue();
    }

    /**
     * Maps ticks held onto 0 to 1: 15 ticks gives (15 - 10) / 10 = 0.5, anything up to 10 clamps
     * to 0, and anything from 20 up clamps to 1.
     */
    public static float chargeProgress(float chargeTicks) {
        return Mth.clamp((chargeTicks - THROW_ACTIVATION_TICKS) / THROW_ACTIVATION_TICKS, 0.0f, 1.0f);
    }

    @Override
    public Component getName(ItemStack stack) {
        // Three cases: no data gives "Coin", data without value gives the denomination plus "
        // Coin", and a valued coin shows the denomination name alone.
        MoneyItemData data = stack.get(ModDataComponents.MONEY_DATA.get());
        if (data == null) {
            return Component.literal("Coin");
        }
        if (!data.hasMonetaryValue()) {
            return Component.literal(data.denominationName() + " Coin");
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
        // The currency code suffix and the discontinued line appear only for valued coins; the
        // discontinued check reads client-side state.
        MoneyItemData data = stack.get(ModDataComponents.MONEY_DATA.get());
        if (data == null) {
            tooltipComponents.add(Component.literal("Unused coin base").withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        String suffix = data.hasMonetaryValue() ? " " + data.currencyCode() : "";
        tooltipComponents.add(Component.literal("Value: " + data.displayValueOrNone() + suffix).withStyle(ChatFormatting.DARK_GRAY));
        if (data.hasMonetaryValue() && ClientMoneyState.isDiscontinued(data)) {
            tooltipComponents.add(Component.literal("Discontinued").withStyle(ChatFormatting.RED));
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
        ItemStack stack = player.getItemInHand(usedHand);
        // Non-minted stacks pass so the hand falls through to other handling; minted ones start
        // the hold that releaseUsing later ends.
        if (!isMintedCoin(stack)) {
            return InteractionResultHolder.pass(stack);
        }
        player.startUsingItem(usedHand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return isMintedCoin(stack) ? UseAnim.NONE : super.getUseAnimation(stack);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity livingEntity) {
        return isMintedCoin(stack) ? MAX_USE_DURATION : super.getUseDuration(stack, livingEntity);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        super.inventoryTick(stack, level, entity, slotId, isSelected);
        if (!level.isClientSide && isMintedCoin(stack) && entity instanceof ServerPlayer player) {
            MoneyAdvancementTracker.checkHeldMoney(player);
        }
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity livingEntity, int timeLeft) {
        if (!isMintedCoin(stack) || !(livingEntity instanceof Player player)) {
            super.releaseUsing(stack, level, livingEntity, timeLeft);
            return;
        }
        // On the client the release does nothing, so spawning the entity and shrinking the stack
        // happen only on the server.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // For example, timeLeft 71985 gives 72000 - 71985 = 15 ticks held.
        int chargeTicks = getUseDuration(stack, livingEntity) - timeLeft;
        // A short tap throws nothing and the coin stays in hand.
        if (chargeTicks <= THROW_ACTIVATION_TICKS) {
            return;
        }

        // At 15 ticks the charge is 0.5, giving speed 0.25 + 0.5 × 1.2 = 0.85 and spin 18 + 0.5 ×
        // 46 = 41.
        float charge = chargeProgress(chargeTicks);
        float throwSpeed = Mth.lerp(charge, MIN_THROW_SPEED, MAX_THROW_SPEED);
        float spinRate = Mth.lerp(charge, MIN_SPIN_RATE, MAX_SPIN_RATE);

        // The copy keeps the coin's data but carries only one coin, while the held stack is
        // reduced separately below.
        ItemStack thrownCoin = stack.copy();
        thrownCoin.setCount(1);

        TossedCoinEntity tossedCoin = new TossedCoinEntity(serverLevel, player, thrownCoin, spinRate);
        // Aims along the player's pitch and yaw with no roll offset, the charged speed, and an
        // inaccuracy of 0.2.
        tossedCoin.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0f, throwSpeed, 0.2f);
        serverLevel.addFreshEntity(tossedCoin);

        // Players with instabuild, as in creative mode, keep the coin they threw.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }

        // With a null player the sound goes to everyone nearby, the thrower included; its pitch
        // rises from 1.1 to 1.35 as charge goes from 0 to 1.
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.SNOWBALL_THROW, SoundSource.PLAYERS, 0.25f,
                1.1f + (charge * 0.25f));
    }
}
