/*
 * Stores a currency with one server, starts a second server on the same world folder and reads the
 * currency back. This checks that the economy data is written when the server stops and loaded
 * again intact.
 */
package net.gartatro.seigniorage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.UUID;

import net.gartatro.seigniorage.economy.Currency;
import net.gartatro.seigniorage.economy.EconomySavedData;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SavedEconomyTest {
    @Test
    void economySurvivesARestartOfTheServer(@TempDir Path world) {
        Currency currency = new Currency(UUID.randomUUID(), UUID.randomUUID(), "Crown", "CRW", "crown", 0x0F0F, 4L);
        MinecraftServer first = TestGame.start(world);
        EconomySavedData.get(first.overworld()).putCurrency(currency);
        first.stopServer();

        MinecraftServer second = TestGame.start(world);
        try {
            // The lookup uses "crw" for a currency saved as "CRW", so the test expects code
            // lookups to ignore case; assertEquals compares through Currency's equals.
            assertEquals(currency, EconomySavedData.get(second.overworld()).findCurrencyByCode("crw").orElseThrow());
        } finally {
            second.stopServer();
        }
    }
}
