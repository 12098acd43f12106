/*
 * Handles three cash register sync packets on the client. Each handler defers its work with
 * enqueueWork, and then it acts only if the open screen is a CashRegisterScreen whose menu points
 * at the packet's block position. The reserve sync also stores the entries in
 * ClientCashRegisterState before that screen check.
 */
package net.gartatro.seigniorage.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.gartatro.seigniorage.client.ClientCashRegisterState;
import net.gartatro.seigniorage.client.screen.CashRegisterScreen;

public final class ClientCashRegisterPayloadHandler {
    private ClientCashRegisterPayloadHandler() {
    }

    public static void handleSyncReserve(SyncCashRegisterReservePayload payload, IPayloadContext context) {
        // enqueueWork runs the lambda on the main client thread rather than the network thread, so
        // minecraft.screen is read and the screen is updated there.
        context.enqueueWork(() -> {
            // The cache is updated first and unconditionally, so it gets the new entries even when
            // the screen is closed or shows another register.
            ClientCashRegisterState.put(payload.blockPos(), payload.entries());

            Minecraft minecraft = Minecraft.getInstance();
            Screen screen = minecraft.screen;
            // Comparing positions stops a packet meant for one register from refreshing a screen
            // opened on a different one.
            if (screen instanceof CashRegisterScreen cashRegisterScreen
                    && cashRegisterScreen.getMenu().blockPos().equals(payload.blockPos())) {
                cashRegisterScreen.onServerReserveSync();
            }
        });
    }

    public static void handleSyncWithdrawOptions(SyncCashRegisterWithdrawOptionsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Minecraft minecraft = Minecraft.getInstance();
            Screen screen = minecraft.screen;
            if (screen instanceof CashRegisterScreen cashRegisterScreen
                    && cashRegisterScreen.getMenu().blockPos().equals(payload.blockPos())) {
                cashRegisterScreen.onWithdrawOptionsSync(payload);
            }
        });
    }

    public static void handleSyncPaymentOptions(SyncCashRegisterPaymentOptionsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Minecraft minecraft = Minecraft.getInstance();
            Screen screen = minecraft.screen;
            if (screen instanceof CashRegisterScreen cashRegisterScreen
                    && cashRegisterScreen.getMenu().blockPos().equals(payload.blockPos())) {
                cashRegisterScreen.onPaymentOptionsSync(payload);
            }
        });
    }
}
