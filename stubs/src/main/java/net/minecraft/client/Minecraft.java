// Stand-in for Minecraft's Minecraft client (not the game's code): the one client of this JVM, with its player, level,
// screen and renderers; it can switch between the server's players, opens menus the server sends, ticks and draws frames.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import io.netty.buffer.Unpooled;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

public class Minecraft {
    /** Size of the (invisible) screen in GUI pixels. */
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;
    private static final int FULL_BRIGHT = 0xF000F0;

    @Nullable
    private static Minecraft instance;

    public final Font font = new Font();
    public final Options options = new Options();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final GameRenderer gameRenderer;
    public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode(this);
    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;
    @Nullable
    public Screen screen;
    @Nullable
    public HitResult hitResult;

    private final Window window = new Window(GUI_WIDTH, GUI_HEIGHT);
    private final TextureManager textureManager = new TextureManager();
    private final ModelManager modelManager = new ModelManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher;
    private final ItemRenderer itemRenderer;
    private final EntityRenderDispatcher entityRenderDispatcher;
    @Nullable
    private ServerPlayer serverPlayer;
    private final Map<Level, ClientLevel> clientLevels = new HashMap<>();
    private final Map<UUID, LocalPlayer> localPlayers = new HashMap<>();
    private final Map<UUID, RemotePlayer> remotePlayers = new HashMap<>();
    private final Map<UUID, Screen> parkedScreens = new HashMap<>();
    private final Map<UUID, PendingMenu> pendingMenus = new HashMap<>();
    private GuiGraphics lastFrame = new GuiGraphics(this);
    @Nullable
    private static List<Drawn> drawing;
    private static String drawingWhat = "";
    private List<Drawn> lastWorldFrame = List.of();

    /** Stand-in helper: one model part or item drawn in the world, under what was being drawn (an entity's name, or "first person"). */
    public record Drawn(String owner, String what) {
    }

    /** A menu the server opened for a player who was not the client's player at the time. */
    private record PendingMenu(int containerId, MenuType<?> type, Component title, byte[] data, RegistryAccess registryAccess) {
    }

    private Minecraft() {
        this.blockEntityRenderDispatcher = new BlockEntityRenderDispatcher(this);
        this.itemRenderer = new ItemRenderer(modelManager, new BlockEntityWithoutLevelRenderer(blockEntityRenderDispatcher, entityModels));
        this.gameRenderer = new GameRenderer(itemRenderer);
        this.entityRenderDispatcher = new EntityRenderDispatcher(itemRenderer, entityModels);
    }

    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    // ---- parts ----

    public Window getWindow() {
        return window;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    // ---- screens ----

    public void setScreen(@Nullable Screen newScreen) {
        Screen old = screen;
        if (old != null && old != newScreen) {
            old.removed();
        }
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /**
     * Called by ServerPlayer.openMenu. For the client's player: builds the client's menu from the
     * bytes through the menu type's factory, links it to the server's menu, and opens the screen
     * registered for the type. For another player, it is kept until the client switches to them.
     */
    public void openMenuFromServer(ServerPlayer owner, int containerId, MenuType<?> type, Component title, RegistryFriendlyByteBuf buffer) {
        if (serverPlayer == null || !serverPlayer.getUUID().equals(owner.getUUID())) {
            byte[] data = new byte[buffer.readableBytes()];
            buffer.getBytes(buffer.readerIndex(), data);
            pendingMenus.put(owner.getUUID(), new PendingMenu(containerId, type, title, data, buffer.registryAccess()));
            return;
        }
        openMenu(owner, containerId, type, title, buffer);
    }

    private <T extends AbstractContainerMenu> void openMenu(ServerPlayer owner, int containerId, MenuType<T> type, Component title,
            RegistryFriendlyByteBuf buffer) {
        T clientMenu = type.create(containerId, player.getInventory(), buffer);
        owner.containerMenu.linkClientCopy(clientMenu);
        player.containerMenu = clientMenu;
        MenuScreens.create(type, this, containerId, title, clientMenu);
    }

    // ---- players ----

    /** Stand-in helper: the server player the client currently plays as. */
    @Nullable
    public ServerPlayer getServerPlayer() {
        return serverPlayer;
    }

    /**
     * Makes the client play as the given server player: the current screen is put aside (and
     * given back when the client switches back), the player's client level and LocalPlayer are
     * made or reused, a menu opened for them meanwhile is opened, and payloads queued for them
     * are handed over.
     */
    public void switchTo(ServerPlayer newPlayer) {
        if (serverPlayer != null && player != null) {
            if (screen != null) {
                parkedScreens.put(serverPlayer.getUUID(), screen);
            }
            screen = null;
        }
        serverPlayer = newPlayer;
        level = clientLevels.computeIfAbsent(newPlayer.serverLevel(), ClientLevel::new);
        LocalPlayer existing = localPlayers.get(newPlayer.getUUID());
        if (existing == null || existing.getSource() != newPlayer || existing.level() != level) {
            existing = new LocalPlayer(this, level, newPlayer);
            localPlayers.put(newPlayer.getUUID(), existing);
        }
        player = existing;
        player.copyFromSource();
        Screen parked = parkedScreens.remove(newPlayer.getUUID());
        if (parked != null && newPlayer.containerMenu != newPlayer.inventoryMenu) {
            screen = parked;
        }
        PendingMenu pending = pendingMenus.remove(newPlayer.getUUID());
        if (pending != null && newPlayer.containerMenu.containerId == pending.containerId()) {
            openMenu(newPlayer, pending.containerId(), pending.type(), pending.title(),
                    new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(pending.data()), pending.registryAccess()));
        }
        PacketDistributor.flushPending();
    }

    /** The client's view of a server player: the LocalPlayer for the current one, a RemotePlayer for others. */
    public AbstractClientPlayer getClientPlayer(ServerPlayer serverPlayer) {
        if (player != null && player.getSource() == serverPlayer) {
            return player;
        }
        RemotePlayer remote = remotePlayers.get(serverPlayer.getUUID());
        ClientLevel clientLevel = clientLevels.computeIfAbsent(serverPlayer.serverLevel(), ClientLevel::new);
        if (remote == null || remote.getSource() != serverPlayer || remote.level() != clientLevel) {
            remote = new RemotePlayer(clientLevel, serverPlayer);
            remotePlayers.put(serverPlayer.getUUID(), remote);
        }
        return remote;
    }

    // ---- ticks and frames ----

    /** One client tick: ClientTickEvent.Pre, client players follow their server players, the screen ticks, ClientTickEvent.Post. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (level != null) {
            for (AbstractClientPlayer clientPlayer : level.players()) {
                clientPlayer.copyFromSource();
            }
        }
        pick();
        if (screen != null) {
            screen.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /**
     * Draws one frame (nothing is drawn; the mods' render code runs): every entity and block
     * entity with a renderer (players between RenderPlayerEvent.Pre and Post; the client's own
     * player only in third person), the first-person hands (RenderHandEvent), the hotbar and
     * RenderGuiEvent, then the screen with the mouse at the MouseHandler's position. The GUI's
     * graphics is kept as the last frame.
     */
    public GuiGraphics render(float partialTick) {
        pick();
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        PoseStack poseStack = new PoseStack();
        drawing = new ArrayList<>();
        if (level != null && player != null) {
            boolean firstPerson = options.getCameraType().isFirstPerson();
            for (Entity entity : level.entitiesForRendering()) {
                if (entity == player && firstPerson) {
                    continue;
                }
                drawingWhat = entity.getName().getString();
                entityRenderDispatcher.render(entity, entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), partialTick,
                        poseStack, buffers, FULL_BRIGHT);
            }
            for (BlockEntity blockEntity : level.getBlockEntityList()) {
                BlockPos pos = blockEntity.getBlockPos();
                drawingWhat = Component.translatable(blockEntity.getBlockState().getBlock().getDescriptionId()).getString() + " at " + pos.getX() + " " + pos.getY() + " " + pos.getZ();
                poseStack.pushPose();
                poseStack.translate(pos.getX(), pos.getY(), pos.getZ());
                blockEntityRenderDispatcher.render(blockEntity, partialTick, poseStack, buffers);
                poseStack.popPose();
            }
            if (firstPerson) {
                drawingWhat = "first person";
                gameRenderer.itemInHandRenderer.renderHandsWithItems(partialTick, new PoseStack(), buffers, player, FULL_BRIGHT);
            }
        }
        lastWorldFrame = List.copyOf(drawing);
        drawing = null;
        GuiGraphics graphics = new GuiGraphics(this);
        DeltaTracker delta = DeltaTracker.constant(partialTick);
        if (player != null && !options.hideGui) {
            for (int slot = 0; slot < 9; slot++) {
                graphics.renderItem(player.getInventory().getItem(slot), window.getGuiScaledWidth() / 2 - 88 + slot * 20,
                        window.getGuiScaledHeight() - 19);
            }
            if (!NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(graphics, delta)).isCanceled()) {
                NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, delta));
            }
        }
        if (screen != null) {
            screen.render(graphics, (int) mouseHandler.xpos(), (int) mouseHandler.ypos(), partialTick);
        }
        lastFrame = graphics;
        return graphics;
    }

    /**
     * Sets hitResult to the nearest pickable entity the player's eyes look at within the entity
     * interaction range, or null. (Blocks are not traced: entities behind walls count too.)
     */
    private void pick() {
        if (player == null || level == null) {
            hitResult = null;
            return;
        }
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        double best = player.entityInteractionRange();
        Entity found = null;
        for (Entity entity : level.getAllEntities()) {
            if (entity == player.getSource() || entity.isSpectator() || !entity.isPickable()) {
                continue;
            }
            double distance = rayDistance(entity.getBoundingBox().inflate(entity.getPickRadius()), eye, look);
            if (distance >= 0.0 && distance <= best) {
                best = distance;
                found = entity;
            }
        }
        hitResult = found == null ? null : new EntityHitResult(found, eye.add(look.scale(best)));
    }

    /** How far along the ray the box is first hit, or -1 (slab test). */
    private static double rayDistance(AABB box, Vec3 origin, Vec3 direction) {
        double near = 0.0;
        double far = Double.MAX_VALUE;
        double[] origins = {origin.x(), origin.y(), origin.z()};
        double[] directions = {direction.x(), direction.y(), direction.z()};
        double[] mins = {box.minX, box.minY, box.minZ};
        double[] maxs = {box.maxX, box.maxY, box.maxZ};
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(directions[axis]) < 1.0E-9) {
                if (origins[axis] < mins[axis] || origins[axis] > maxs[axis]) {
                    return -1.0;
                }
                continue;
            }
            double t1 = (mins[axis] - origins[axis]) / directions[axis];
            double t2 = (maxs[axis] - origins[axis]) / directions[axis];
            near = Math.max(near, Math.min(t1, t2));
            far = Math.min(far, Math.max(t1, t2));
            if (near > far) {
                return -1.0;
            }
        }
        return near;
    }

    /** Stand-in helper for model parts and items: notes what is drawn in the world while a frame is drawn. */
    public static void noteDrawn(String what) {
        if (drawing != null) {
            drawing.add(new Drawn(drawingWhat, what));
        }
    }

    /** Stand-in helper: the model parts and items the last frame drew in the world, in order. */
    public List<Drawn> getLastWorldFrame() {
        return lastWorldFrame;
    }

    /** Stand-in helper: the graphics of the last frame drawn, with the text, tooltip and items it kept. */
    public GuiGraphics getLastFrame() {
        return lastFrame;
    }
}
