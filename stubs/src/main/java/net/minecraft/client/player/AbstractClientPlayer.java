// Stand-in for Minecraft's AbstractClientPlayer (not the game's code): a player as the client sees it, mirroring its server player.
package net.minecraft.client.player;

import java.util.EnumMap;
import java.util.Map;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * The stand-in has no network: each client player mirrors the server player it was made for. It
 * has that player's id, UUID and name, shares its inventory object, copies its position and
 * rotation on every client tick, and reports its using-item state. Items it puts in its own hands stay on the client.
 */
public abstract class AbstractClientPlayer extends net.minecraft.world.entity.player.Player {
    private static final PlayerSkin DEFAULT_SKIN = new PlayerSkin(
            ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"), null, null, null, PlayerSkin.Model.WIDE, true);

    protected final ServerPlayer source;
    private final Map<EquipmentSlot, ItemStack> clientHands = new EnumMap<>(EquipmentSlot.class);
    public final ClientLevel clientLevel;

    protected AbstractClientPlayer(ClientLevel level, ServerPlayer source) {
        super(level, source.blockPosition(), source.getYRot(), new GameProfile(source.getUUID(), source.getGameProfile().getName()));
        this.source = source;
        this.clientLevel = level;
        setId(source.getId());
        shareInventory(source.getInventory());
        copyFromSource();
    }

    public PlayerSkin getSkin() {
        return DEFAULT_SKIN;
    }

    /** Stand-in helper: the server player this client player mirrors. */
    public ServerPlayer getSource() {
        return source;
    }

    /**
     * What this client put in its player's hands itself (as when a renderer empties them for a frame): the game's
     * client has its own copy of the items, so these stay on the client and never reach the server's inventory,
     * until the client follows its server player again (the next client tick).
     */
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        ItemStack own = clientHands == null ? null : clientHands.get(slot);
        return own != null ? own : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND) {
            clientHands.put(slot, stack);
        } else {
            super.setItemSlot(slot, stack);
        }
    }

    /** Copies position, rotation, sneaking and age from the server player (done each client tick). */
    public void copyFromSource() {
        clientHands.clear();
        setOldPosAndRot();
        setPos(source.getX(), source.getY(), source.getZ());
        setYRot(source.getYRot());
        setXRot(source.getXRot());
        setShiftKeyDown(source.isShiftKeyDown());
        tickCount = source.tickCount;
    }

    @Override
    public boolean isUsingItem() {
        return source.isUsingItem();
    }

    @Override
    public ItemStack getUseItem() {
        return source.getUseItem();
    }

    @Override
    public int getUseItemRemainingTicks() {
        return source.getUseItemRemainingTicks();
    }

    @Override
    public InteractionHand getUsedItemHand() {
        return source.getUsedItemHand();
    }

    @Override
    public int getTicksUsingItem() {
        return source.getTicksUsingItem();
    }
}
