// Stand-in for Minecraft's HolderLookup (not the game's code).
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

public interface HolderLookup {
    interface Provider {
        /** Registry-aware ops; in this stand-in the registries are global, so the ops themselves. */
        default <V> DynamicOps<V> createSerializationContext(DynamicOps<V> ops) {
            return ops;
        }
    }
}
