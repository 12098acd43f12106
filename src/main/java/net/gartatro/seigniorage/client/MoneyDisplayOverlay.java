/*
 * Draws a money tooltip below the crosshair while the player looks at an item frame holding money
 * and no screen is open. onRenderGui runs after the in-game GUI each frame, finds the framed stack
 * and reads its money data component. It then hands the data to renderMoneyTooltip, which builds
 * the text lines and places them with its own positioner.
 */
package net.gartatro.seigniorage.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.gartatro.seigniorage.money.MoneyItemData;
import net.gartatro.seigniorage.money.MoneyKind;
import net.gartatro.seigniorage.registry.ModDataComponents;

import org.joml.Vector2i;
import org.joml.Vector2ic;

@EventBusSubscriber(modid = "seigniorage", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class MoneyDisplayOverlay {
    private MoneyDisplayOverlay() {
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Skips drawing while the GUI is hidden or a screen is open, and before a player and level
        // exist.
        if (minecraft.player == null || minecraft.level == null || minecraft.options.hideGui || minecraft.screen != null) {
            return;
        }

        if (!(minecraft.hitResult instanceof EntityHitResult entityHitResult)) {
            return;
        }

        // Only item frames yield a stack; any other entity gives the empty stack and stops here.
        ItemStack stack = displayedStack(entityHitResult.getEntity());
        if (stack.isEmpty()) {
            return;
        }

        MoneyItemData data = stack.get(ModDataComponents.MONEY_DATA.get());
        if (data == null) {
            return;
        }

        renderMoneyTooltip(event.getGuiGraphics(), minecraft, data);
    }

    private static ItemStack displayedStack(Entity entity) {
        if (entity instanceof ItemFrame itemFrame) {
            return itemFrame.getItem();
        }
        return ItemStack.EMPTY;
    }

    private static void renderMoneyTooltip(GuiGraphics graphics, Minecraft minecraft, MoneyItemData data) {
        List<Component> lines = new ArrayList<>();
        // Names with a monetary value are shown as stored; otherwise the kind is appended, Bill
        // for BILL and Coin for every other kind.
        String displayName = data.hasMonetaryValue()
            ? data.denominationName()
            : data.denominationName() + (data.kind() == MoneyKind.BILL ? " Bill" : " Coin");
        lines.add(Component.literal(displayName));
        // The currency code is shown only when the item has a monetary value.
        String suffix = data.hasMonetaryValue() ? " " + data.currencyCode() : "";
        lines.add(Component.literal("Value: " + data.displayValueOrNone() + suffix)
            .withStyle(Style.EMPTY.withColor(0x555555)));
        // The discontinued state is checked only for items with a monetary value.
        if (data.hasMonetaryValue() && ClientMoneyState.isDiscontinued(data)) {
            lines.add(Component.literal("Discontinued").withColor(0xFF5555));
        }

        int centerX = minecraft.getWindow().getGuiScaledWidth() / 2;
        // The tooltip starts 24 scaled pixels below the screen center.
        int startY = minecraft.getWindow().getGuiScaledHeight() / 2 + 24;
        List<FormattedCharSequence> formattedLines = lines.stream()
            .map(Component::getVisualOrderText)
            .toList();

        ClientTooltipPositioner positioner = new ClientTooltipPositioner() {
            @Override
            public Vector2ic positionTooltip(int screenWidth, int screenHeight, int mouseX, int mouseY, int width, int height) {
                // Centers the tooltip on the screen and keeps it at least 4 pixels from each edge,
                // ignoring the mouse position. With a 320-wide screen and a 100-wide tooltip, x =
                // max(4, min(110, 216)) = 110.
                int x = Math.max(4, Math.min(centerX - width / 2, screenWidth - width - 4));
                int y = Math.max(4, Math.min(startY, screenHeight - height - 4));
                return new Vector2i(x, y);
            }
        };

        graphics.renderTooltip(
            minecraft.font,
            formattedLines,
            positioner,
            centerX,
            startY
        );
    }
}
