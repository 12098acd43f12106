// Stand-in for NeoForge's ClientExtensionsManager (not the library): the client extensions each item gave at start-up.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

public final class ClientExtensionsManager {
    static final Map<Item, IClientItemExtensions> ITEMS = new HashMap<>();

    private ClientExtensionsManager() {
    }

    /** Asks every registered item for its client extensions (Item.initializeClient). */
    public static void init() {
        ITEMS.clear();
        for (Item item : BuiltInRegistries.ITEM) {
            item.initializeClient(extensions -> ITEMS.put(item, extensions));
        }
    }
}
