// Stand-in for Minecraft's BuiltInRegistries (not the game's code): the game's registries, filled as things register.
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    private static final Map<ResourceLocation, Registry<?>> REGISTRIES = new LinkedHashMap<>();

    public static final StreamRegistry<Item> ITEM = create(Registries.ITEM);
    public static final StreamRegistry<DataComponentType<?>> DATA_COMPONENT_TYPE = create(Registries.DATA_COMPONENT_TYPE);

    private BuiltInRegistries() {
    }

    private static <T> StreamRegistry<T> create(ResourceKey<Registry<T>> key) {
        StreamRegistry<T> registry = new StreamRegistry<>(key);
        REGISTRIES.put(key.location(), registry);
        return registry;
    }

    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> registry = REGISTRIES.get(key.location());
        if (registry == null) {
            throw new IllegalStateException("Missing registry " + key.location());
        }
        return (Registry<T>) registry;
    }

    public static final class StreamRegistry<T> extends MappedRegistry<T> {
        StreamRegistry(ResourceKey<? extends Registry<T>> key) {
            super(key);
        }

        public Stream<T> stream() {
            return StreamSupport.stream(spliterator(), false);
        }
    }
}
