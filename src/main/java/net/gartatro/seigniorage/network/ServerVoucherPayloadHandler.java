/*
 * Turns a voucher-book request from the client into a new voucher item. It acts only while the
 * sender's open menu is a VoucherBookMenu holding a voucher book. It validates the amount and the
 * three-letter code and cleans the free-text fields. The voucher is stamped with the issuer's
 * name, a display id from the world's economy data, and the in-game day and period. The voucher
 * goes into the inventory or is dropped, and outside creative mode each one costs the book a point
 * of durability.
 */
package net.gartatro.seigniorage.network;

import java.util.OptionalLong;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.gartatro.seigniorage.advancement.MoneyAdvancementTracker;
import net.gartatro.seigniorage.economy.EconomySavedData;
import net.gartatro.seigniorage.economy.MoneyMath;
import net.gartatro.seigniorage.item.ModItems;
import net.gartatro.seigniorage.item.VoucherBookItem;
import net.gartatro.seigniorage.menu.VoucherBookMenu;
import net.gartatro.seigniorage.money.VoucherData;
import net.gartatro.seigniorage.registry.ModDataComponents;

public final class ServerVoucherPayloadHandler {
    private ServerVoucherPayloadHandler() {
    }

    public static void handleCreateVoucher(CreateVoucherPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer serverPlayer)) {
                return;
            }

            // Requests are honoured only while the voucher book menu is open; one that arrives
            // after the menu has closed is ignored silently.
            if (!(serverPlayer.containerMenu instanceof VoucherBookMenu voucherBookMenu)) {
                return;
            }

            ItemStack voucherBookStack = voucherBookMenu.currentVoucherBookStack();
            if (voucherBookStack.isEmpty() || !(voucherBookStack.getItem() instanceof VoucherBookItem)) {
                return;
            }

            // Any character outside A to Z that survives normalizeCode is removed before the
            // length check, so digits or separators cannot make up the three letters.
            String code = EconomySavedData.normalizeCode(payload.currencyCode()).replaceAll("[^A-Z]", "");
            OptionalLong parsedAmount = MoneyMath.parse(payload.amount());
            // The amount is checked before the code, so a request that fails both reports only the
            // amount error; zero, negative and unparsable amounts are all rejected.
            if (parsedAmount.isEmpty() || parsedAmount.getAsLong() <= 0L) {
                serverPlayer.sendSystemMessage(Component.literal("Invalid voucher amount."));
                return;
            }
            if (code.length() != 3) {
                serverPlayer.sendSystemMessage(Component.literal("Currency code must be 3 letters."));
                return;
            }

            EconomySavedData data = EconomySavedData.get(serverPlayer.serverLevel());
            String issuer = serverPlayer.getGameProfile().getName();
            String recipient = sanitize(payload.recipient(), 32);
            String details = sanitize(payload.details(), 84);
            // The display id is allocated only after validation passes, so rejected requests
            // consume none.
            long displayId = data.allocateVoucherDisplayId();
            long dayTime = serverPlayer.serverLevel().getDayTime();
            // A day is 24000 ticks: day time 50000 gives day 50000/24000+1 = 3 and time of day
            // 2000, which describePeriod maps to dawn; the max keeps the day at 1 or above.
            long issuedOnDay = Math.max(1L, (dayTime / 24000L) + 1L);
            String issuedPeriod = describePeriod(dayTime % 24000L);

            ItemStack voucherStack = new ItemStack(ModItems.VOUCHER.get());
            voucherStack.set(ModDataComponents.VOUCHER_DATA.get(), new VoucherData(
                    displayId,
                    parsedAmount.getAsLong(),
                    code,
                    recipient,
                    issuer,
                    details,
                    issuedPeriod,
                    issuedOnDay,
                    payload.paid()
            ));

            // If the inventory has no room, the voucher is dropped at the player rather than lost.
            boolean inserted = serverPlayer.getInventory().add(voucherStack);
            if (!inserted) {
                serverPlayer.drop(voucherStack, false);
            }
            // Creative players write vouchers without wearing the book.
            if (!serverPlayer.isCreative()) {
                damageVoucherBook(voucherBookStack);
            }

            // Both the inventory menu and the open menu are resent in full, so the client sees the
            // new voucher and the worn or consumed book at once.
            serverPlayer.getInventory().setChanged();
            serverPlayer.inventoryMenu.broadcastChanges();
            serverPlayer.inventoryMenu.sendAllDataToRemote();
            if (serverPlayer.containerMenu != null) {
                serverPlayer.containerMenu.broadcastChanges();
                serverPlayer.containerMenu.sendAllDataToRemote();
            }
            MoneyAdvancementTracker.awardVoucherWriter(serverPlayer);
            serverPlayer.sendSystemMessage(Component.literal("Voucher created."));
        });
    }

    /**
     * Adds one point of damage, and removes the book once that reaches max damage; with max 64,
     * damage 62 becomes 63, and the next use (63+1 = 64) shrinks the stack. Items without
     * durability are left untouched.
     */
    private static void damageVoucherBook(ItemStack voucherBookStack) {
        int maxDamage = voucherBookStack.getMaxDamage();
        if (maxDamage <= 0) {
            return;
        }

        int nextDamage = voucherBookStack.getDamageValue() + 1;
        if (nextDamage >= maxDamage) {
            voucherBookStack.shrink(1);
            return;
        }

        voucherBookStack.setDamageValue(nextDamage);
    }

    /**
     * Null becomes empty; otherwise the text is trimmed, control characters are removed, and the
     * result is cut to maxLength, so a 40-character recipient keeps its first 32.
     */
    private static String sanitize(String value, int maxLength) {
        String normalized = value == null ? "" : value.trim().replaceAll("\\p{Cntrl}", "");
        if (normalized.length() <= maxLength) {
            return normalized;
        }
        return normalized.substring(0, Math.max(0, maxLength));
    }

    private static String describePeriod(long timeOfDay) {
        // Folds any value, negative ones included, into 0..23999; the bands then end at 3000,
        // 9000, 13000 and 17000, with the rest being night.
        long normalized = ((timeOfDay % 24000L) + 24000L) % 24000L;
        if (normalized < 3000L) {
            return "dawn";
        }
        if (normalized < 9000L) {
            return "morning";
        }
        if (normalized < 13000L) {
            return "afternoon";
        }
        if (normalized < 17000L) {
            return "evening";
        }
        return "night";
    }
}
