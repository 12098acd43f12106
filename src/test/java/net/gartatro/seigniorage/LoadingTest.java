/*
 * Two start-up tests. The first loads the mod without a server and counts the entries it adds to
 * each registry, the items in its creative tab and the direction of two network payloads. The
 * second starts a server and checks what only exists at runtime: the minter's item handler
 * capability, the root advancement announced on join, the command root, a config value and the
 * config file written under the test-game folder.
 */
package net.gartatro.seigniorage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.gartatro.seigniorage.block.ModBlocks;
import net.gartatro.seigniorage.block.entity.CurrencyIssuanceMachineItemHandler;
import net.gartatro.seigniorage.network.CreateCurrencyDeskPayload;
import net.gartatro.seigniorage.network.SyncDiscontinuedDenominationsPayload;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoadingTest {
    private static List<String> ids(Registry<?> registry) {
        // Only ids in the mod's namespace are kept, as strings, so vanilla entries never enter the
        // counts.
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(Seigniorage.MOD_ID)).map(Object::toString).toList();
    }

    @Test
    void loadingFillsEveryRegistryTheModNames() {
        TestGame.load();
        // These counts pin the registry contents, so adding or removing a registration means
        // changing the matching number here.
        assertEquals(15, ids(BuiltInRegistries.ITEM).size(), "9 items and 6 block items");
        assertEquals(6, ids(BuiltInRegistries.BLOCK).size());
        assertEquals(2, ids(BuiltInRegistries.BLOCK_ENTITY_TYPE).size());
        assertEquals(2, ids(BuiltInRegistries.ENTITY_TYPE).size());
        assertEquals(5, ids(BuiltInRegistries.DATA_COMPONENT_TYPE).size());
        assertEquals(6, ids(BuiltInRegistries.MENU).size());
        assertEquals(1, ids(BuiltInRegistries.RECIPE_SERIALIZER).size());
        assertEquals(1, ids(BuiltInRegistries.CREATIVE_MODE_TAB).size());
        // The mod registers exactly one tab, so the first id is that tab.
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(net.minecraft.resources.ResourceLocation.parse(ids(BuiltInRegistries.CREATIVE_MODE_TAB).get(0)));
        // A tab's display items are only filled in by buildContents, so it has to run before the
        // count.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false, null));
        assertEquals(11, tab.getDisplayItems().size(), "six blocks, two orders, wallet, voucher and voucher book");
        // The desk-creation payload must be registered client to server and the denomination sync
        // server to client.
        assertTrue(NetworkRegistry.isRegistered(NetworkRegistry.Direction.TO_SERVER, CreateCurrencyDeskPayload.TYPE));
        assertTrue(NetworkRegistry.isRegistered(NetworkRegistry.Direction.TO_CLIENT, SyncDiscontinuedDenominationsPayload.TYPE));
    }

    @Test
    void startedServerHasTheCapabilityTheConfigAndTheRootAdvancementListener(@TempDir Path world) {
        MinecraftServer server = TestGame.start(world);
        try {
            ServerLevel level = server.overworld();
            BlockPos pos = new BlockPos(0, 64, 0);
            level.setBlockAndUpdate(pos, ModBlocks.COIN_MINTER.get().defaultBlockState());
            // Setting the block creates the machine's block entity, and a lookup from the top face
            // must return the machine's own handler type.
            assertTrue(BlockCapability.lookup(Capabilities.ItemHandler.BLOCK, level, pos, Direction.UP) instanceof CurrencyIssuanceMachineItemHandler);

            var player = TestGame.join(server, "Alice");
            // The root advancement is granted on joining, and its chat announcement reaches the
            // player.
            assertTrue(player.getReceivedMessages().stream().anyMatch(m -> m.getString().contains("has made the advancement")));
            assertNotNull(server.getCommands().getDispatcher().getRoot().getChild("seigniorage"));
            assertEquals(1, SeigniorageConfig.MAX_OWNED_CURRENCIES_PER_PLAYER.get());
            // The config file lands under the folder the mod was loaded from, not in the temporary
            // world.
            assertTrue(Files.exists(Path.of("target", "test-game", "config", "seigniorage-common.toml")));
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the server running.
            server.stopServer();
        }
    }
}
