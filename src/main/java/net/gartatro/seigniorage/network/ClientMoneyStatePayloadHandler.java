/*
 * Receives discontinued denomination ids on the client and hands them to
 * ClientMoneyState.replaceDiscontinuedDenominations. The call is deferred to the main thread
 * through enqueueWork.
 */
package net.gartatro.seigniorage.network;

import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.gartatro.seigniorage.client.ClientMoneyState;

public final class ClientMoneyStatePayloadHandler {
    private ClientMoneyStatePayloadHandler() {
    }

    public static void handleSyncDiscontinuedDenominations(SyncDiscontinuedDenominationsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientMoneyState.replaceDiscontinuedDenominations(payload.denominationIds()));
    }
}
