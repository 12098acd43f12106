/*
 * Checks the textures the client makes for money items. For each look it builds 16×16 dynamic
 * textures, tinted from a template's grey through the look's material ramp, and paints the
 * currency's symbol on a diagonal of four cells. Helpers turn a stack into its render passes keyed
 * by face and read the pixels behind a sprite. Others rebuild the expected base and symbol colours
 * on their own from the template PNG, Rec. 709 luminance and CoinPalette, so that assertPicture
 * can compare every pixel. The tests cover a two-pass coin, a one-pass bill, reuse of textures for
 * an equal look, and stacks with no data or neutralized data.
 */
package net.gartatro.seigniorage.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.gartatro.seigniorage.TestGame;
import net.gartatro.seigniorage.client.render.ProcessedMoneyItemTemplate;
import net.gartatro.seigniorage.economy.Currency;
import net.gartatro.seigniorage.economy.Denomination;
import net.gartatro.seigniorage.economy.EconomyService;
import net.gartatro.seigniorage.item.ModItems;
import net.gartatro.seigniorage.money.MoneyItemData;
import net.gartatro.seigniorage.money.MoneyKind;
import net.gartatro.seigniorage.registry.ModDataComponents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.model.IQuadTransformer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 31: held money is drawn with textures made per look, tinted from the template, with the currency's symbol. */
class MoneyTextureTest {
    /** A diagonal: cells (0,0), (1,1), (2,2) and (3,3). */
    private static final int SYMBOL = 1 | 1 << 5 | 1 << 10 | 1 << 15;

    @TempDir
    Path world;
    private MinecraftServer server;
    private ServerPlayer alice;
    private Currency gem;

    @BeforeEach
    void start() {
        server = TestGame.start(world);
        alice = TestGame.join(server, "Alice");
        // SYMBOL is the currency's symbol. The cells named in its comment match bit 4·y + x, which
        // gives shifts 0, 5, 10 and 15.
        gem = EconomyService.createCurrency(alice, "Gem Crown", "GEM", "gem", SYMBOL).currency();
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    private ItemStack give(String name, MoneyKind kind, String template, float hue) {
        // Every denomination is worth 100_000_000 with fixed saturation, brightness and last
        // argument, so looks differ only by kind, template and hue.
        Denomination denomination = EconomyService.createDenomination(alice, gem.id(), name, 100_000_000L, kind, template, hue, 0.7F, 0.8F, 60).denomination();
        EconomyService.giveDenominationToPlayer(alice, denomination.id(), 1L);
        TestGame.tick(server, 1);
        // Searches every slot for the stack whose money data names the new denomination, and
        // returns that live inventory stack rather than a copy.
        for (int slot = 0; slot < alice.getInventory().getContainerSize(); slot++) {
            MoneyItemData data = alice.getInventory().getItem(slot).get(ModDataComponents.MONEY_DATA.get());
            if (data != null && data.denominationId().equals(denomination.id())) {
                return alice.getInventory().getItem(slot);
            }
        }
        throw new AssertionError("not given");
    }

    /** The render passes the item renderer draws for the stack, each as its quads by face. */
    private static List<Map<Direction, BakedQuad>> passes(ItemStack stack) {
        Minecraft client = Minecraft.getInstance();
        // The model is resolved with the client's level and player and seed 0. Each render pass is
        // then read on its own.
        return client.getItemRenderer().getModel(stack, client.level, client.player, 0).getRenderPasses(stack, true).stream().map(pass -> {
            Map<Direction, BakedQuad> faces = new EnumMap<>(Direction.class);
            // A null state and side give the quads that are not tied to culling. The EnumMap keeps
            // one quad per face, so a later quad on the same face would replace an earlier one.
            pass.getQuads(null, null, RandomSource.create()).forEach(quad -> faces.put(quad.getDirection(), quad));
            // Each pass's first render type must draw from the same texture as the pass's south
            // sprite, which means each pass has its own texture.
            assertEquals(faces.get(Direction.SOUTH).getSprite().atlasLocation(), pass.getRenderTypes(stack, true).get(0).texture());
            return faces;
        }).toList();
    }

    /** The pixels of the texture a sprite's quads are drawn from. */
    private static NativeImage pixels(TextureAtlasSprite sprite) {
        // The cast fails the test unless the sprite's texture is a DynamicTexture.
        NativeImage image = ((DynamicTexture) Minecraft.getInstance().getTextureManager().getTexture(sprite.atlasLocation())).getPixels();
        // The image must be 16×16 with the sprite's UVs running from 0 to 1, so each sprite covers
        // its whole texture rather than a cell of an atlas.
        assertEquals(List.of(16, 16, 0.0F, 1.0F, 0.0F, 1.0F), List.of(image.getWidth(), image.getHeight(), sprite.getU0(), sprite.getU1(), sprite.getV0(), sprite.getV1()));
        return image;
    }

    /** An ARGB colour as the image keeps it (ABGR). */
    private static int stored(int argb) {
        // Keeps alpha and green, and swaps the red and blue bytes. 0xFF112233 becomes 0xFF002200 |
        // 0x330000 | 0x11, which is 0xFF332211.
        return argb & 0xFF00FF00 | (argb & 0xFF) << 16 | argb >>> 16 & 0xFF;
    }

    /** The template's grey, by its Rec. 709 luminance, through the look's material ramp. */
    private static int base(ProcessedMoneyItemTemplate template, MoneyItemData data) throws IOException {
        // Only pixel (0, 0) of the template PNG is read, and assertPicture expects every pixel
        // outside the symbol to take the colour derived from it.
        BufferedImage png = ImageIO.read(MoneyTextureTest.class.getResource("/assets/seigniorage/textures/" + template.baseTexture().getPath() + ".png"));
        int grey = png.getRGB(0, 0);
        // The weights add up to 1, so a grey of 128 in each channel gives 128 / 255 ≈ 0.502.
        float luminance = ((grey >>> 16 & 0xFF) * 0.2126F + (grey >>> 8 & 0xFF) * 0.7152F + (grey & 0xFF) * 0.0722F) / 255.0F;
        // The ramp colour is made fully opaque and then converted to the stored byte order, so it
        // can be compared with getPixelRGBA.
        return stored(0xFF000000 | CoinPalette.sampleRamp(template.materialRamp(data), luminance));
    }

    /** Every pixel is the base colour, or the symbol colour on the symbol's cells at the offset. */
    private static void assertPicture(NativeImage image, int base, int symbol, int offsetX, int offsetY) {
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                // A pixel is a symbol cell when it lies on the diagonal that starts at the offset,
                // for four cells. With offset (6, 8) these are (6,8), (7,9), (8,10) and (9,11).
                boolean cell = x - offsetX == y - offsetY && x >= offsetX && x < offsetX + 4;
                assertEquals(cell ? symbol : base, image.getPixelRGBA(x, y), "pixel " + x + "," + y);
            }
        }
    }

    private static float z(BakedQuad quad) {
        // Reads the z float of the first vertex, two floats past the position's offset in the
        // packed vertex data.
        return Float.intBitsToFloat(quad.getVertices()[IQuadTransformer.POSITION + 2]);
    }

    @Test
    void coinAndBillGetTintedTexturesWithTheCurrencySymbol() throws IOException {
        ItemStack coin = give("Crown", MoneyKind.COIN, "coin", 0.1F);
        MoneyItemData coinData = coin.get(ModDataComponents.MONEY_DATA.get());
        int coinBase = base(ProcessedMoneyItemTemplate.COIN, coinData);
        List<Map<Direction, BakedQuad>> coinPasses = passes(coin);
        assertEquals(2, coinPasses.size());
        Map<Direction, BakedQuad> body = coinPasses.get(0);
        Map<Direction, BakedQuad> symbol = coinPasses.get(1);
        // The two faces of the coin body use separate sprites, yet the next two checks show both
        // hold the same plain picture.
        assertNotSame(body.get(Direction.SOUTH).getSprite(), body.get(Direction.NORTH).getSprite());
        // Passing the base colour as the symbol colour too means the body shows no symbol
        // anywhere.
        assertPicture(pixels(body.get(Direction.SOUTH).getSprite()), coinBase, coinBase, 6, 6);
        assertPicture(pixels(body.get(Direction.NORTH).getSprite()), coinBase, coinBase, 6, 6);
        // The symbol pass has quads only on the south face.
        assertEquals(List.of(Direction.SOUTH), List.copyOf(symbol.keySet()));
        int coinSymbol = stored(ProcessedMoneyItemTemplate.COIN.symbolColor(coinData));
        // Base 0 means every pixel off the diagonal is fully transparent, and only the four symbol
        // cells are coloured.
        assertPicture(pixels(symbol.get(Direction.SOUTH).getSprite()), 0, coinSymbol, 6, 6);
        // The symbol quad sits 0.0005 further along z than the body's south face, within a
        // tolerance of 1e-6.
        assertEquals(z(body.get(Direction.SOUTH)) + 0.0005F, z(symbol.get(Direction.SOUTH)), 1.0E-6F);

        // The sticker bill is one pass, its symbol painted two rows lower, both faces from the same texture.
        ItemStack bill = give("Note", MoneyKind.BILL, "sticker_bill", 0.6F);
        MoneyItemData billData = bill.get(ModDataComponents.MONEY_DATA.get());
        List<Map<Direction, BakedQuad>> billPasses = passes(bill);
        assertEquals(1, billPasses.size());
        // The sticker bill's two faces share one sprite, and its picture includes the symbol, at
        // offset (6, 8).
        assertSame(billPasses.get(0).get(Direction.SOUTH).getSprite(), billPasses.get(0).get(Direction.NORTH).getSprite());
        assertPicture(pixels(billPasses.get(0).get(Direction.SOUTH).getSprite()), base(ProcessedMoneyItemTemplate.STICKER_BILL, billData),
                stored(ProcessedMoneyItemTemplate.STICKER_BILL.symbolColor(billData)), 6, 8);
    }

    @Test
    void aLookIsMadeOnceAndAnotherColourGetsItsOwnTextures() {
        ItemStack crown = give("Crown", MoneyKind.COIN, "cog_coin", 0.1F);
        TextureAtlasSprite sprite = passes(crown).get(0).get(Direction.SOUTH).getSprite();
        // Counted after the first cog coin's textures exist, so only looks made after this point
        // add to it.
        int textures = Minecraft.getInstance().getTextureManager().size();

        // More frames, and a second denomination with the same look, make no new texture.
        ItemStack twin = give("Twin Crown", MoneyKind.COIN, "cog_coin", 0.1F);
        // Extra ticks draw more frames; the sprite and the texture count must stay the same for a
        // look already made.
        TestGame.tick(server, 3);
        assertSame(sprite, passes(twin).get(0).get(Direction.SOUTH).getSprite());
        assertEquals(textures, Minecraft.getInstance().getTextureManager().size());

        ItemStack ruby = give("Ruby", MoneyKind.COIN, "cog_coin", 0.9F);
        assertNotSame(sprite, passes(ruby).get(0).get(Direction.SOUTH).getSprite());
        // Hue 0.9 is a new look, which gets its own sprite and three new textures.
        assertEquals(textures + 3, Minecraft.getInstance().getTextureManager().size());
    }

    @Test
    void moneyWithoutDataAndNeutralizedMoneyAreDrawnByTheTemplatesToo() throws IOException {
        // A plain coin takes the template's own colour and finish, with no symbol.
        int colour = CoinPalette.defaultBaseColor("coin");
        // Expected look data for a coin with no data, built from the template's default colour and
        // CoinPalette's hue, saturation and brightness for it. It is used only to compute the
        // expected base colour.
        MoneyItemData fallback = new MoneyItemData(new UUID(0L, 0L), "", "", "", 0, new UUID(0L, 0L), "", 0L, MoneyKind.COIN, "coin", colour,
                CoinPalette.baseHue(colour), CoinPalette.baseSaturation(colour), CoinPalette.baseBrightness(colour), 72, false);
        List<Map<Direction, BakedQuad>> plain = passes(new ItemStack(ModItems.COIN.get()));
        int plainBase = base(ProcessedMoneyItemTemplate.COIN, fallback);
        assertPicture(pixels(plain.get(0).get(Direction.SOUTH).getSprite()), plainBase, plainBase, 6, 6);
        // The second pass of a plain coin is all zero, so it shows no symbol.
        assertPicture(pixels(plain.get(1).get(Direction.SOUTH).getSprite()), 0, 0, 6, 6);

        // A neutralized bill keeps the bill's look but loses the symbol.
        MoneyItemData note = give("Note", MoneyKind.BILL, "vertical_bill", 0.3F).get(ModDataComponents.MONEY_DATA.get());
        ItemStack neutralized = new ItemStack(ModItems.NEUTRALIZED_BILL.get());
        // The neutralized bill reuses the note's data through MoneyItemData.neutralized.
        neutralized.set(ModDataComponents.MONEY_DATA.get(), MoneyItemData.neutralized(note));
        int noteBase = base(ProcessedMoneyItemTemplate.VERTICAL_BILL, note);
        // Base colour on every pixel, so the neutralized bill keeps the note's tint but shows no
        // symbol.
        assertPicture(pixels(passes(neutralized).get(0).get(Direction.SOUTH).getSprite()), noteBase, noteBase, 6, 6);
    }
}
