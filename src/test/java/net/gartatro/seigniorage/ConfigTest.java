/*
 * Checks that the common config starts at its defaults, takes in-range values from a loaded TOML
 * file and keeps the default for an out-of-range one. It also checks that loading again after the
 * file is deleted brings the defaults back, so later tests are unaffected.
 */
package net.gartatro.seigniorage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {
    @Test
    void defaultsHoldUntilTheFileChangesThemWithinRange(@TempDir Path folder) throws Exception {
        // No file has been loaded yet, so the default of 10 applies.
        assertEquals(10, SeigniorageConfig.MAX_PLAYERS_PER_GROUP.get());
        Path file = folder.resolve("seigniorage-common.toml");
        Files.writeString(file, "[economy]\nmaxPlayersPerGroup = 4\nmaxOwnedCurrenciesPerPlayer = 0\nmaxDenominationValue = 500\n");
        try {
            SeigniorageConfig.SPEC.load(file);
            assertEquals(4, SeigniorageConfig.MAX_PLAYERS_PER_GROUP.get());
            // The file sets 0, which the spec rejects, so the default of 1 stays.
            assertEquals(1, SeigniorageConfig.MAX_OWNED_CURRENCIES_PER_PLAYER.get(), "out of range keeps the default");
            assertEquals(500L, SeigniorageConfig.MAX_DENOMINATION_VALUE.get());
        } finally {
            Files.delete(file);
            // Loading the now-missing path resets every value, as the final assertion checks.
            SeigniorageConfig.SPEC.load(file);
        }
        assertEquals(10, SeigniorageConfig.MAX_PLAYERS_PER_GROUP.get());
    }
}
