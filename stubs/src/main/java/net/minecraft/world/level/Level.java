// Stand-in for Minecraft's Level (not the game's code): a world of blocks, block entities and entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;

/**
 * Blocks are kept sparsely: a position never set is stone below y=64 and air from there up.
 * A level made with another level as its source (the client's view of the server's world)
 * shares that level's blocks, entities, signals and time, and holds its own copy of each block
 * entity, filled from the block entity's update data.
 */
public abstract class Level {
    /** The floor: positions below this height that were never set hold stone. */
    public static final int STONE_FLOOR_TOP = 64;
    private static final int MIN_BUILD_HEIGHT = -64;
    private static final int MAX_BUILD_HEIGHT = 320;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();

    @Nullable
    private final Level source;
    private final Map<BlockPos, BlockState> blocks;
    private final Map<BlockPos, BlockEntity> blockEntities;
    private final List<BlockEntity> freshBlockEntities;
    private final List<Entity> entities;
    private final Set<BlockPos> signals;
    private final List<Level> views = new ArrayList<>();
    private final Set<BlockPos> changedBlocks = new LinkedHashSet<>();
    private long gameTime;
    private long dayTime;

    protected Level(boolean isClientSide) {
        this(isClientSide, null);
    }

    protected Level(boolean isClientSide, @Nullable Level source) {
        this.isClientSide = isClientSide;
        this.source = source;
        this.blocks = source == null ? new HashMap<>() : source.blocks;
        this.blockEntities = new LinkedHashMap<>();
        this.freshBlockEntities = new ArrayList<>();
        this.entities = source == null ? new ArrayList<>() : source.entities;
        this.signals = source == null ? new HashSet<>() : source.signals;
        if (source != null) {
            source.views.add(this);
        }
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public RandomSource getRandom() {
        return random;
    }

    /** The server running this level; a server level overrides this. */
    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    // ---- time ----

    public long getGameTime() {
        return source != null ? source.getGameTime() : gameTime;
    }

    public long getDayTime() {
        return source != null ? source.getDayTime() : dayTime;
    }

    /** Stand-in helper for whoever runs the ticks (the game keeps this in the level data). */
    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    // ---- blocks ----

    public int getMinBuildHeight() {
        return MIN_BUILD_HEIGHT;
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < MIN_BUILD_HEIGHT || pos.getY() >= MAX_BUILD_HEIGHT;
    }

    /** The whole world is always loaded in this stand-in; only the build height limits it. */
    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos);
    }

    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        BlockState state = blocks.get(pos);
        if (state != null) {
            return state;
        }
        return pos.getY() < STONE_FLOOR_TOP ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    /**
     * Replaces the state at pos. On the server the old block's onRemove and the new block's
     * onPlace run; the block entity is kept when the new state still accepts it, otherwise the new
     * block makes a fresh one. Neighbour updates are not simulated, so the flags are not read.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        BlockPos key = pos.immutable();
        BlockState oldState = getBlockState(key);
        if (oldState == state) {
            return false;
        }
        blocks.put(key, state);
        changedBlocks.add(key);
        if (!isClientSide) {
            oldState.onRemove(this, key, state, false);
        } else if (oldState.hasBlockEntity() && !oldState.is(state.getBlock())) {
            removeBlockEntity(key);
        }
        if (!isClientSide) {
            state.onPlace(this, key, oldState, false);
        }
        if (state.hasBlockEntity()) {
            BlockEntity existing = blockEntities.get(key);
            if (existing == null || !existing.getType().isValid(state)) {
                BlockEntity created = ((EntityBlock) state.getBlock()).newBlockEntity(key, state);
                if (created != null) {
                    setBlockEntity(created);
                }
            } else {
                existing.setBlockState(state);
            }
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    /** Replaces the block with air, first dropping what it drops when asked to. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (dropBlock) {
            Block.dropResources(state, this, pos, getBlockEntity(pos));
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Marks the position, so that its block entity's update packet reaches the clients at the end of the tick. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        changedBlocks.add(pos.immutable());
    }

    /**
     * Stand-in helper, run at the end of a server tick: for every position changed or marked since
     * the last call, each client level drops its copy when the block entity is gone, or hands the
     * copy the block entity's update packet.
     */
    protected void broadcastChanges() {
        for (BlockPos pos : changedBlocks) {
            BlockEntity blockEntity = getBlockEntity(pos);
            Packet<ClientGamePacketListener> update = blockEntity == null ? null : blockEntity.getUpdatePacket();
            for (Level view : views) {
                BlockEntity copy = view.blockEntities.get(pos);
                if (copy == null) {
                    continue;
                }
                if (blockEntity == null || copy.getType() != blockEntity.getType()) {
                    view.removeBlockEntity(pos);
                } else {
                    copy.setBlockState(getBlockState(pos));
                    if (update instanceof ClientboundBlockEntityDataPacket packet) {
                        copy.onDataPacket(packet, RegistryAccess.EMPTY);
                    }
                }
            }
        }
        changedBlocks.clear();
    }

    /** Stand-in helper: the client levels that follow this level. */
    public List<Level> views() {
        return views;
    }

    // ---- saving (the game keeps blocks and block entities in chunks) ----

    /** Stand-in helper: every block set in this level, each with its state and its block entity's id and data. */
    protected ListTag saveBlocks() {
        ListTag list = new ListTag();
        blocks.forEach((pos, state) -> {
            CompoundTag entry = new CompoundTag();
            entry.putLong("pos", pos.asLong());
            entry.putString("block", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
            CompoundTag properties = new CompoundTag();
            state.getValues().forEach((property, value) -> properties.putString(property.getName(), nameOf(property, value)));
            entry.put("properties", properties);
            BlockEntity blockEntity = getBlockEntity(pos);
            if (blockEntity != null) {
                CompoundTag data = blockEntity.saveWithoutMetadata(RegistryAccess.EMPTY);
                data.putString("id", BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(blockEntity.getType()).toString());
                entry.put("block_entity", data);
            }
            list.add(entry);
        });
        return list;
    }

    /**
     * Stand-in helper: puts back the blocks that saveBlocks wrote, without onPlace, and loads each
     * block entity through its own load; onLoad runs on the next tick, as when a chunk loads.
     */
    protected void loadBlocks(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            BlockPos pos = BlockPos.of(entry.getLong("pos"));
            BlockState state = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(entry.getString("block"))).defaultBlockState();
            CompoundTag properties = entry.getCompound("properties");
            for (Property<?> property : state.getValues().keySet()) {
                state = withValue(state, property, properties.getString(property.getName()));
            }
            blocks.put(pos, state);
            CompoundTag data = entry.getCompound("block_entity");
            BlockEntityType<?> type = data.contains("id") ? BuiltInRegistries.BLOCK_ENTITY_TYPE.get(ResourceLocation.parse(data.getString("id"))) : null;
            BlockEntity blockEntity = type == null ? null : type.create(pos, state);
            if (blockEntity != null) {
                blockEntity.loadWithComponents(data, RegistryAccess.EMPTY);
                setBlockEntity(blockEntity);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String nameOf(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String name) {
        return property.getValue(name).map(value -> state.setValue(property, value)).orElse(state);
    }

    // ---- redstone ----

    /**
     * True when pos or one of its six neighbours carries a signal set with setPowered, as a
     * redstone block next to it would.
     */
    public boolean hasNeighborSignal(BlockPos pos) {
        if (signals.contains(pos)) {
            return true;
        }
        for (Direction direction : Direction.values()) {
            if (signals.contains(pos.relative(direction))) {
                return true;
            }
        }
        return false;
    }

    /** Stand-in helper: puts or takes away a redstone signal source at pos. */
    public void setPowered(BlockPos pos, boolean powered) {
        if (powered) {
            signals.add(pos.immutable());
        } else {
            signals.remove(pos);
        }
    }

    // ---- capabilities ----

    /** The capability of the block at pos, seen from the context (for item handlers: the side), as hoppers and pipes ask for it. */
    @Nullable
    public <T, C> T getCapability(net.neoforged.neoforge.capabilities.BlockCapability<T, C> capability, BlockPos pos, @Nullable C context) {
        return net.neoforged.neoforge.capabilities.BlockCapability.lookup(capability, this, pos, context);
    }

    // ---- block entities ----

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        if (source != null) {
            return copyOf(source.getBlockEntity(pos));
        }
        BlockEntity blockEntity = blockEntities.get(pos);
        return blockEntity == null || blockEntity.isRemoved() ? null : blockEntity;
    }

    /**
     * A client level's copy of the source's block entity: made from its type and update tag when
     * first seen, as a chunk arriving at the client brings it, and loaded as the client loads one.
     */
    @Nullable
    private BlockEntity copyOf(@Nullable BlockEntity original) {
        if (original == null) {
            return null;
        }
        BlockPos pos = original.getBlockPos();
        BlockEntity copy = blockEntities.get(pos);
        if (copy == null || copy.getType() != original.getType()) {
            copy = original.getType().create(pos, getBlockState(pos));
            if (copy == null) {
                return null;
            }
            copy.setLevel(this);
            copy.handleUpdateTag(original.getUpdateTag(RegistryAccess.EMPTY), RegistryAccess.EMPTY);
            BlockEntity previous = blockEntities.put(pos, copy);
            if (previous != null) {
                previous.setRemoved();
            }
            copy.onLoad();
        }
        return copy;
    }

    /** Puts a block entity at its position, when the block there has one; onLoad runs on the next tick. */
    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        if (!getBlockState(pos).hasBlockEntity()) {
            return;
        }
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        BlockEntity previous = blockEntities.put(pos, blockEntity);
        if (previous != null && previous != blockEntity) {
            previous.setRemoved();
        }
        freshBlockEntities.add(blockEntity);
    }

    /** Stand-in helper: every block entity in the level (the client draws them from this). */
    public List<BlockEntity> getBlockEntityList() {
        List<BlockEntity> live = new ArrayList<>();
        for (BlockEntity blockEntity : source != null ? source.getBlockEntityList() : blockEntities.values()) {
            if (!blockEntity.isRemoved()) {
                live.add(source != null ? copyOf(blockEntity) : blockEntity);
            }
        }
        return live;
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.setRemoved();
        }
    }

    /**
     * Runs onLoad for block entities added since the last call, then the ticker that each block
     * entity's block gives for this level.
     */
    public void tickBlockEntities() {
        List<BlockEntity> fresh = new ArrayList<>(freshBlockEntities);
        freshBlockEntities.clear();
        for (BlockEntity blockEntity : fresh) {
            if (!blockEntity.isRemoved()) {
                blockEntity.onLoad();
            }
        }
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) {
            if (blockEntity.isRemoved()) {
                continue;
            }
            BlockState state = getBlockState(blockEntity.getBlockPos());
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                tick(entityBlock.getTicker(this, state, blockEntity.getType()), blockEntity, state);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends BlockEntity> void tick(@Nullable BlockEntityTicker<T> ticker, BlockEntity blockEntity, BlockState state) {
        if (ticker != null) {
            ticker.tick(blockEntity.getLevel(), blockEntity.getBlockPos(), state, (T) blockEntity);
        }
    }

    // ---- entities ----

    /** Adds the entity to this level's list; the entity keeps its own level reference. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) {
            return false;
        }
        entities.add(entity);
        return true;
    }

    /** Every entity still in the level; removed ones are dropped from the list here. */
    public List<Entity> getAllEntities() {
        entities.removeIf(Entity::isRemoved);
        return List.copyOf(entities);
    }

    @Nullable
    public Entity getEntity(int id) {
        for (Entity entity : getAllEntities()) {
            if (entity.getId() == id) {
                return entity;
            }
        }
        return null;
    }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }

    /** The entities whose box touches the area, other than except, that pass the filter. */
    public List<Entity> getEntities(@Nullable Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity != except && entity.getBoundingBox().intersects(area) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, entity -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(area)) {
                T typed = type.cast(entity);
                if (filter.test(typed)) {
                    found.add(typed);
                }
            }
        }
        return found;
    }

    // ---- effects (nothing is heard or seen in this stand-in) ----

    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }
}
