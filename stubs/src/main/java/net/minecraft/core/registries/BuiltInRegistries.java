// Stand-in for Minecraft's BuiltInRegistries (not the game's code): the game's registries, filled as things register.
package net.minecraft.core.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    private static final Map<ResourceLocation, Registry<?>> REGISTRIES = new LinkedHashMap<>();

    /**
     * These are all plain MappedRegistry objects, so an unknown id gives null, where the game's
     * item, block and entity type registries give their default entry (air, air, pig).
     */
    public static final StreamRegistry<Item> ITEM = create(Registries.ITEM);
    public static final StreamRegistry<Block> BLOCK = create(Registries.BLOCK);
    public static final StreamRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = create(Registries.BLOCK_ENTITY_TYPE);
    public static final StreamRegistry<EntityType<?>> ENTITY_TYPE = create(Registries.ENTITY_TYPE);
    public static final StreamRegistry<MenuType<?>> MENU = create(Registries.MENU);
    public static final StreamRegistry<RecipeSerializer<?>> RECIPE_SERIALIZER = create(Registries.RECIPE_SERIALIZER);
    public static final StreamRegistry<RecipeType<?>> RECIPE_TYPE = create(Registries.RECIPE_TYPE);
    public static final StreamRegistry<CreativeModeTab> CREATIVE_MODE_TAB = create(Registries.CREATIVE_MODE_TAB);
    public static final StreamRegistry<DataComponentType<?>> DATA_COMPONENT_TYPE = create(Registries.DATA_COMPONENT_TYPE);

    private BuiltInRegistries() {
    }

    private static <T> StreamRegistry<T> create(ResourceKey<Registry<T>> key) {
        StreamRegistry<T> registry = new StreamRegistry<>(key);
        REGISTRIES.put(key.location(), registry);
        return registry;
    }

    /**
     * Registers the vanilla entries this stand-in has (items, menu types, recipe types and
     * serializers, components), so that they exist before the mod's registries are filled.
     */
    public static void bootStrap() {
        // Touching these classes only runs their static registration; unlike the game, nothing is
        // frozen afterwards, so entries can still be added later.
        Items.AIR.asItem();
        DataComponents.DAMAGE.codec();
        MenuType.CRAFTING.toString();
        RecipeType.CRAFTING.toString();
    }

    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> registry = REGISTRIES.get(key.location());
        if (registry == null) {
            throw new IllegalStateException("Missing registry " + key.location());
        }
        return (Registry<T>) registry;
    }

    /** Every registry, in creation order (the loader fires one RegisterEvent per registry). */
    public static Collection<Registry<?>> registries() {
        return Collections.unmodifiableCollection(REGISTRIES.values());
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
