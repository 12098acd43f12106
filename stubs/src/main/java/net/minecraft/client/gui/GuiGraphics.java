// Stand-in for Minecraft's GuiGraphics (not the game's code): draws nothing, but keeps the text, tooltip, items, images and filled rectangles drawn this frame.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final List<DrawnText> texts = new ArrayList<>();
    private final List<DrawnItem> items = new ArrayList<>();
    private final List<DrawnImage> images = new ArrayList<>();
    private final List<DrawnFill> fills = new ArrayList<>();
    private List<String> tooltip = List.of();

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public PoseStack pose() {
        return pose;
    }

    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    // ---- kept this frame ----

    /** A piece of text drawn this frame, at its on-screen position. */
    public record DrawnText(String text, int x, int y, int color) {
    }

    /** An item drawn this frame, at its on-screen position. */
    public record DrawnItem(ItemStack stack, int x, int y) {
    }

    /** An image drawn this frame over an on-screen rectangle, with the shader tint it was drawn in (1 = as is). */
    public record DrawnImage(ResourceLocation texture, int x, int y, int width, int height, float tint) {
    }

    public List<DrawnImage> drawnImages() {
        return Collections.unmodifiableList(images);
    }

    /** A rectangle filled with one colour (ARGB) this frame, at its on-screen position. */
    public record DrawnFill(int x, int y, int width, int height, int color) {
    }

    public List<DrawnFill> drawnFills() {
        return Collections.unmodifiableList(fills);
    }

    public List<DrawnText> drawnText() {
        return Collections.unmodifiableList(texts);
    }

    public List<DrawnItem> drawnItems() {
        return Collections.unmodifiableList(items);
    }

    /** Lines of the last tooltip drawn this frame (empty if none). */
    public List<String> tooltipLines() {
        return tooltip;
    }

    private int[] screenPosition(int x, int y) {
        Vector3f position = pose.last().pose().transformPosition(x, y, 0.0F, new Vector3f());
        return new int[] {Math.round(position.x), Math.round(position.y)};
    }

    private void keep(String text, int x, int y, int color) {
        if (text == null || text.isEmpty()) {
            return;
        }
        int[] at = screenPosition(x, y);
        DrawnText drawn = new DrawnText(text, at[0], at[1], color);
        // Identical text at the same screen position is kept only once, whereas Minecraft's
        // GuiGraphics draws every call.
        if (!texts.contains(drawn)) {
            texts.add(drawn);
        }
    }

    private void keepImage(ResourceLocation texture, int x, int y, int width, int height) {
        Vector3f from = pose.last().pose().transformPosition(x, y, 0.0F, new Vector3f());
        Vector3f to = pose.last().pose().transformPosition(x + width, y + height, 0.0F, new Vector3f());
        int left = Math.round(Math.min(from.x, to.x));
        int top = Math.round(Math.min(from.y, to.y));
        DrawnImage drawn = new DrawnImage(texture, left, top, Math.round(Math.max(from.x, to.x)) - left,
                Math.round(Math.max(from.y, to.y)) - top, RenderSystem.getShaderColor()[0]);
        if (!images.contains(drawn)) {
            images.add(drawn);
        }
    }

    // ---- text ----

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    /**
     * The dropShadow flag changes nothing here, while Minecraft's GuiGraphics draws a shadow under
     * the text when it is true.
     */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        keep(text, x, y, color);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text == null ? "" : text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, Font.plainText(text), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawCenteredString(font, text.getString(), centerX, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int centerX, int y, int color) {
        drawCenteredString(font, Font.plainText(text), centerX, y, color);
    }

    public void drawWordWrap(Font font, Component text, int x, int y, int lineWidth, int color) {
        for (FormattedCharSequence line : font.split(text, lineWidth)) {
            drawString(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    // ---- tooltips ----

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        // This only keeps the lines and ignores the mouse position, whereas Minecraft's
        // GuiGraphics draws the tooltip box and text near the mouse.
        tooltip = List.of(text.getString());
    }

    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {
        tooltip = lines.stream().map(Font::plainText).toList();
    }

    public void renderTooltip(Font font, List<FormattedCharSequence> lines, ClientTooltipPositioner positioner, int mouseX, int mouseY) {
        int width = lines.stream().mapToInt(font::width).max().orElse(0);
        // The position the positioner returns is discarded, while Minecraft's GuiGraphics draws
        // the tooltip at that position.
        positioner.positionTooltip(guiWidth(), guiHeight(), mouseX, mouseY, width, lines.size() * 10);
        renderTooltip(font, lines, mouseX, mouseY);
    }

    // ---- shapes and textures (nothing is drawn; images and fills are kept) ----

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        fill(minX, minY, maxX, maxY, 0, color);
    }

    /**
     * The z argument is ignored here, whereas Minecraft's GuiGraphics uses it as the depth of the
     * filled rectangle.
     */
    public void fill(int minX, int minY, int maxX, int maxY, int z, int color) {
        Vector3f from = pose.last().pose().transformPosition(minX, minY, 0.0F, new Vector3f());
        Vector3f to = pose.last().pose().transformPosition(maxX, maxY, 0.0F, new Vector3f());
        int left = Math.round(Math.min(from.x, to.x));
        int top = Math.round(Math.min(from.y, to.y));
        fills.add(new DrawnFill(left, top, Math.round(Math.max(from.x, to.x)) - left, Math.round(Math.max(from.y, to.y)) - top, color));
    }

    /**
     * Every blit overload here ignores the UV offsets and texture sizes, whereas Minecraft's
     * GuiGraphics uses them to choose which part of the texture is drawn.
     */
    public void blit(ResourceLocation texture, int x, int y, int uOffset, int vOffset, int width, int height) {
        keepImage(texture, x, y, width, height);
    }

    public void blit(ResourceLocation texture, int x, int y, float uOffset, float vOffset, int width, int height,
            int textureWidth, int textureHeight) {
        keepImage(texture, x, y, width, height);
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float uOffset, float vOffset,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
        keepImage(texture, x, y, width, height);
    }

    public void blit(ResourceLocation texture, int x, int y, int blitOffset, float uOffset, float vOffset, int width,
            int height, int textureWidth, int textureHeight) {
        keepImage(texture, x, y, width, height);
    }

    // ---- items ----

    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) {
            return;
        }
        int[] at = screenPosition(x, y);
        // An equal stack at the same screen position is kept in the list only once, whereas
        // Minecraft draws the item on every call.
        if (items.stream().noneMatch(item -> item.x() == at[0] && item.y() == at[1] && ItemStack.matches(item.stack(), stack))) {
            items.add(new DrawnItem(stack.copy(), at[0], at[1]));
        }
        minecraft.getItemRenderer().renderGuiItem(stack, pose);
    }

}
