// Stand-in for NeoForge's BlockCapability (not the library): a capability looked up at a block position, answered by providers registered per block entity type.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockCapability<T, C> {
    private static final Map<ResourceLocation, BlockCapability<?, ?>> BY_NAME = new HashMap<>();

    private final ResourceLocation name;
    private final Class<T> typeClass;
    private final Class<C> contextClass;
    private final Map<BlockEntityType<?>, List<ICapabilityProvider<BlockEntity, C, T>>> blockEntityProviders = new HashMap<>();

    private BlockCapability(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        this.name = name;
        this.typeClass = typeClass;
        this.contextClass = contextClass;
    }

    /** One capability per name: creating it twice gives the same object. */
    @SuppressWarnings("unchecked")
    public static synchronized <T, C> BlockCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        return (BlockCapability<T, C>) BY_NAME.computeIfAbsent(name, n -> new BlockCapability<>(n, typeClass, contextClass));
    }

    /** A capability whose context is the side it is queried from (null for no side). */
    public static <T> BlockCapability<T, Direction> createSided(ResourceLocation name, Class<T> typeClass) {
        return create(name, typeClass, Direction.class);
    }

    @SuppressWarnings("unchecked")
    <BE extends BlockEntity> void registerBlockEntity(BlockEntityType<BE> type, ICapabilityProvider<? super BE, C, T> provider) {
        blockEntityProviders.computeIfAbsent(type, t -> new ArrayList<>())
                .add((ICapabilityProvider<BlockEntity, C, T>) provider);
    }

    /**
     * The capability at a position: the block entity there (looked up when not given) is asked
     * through the providers registered for its type; the first non-null answer wins. This is what
     * {@code level.getCapability(cap, pos, context)} answers.
     */
    @Nullable
    public T getCapability(Level level, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity blockEntity, C context) {
        BlockEntity target = blockEntity != null ? blockEntity : level.getBlockEntity(pos);
        if (target == null) {
            return null;
        }
        for (ICapabilityProvider<BlockEntity, C, T> provider : blockEntityProviders.getOrDefault(target.getType(), List.of())) {
            T result = provider.getCapability(target, context);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /** Static form of the level lookup, for Level.getCapability(cap, pos, context). */
    @Nullable
    public static <T, C> T lookup(BlockCapability<T, C> capability, Level level, BlockPos pos, C context) {
        return capability.getCapability(level, pos, null, null, context);
    }

    @Override
    public String toString() {
        return "BlockCapability[" + name + "]";
    }
}
