// The example: the host's part of a single-player game in the stand-in (not the game's code). It
// loads the mods, starts an integrated server with a world under run/, joins a player and reads
// typed lines: "/..." is a chat command of the current player, "help" lists the other verbs.
package example;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.ClassPathData;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.StandInLoader;
import org.lwjgl.glfw.GLFW;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Main {
    /**
     * One action per verb; it gets the whole split line, so args[0] is the verb's own name and its
     * arguments start at index 1. Any exception it throws is caught in handle and printed, so a
     * bad argument never ends the loop.
     */
    private interface Verb {
        void run(String[] args) throws Exception;
    }

    /**
     * The integrated server, already set up by main before the constructor runs; every tick,
     * command and player lookup goes through it.
     */
    private final MinecraftServer server;
    /**
     * Keyed by the first word of a line. LinkedHashMap keeps registration order, which is the
     * order help prints. A name registered twice keeps its first place but runs the last action.
     */
    private final Map<String, Verb> verbs = new LinkedHashMap<>();
    /**
     * Filled together with verbs by verb(), with the same keys; args() also reads it to show a
     * verb's usage when an argument is missing.
     */
    private final Map<String, String> help = new LinkedHashMap<>();
    /**
     * The server-side player the verbs act on; only switchTo sets it, and main joins a first
     * player before any line is read.
     */
    private ServerPlayer player;
    /**
     * Cleared only by quit; main checks it before reading each further line.
     */
    private boolean running = true;

    /**
     * Only registers the verbs; none of them runs until handle looks one up.
     */
    private Main(MinecraftServer server) {
        this.server = server;
        verb("help", "list the verbs", args -> help.forEach((name, text) -> System.out.println("  " + name + " - " + text)));
        verb("mods", "list the loaded mods, what they registered and their creative tabs", args -> listRegistrations());
        // A missing name makes args[1] throw ArrayIndexOutOfBoundsException, which handle reports
        // together with this verb's usage text.
        verb("join", "<name>: a player joins and the client plays as them", args -> join(args[1]));
        verb("as", "<name>: the client plays as that player", args -> {
            // online throws for an unknown name before switchTo runs, so the current player stays
            // as it was.
            switchTo(online(args[1]));
            // That player's client catches up with one frame: their open screen refreshes from the world.
            Minecraft.getInstance().tick();
        });
        verb("op", "<name>: makes the player an operator, as a server owner would", args -> server.getPlayerList().op(online(args[1]).getGameProfile()));
        // The count defaults to 1; a count that isn't a number throws NumberFormatException, which
        // handle prints as a failure.
        verb("give", "<item id> [count]: puts items in the player's inventory", args -> give(args[1], args.length > 2 ? Integer.parseInt(args[2]) : 1));
        verb("select", "<0-8>: selects a hotbar slot", args -> {
            // The number is written straight into the selected field with no range check; held()
            // then reports from the client's player.
            player.getInventory().selected = Integer.parseInt(args[1]);
            held();
        });
        verb("inventory", "lists the player's inventory", args -> inventory());
        verb("held", "the held item, its name and tooltip", args -> held());
        verb("place", "<x> <y> <z>: places the held block there, on the block below", args -> {
            // The hit is on the centre of the UP face of the block below, as a click on a block's
            // top: "place 0 65 0" aims at 0 64 0, so the placed block lands at 0 65 0.
            BlockPos pos = pos(args, 1);
            useOn(new BlockHitResult(Vec3.atCenterOf(pos.below()), Direction.UP, pos.below(), false));
        });
        // Unlike place, the hit is on the block itself; pos is parsed twice from the same words,
        // so both calls give the same position.
        verb("use", "<x> <y> <z>: uses the block there with the held item", args -> useOn(new BlockHitResult(Vec3.atCenterOf(pos(args, 1)), Direction.UP, pos(args, 1), false)));
        verb("break", "<x> <y> <z>: breaks the block there", args -> {
            player.gameMode.destroyBlock(pos(args, 1));
            tick(1);
        });
        verb("walk", "<x> <y> <z>: the player walks there (and picks up the items at their feet)", args -> {
            // atBottomCenterOf puts the feet at the middle of the block's floor, for example 3 64
            // -2 becomes 3.5, 64.0, -1.5; the tick lets item pickup happen.
            player.setPos(Vec3.atBottomCenterOf(pos(args, 1)));
            tick(1);
        });
        // Any fifth word other than "on" turns the signal off.
        verb("power", "<x> <y> <z> on|off: a redstone signal next to the block there", args -> player.serverLevel().setPowered(pos(args, 1), args[4].equals("on")));
        // side() parses the face name case-insensitively; an unknown name throws from
        // Direction.valueOf and is printed as a failure.
        verb("insert", "<x> <y> <z> <up|down|north|south|east|west>: a hopper or pipe at that face of the block puts the held stack in", args -> insert(pos(args, 1), side(args[4])));
        // The count is a per-slot limit (64 by default), so one extract can take more than that in
        // total across slots.
        verb("extract", "<x> <y> <z> <face> [count]: a hopper or pipe at that face of the block takes items out into the inventory", args -> extract(pos(args, 1), side(args[4]), args.length > 5 ? Integer.parseInt(args[5]) : 64));
        verb("useitem", "uses the held item", args -> {
            System.out.println(player.gameMode.useItem(player, player.serverLevel(), player.getMainHandItem(), InteractionHand.MAIN_HAND));
            tick(1);
        });
        // Any second word, not just "all", drops the whole stack.
        verb("drop", "[all]: drops one of the held item (or the whole stack), as the drop key does", args -> drop(args.length > 1));
        verb("screen", "shows the current screen: its text, items, widgets and images", args -> screen());
        verb("fills", "[#rrggbb]: the rectangles filled with one colour in this frame (only that colour if given), such as a graph's points", args -> fills(args.length > 1 ? args[1] : null));
        verb("entities", "[radius]: the entities the player sees nearby (8 blocks by default), with their name tags", args -> entities(args.length > 1 ? Double.parseDouble(args[1]) : 8.0));
        // The remaining words are joined with single spaces, so "press Create New World" matches a
        // button showing "Create New World" even if the words were separated by several spaces.
        verb("press", "<text>: presses the button showing that text", args -> press(String.join(" ", java.util.Arrays.copyOfRange(args, 1, args.length))));
        // Button 0 is the left mouse button.
        verb("click", "<x> <y>: clicks the screen there", args -> click(Double.parseDouble(args[1]), Double.parseDouble(args[2]), 0));
        verb("scroll", "<x> <y> <amount>: scrolls the screen there", args -> {
            // Only the vertical amount is given; the horizontal scroll is always 0.
            currentScreen().mouseScrolled(Double.parseDouble(args[1]), Double.parseDouble(args[2]), 0.0, Double.parseDouble(args[3]));
            tick(1);
        });
        verb("type", "<field #> <text>: clicks into the text field (numbered by 'screen') and types (each key pressed, then its character)", args -> type(Integer.parseInt(args[1]), line(args, 2)));
        verb("write", "<text>: types into what the screen has focused, such as an area clicked into (each key pressed, then its character)", args -> {
            keys(line(args, 1));
            tick(1);
        });
        verb("key", "<escape|enter|backspace|tab|e>: presses a key on the screen", args -> key(args[1]));
        // "shift" makes a quick move, "right" a right-button pickup, and anything else, including
        // no word, a left-button pickup.
        verb("slot", "<n> [shift|right]: clicks a slot of the open menu", args -> slot(Integer.parseInt(args[1]), args.length > 2 ? args[2] : ""));
        verb("close", "closes the screen", args -> {
            // onClose is left to the screen itself; the tick lets the client show what replaces
            // it.
            currentScreen().onClose();
            tick(1);
        });
        verb("frame", "<x> <y> <z>: hangs an item frame on top of that block and puts one of the held item in it", args -> frame(pos(args, 1)));
        verb("look", "<x> <y> <z>: faces that point; what the crosshair is on, and any tooltip drawn over the game", args -> look(Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3])));
        verb("jei", "browses JEI: categories with their recipes and catalysts, info pages, click areas, the open screen's extra areas", args -> jei());
        verb("sprites", "the textures the held item is drawn with, per face: size, main colour, pixels of other colours", args -> sprites());
        verb("hold", "<ticks> [keep]: holds the use key on the held item that long, then lets go (keep: still held)", args -> hold(Integer.parseInt(args[1]), args.length > 2));
        verb("release", "lets go of the use key", args -> release());
        verb("leftclick", "clicks the left mouse button: attacks what the crosshair is on, unless a mod takes the click", args -> leftClick());
        verb("interact", "uses the hand on the entity the crosshair is on", args -> interact());
        verb("view", "[ms]: what the frame draws in the world: each model's arms (pitch/yaw/roll) and the items; watched that long, each change", args -> view(args.length > 1 ? Integer.parseInt(args[1]) : 0));
        // Any word other than "third" selects first person.
        verb("camera", "first|third: the view key (F5)", args -> Minecraft.getInstance().options.setCameraType(args[1].equals("third") ? net.minecraft.client.CameraType.THIRD_PERSON_BACK : net.minecraft.client.CameraType.FIRST_PERSON));
        verb("wait", "[ticks]: lets the game run (1 tick by default)", args -> tick(args.length > 1 ? Integer.parseInt(args[1]) : 1));
        verb("save", "saves the world", args -> {
            // saveAll writes the world to disk without stopping anything.
            server.saveAll();
            System.out.println("Saved the world");
        });
        // main stops reading after this line and then calls stopServer.
        verb("quit", "saves and stops", args -> running = false);
    }

    /**
     * Reads three integers starting at index from: for ["walk", "1", "64", "-3"] and from 1 this
     * gives (1, 64, -3). Fewer words throw ArrayIndexOutOfBoundsException, which handle turns into
     * a usage message.
     */
    private static BlockPos pos(String[] args, int from) {
        return new BlockPos(Integer.parseInt(args[from]), Integer.parseInt(args[from + 1]), Integer.parseInt(args[from + 2]));
    }

    /**
     * Rebuilds the rest of the line from index from on, with single spaces between the words.
     */
    private static String line(String[] args, int from) {
        return String.join(" ", java.util.Arrays.copyOfRange(args, from, args.length));
    }

    private void give(String id, int count) {
        // ResourceLocation.parse throws on an id with characters it does not allow; an id it
        // accepts but that isn't registered is rejected by the null check below.
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        if (item == null) {
            throw new IllegalArgumentException("No item " + id);
        }
        player.getInventory().add(new ItemStack(item, count));
        // The tick lets the change reach the client before the inventory is listed.
        tick(1);
        inventory();
    }

    /**
     * Count first, then the name shown on hover, for example "3 x Stone"; the item and message
     * describers all share this form.
     */
    private static String describe(ItemStack stack) {
        return stack.getCount() + " x " + stack.getHoverName().getString();
    }

    private void inventory() {
        // Walks every slot of the inventory container, not just the hotbar; empty slots are
        // skipped and the selected hotbar slot is marked as held.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!stack.isEmpty()) {
                System.out.println("  slot " + slot + (slot == player.getInventory().selected ? " (held)" : "") + ": " + describe(stack));
            }
        }
    }

    private void held() {
        Minecraft client = Minecraft.getInstance();
        // Reads the client's player, so it shows what the client currently sees rather than what
        // the server holds.
        ItemStack stack = client.player.getMainHandItem();
        if (stack.isEmpty()) {
            System.out.println("Holding nothing");
            return;
        }
        System.out.println("Holding " + describe(stack) + " (" + BuiltInRegistries.ITEM.getKey(stack.getItem()) + ")");
        // The tooltip is built with an empty registry access and the normal, not advanced, flag,
        // so advanced-only lines are left out.
        stack.getTooltipLines(Item.TooltipContext.of(RegistryAccess.EMPTY), client.player, TooltipFlag.NORMAL)
                .forEach(line -> System.out.println("  | " + line.getString()));
        if (stack.isDamageableItem()) {
            // Remaining uses are max minus damage: a tool with max 250 and damage 10 prints "240 /
            // 250".
            System.out.println("  durability bar: " + (stack.getMaxDamage() - stack.getDamageValue()) + " / " + stack.getMaxDamage());
        }
    }

    private void fills(String colour) {
        // A fresh frame is rendered, so the list reflects the current state. The colour is masked
        // to its low 24 bits, which drops alpha, and printed as six lowercase hex digits.
        Minecraft.getInstance().render(0.0F).drawnFills().stream()
                .map(fill -> String.format("#%06x %dx%d at %d,%d", fill.color() & 0xFFFFFF, fill.width(), fill.height(), fill.x(), fill.y()))
                .filter(line -> colour == null || line.startsWith(colour.toLowerCase(java.util.Locale.ROOT) + " "))
                .distinct()
                .forEach(line -> System.out.println("  " + line));
    }

    private static Direction side(String name) {
        // "north" becomes NORTH; names outside the six enum constants throw
        // IllegalArgumentException.
        return Direction.valueOf(name.toUpperCase(java.util.Locale.ROOT));
    }

    /** As a pipe does: the held stack is offered to the block's item handler on that face, slot by slot; the rest stays in the hand. */
    private void insert(BlockPos pos, Direction face) {
        // The handler is looked up for that face, so a block can take items on some faces and not
        // on others.
        net.neoforged.neoforge.items.IItemHandler handler = player.serverLevel().getCapability(net.neoforged.neoforge.capabilities.Capabilities.ItemHandler.BLOCK, pos, face);
        if (handler == null) {
            System.out.println("Nothing there takes items");
            return;
        }
        ItemStack held = player.getMainHandItem();
        // The handler is given a copy, never the stack object in the hand.
        ItemStack rest = held.copy();
        // Each insertItem returns what didn't fit, and that goes on to the next slot. With 64
        // held, if slot 0 takes 40 and returns 24 and slot 1 takes the 24, the loop stops at an
        // empty rest.
        for (int slot = 0; slot < handler.getSlots() && !rest.isEmpty(); slot++) {
            rest = handler.insertItem(slot, rest, false);
        }
        System.out.println("Went in: " + (held.getCount() - rest.getCount()) + "; still held: " + describe(rest));
        // What is left, possibly empty, replaces the held stack in the selected slot, which is how
        // the hand loses what went in.
        player.getInventory().setItem(player.getInventory().selected, rest);
        tick(1);
    }

    /** As a hopper below or a pipe does: up to count items from every slot the block's item handler shows on that face go into the inventory. */
    private void extract(BlockPos pos, Direction face, int count) {
        net.neoforged.neoforge.items.IItemHandler handler = player.serverLevel().getCapability(net.neoforged.neoforge.capabilities.Capabilities.ItemHandler.BLOCK, pos, face);
        if (handler == null) {
            System.out.println("Nothing there gives items");
            return;
        }
        boolean any = false;
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            // Takes up to count from each slot in turn, with simulate off, so the items really
            // leave the block.
            ItemStack taken = handler.extractItem(slot, count, false);
            if (!taken.isEmpty()) {
                any = true;
                System.out.println("Came out: " + describe(taken));
                // If add returns false, meaning the inventory did not take the stack, it is
                // dropped at the player so nothing is lost.
                if (!player.getInventory().add(taken)) {
                    player.drop(taken, false);
                }
            }
        }
        if (!any) {
            System.out.println("Nothing came out");
        }
        tick(1);
    }

    private void useOn(BlockHitResult hit) {
        // Prints the interaction result the game mode returns, such as whether the use did
        // anything.
        System.out.println(player.gameMode.useItemOn(player, player.serverLevel(), player.getMainHandItem(), InteractionHand.MAIN_HAND, hit));
        tick(1);
    }

    private void drop(boolean all) {
        ItemStack held = player.getMainHandItem();
        // split takes the items out of the held stack itself, so the hand shrinks by one, or to
        // empty with all; on an empty hand both stacks are empty.
        ItemStack dropped = held.split(all ? held.getCount() : 1);
        player.drop(dropped, false, true);
        System.out.println("Dropped " + describe(dropped));
        tick(1);
    }

    private Screen currentScreen() {
        // Throws rather than returning null, so every verb that needs a screen fails with "No
        // screen is open".
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) {
            throw new IllegalStateException("No screen is open");
        }
        return screen;
    }

    private List<AbstractWidget> widgets() {
        // Only visible AbstractWidget children, in the screen's children order; this order is the
        // "#n" numbering that screen prints.
        return currentScreen().children().stream()
                .filter(child -> child instanceof AbstractWidget widget && widget.visible)
                .map(child -> (AbstractWidget) child)
                .toList();
    }

    private void screen() {
        Minecraft client = Minecraft.getInstance();
        if (client.screen == null) {
            System.out.println("No screen is open");
            return;
        }
        // Renders a frame first, so the text, items, images and tooltip listed are those of the
        // current state.
        GuiGraphics frame = client.render(0.0F);
        System.out.println("Screen: " + client.screen.getTitle().getString() + " (" + client.screen.getClass().getSimpleName() + ")");
        // A TreeMap keyed by y prints rows from top to bottom, and texts on the same y are joined
        // in drawing order: "Inventory" at 8,20 and "Count" at 100,20 become "y20:  [8] Inventory
        // [100] Count".
        Map<Integer, StringBuilder> rows = new java.util.TreeMap<>();
        for (GuiGraphics.DrawnText text : frame.drawnText()) {
            rows.computeIfAbsent(text.y(), y -> new StringBuilder()).append("  [").append(text.x()).append("] ").append(text.text());
        }
        rows.forEach((y, row) -> System.out.println("  y" + y + ":" + row));
        for (GuiGraphics.DrawnItem item : frame.drawnItems()) {
            System.out.println("  item at " + item.x() + "," + item.y() + ": " + describe(item.stack()));
        }
        List<AbstractWidget> widgets = widgets();
        for (int i = 0; i < widgets.size(); i++) {
            AbstractWidget widget = widgets.get(i);
            String value = widget instanceof EditBox box ? " = \"" + box.getValue() + "\"" : "";
            System.out.println("  #" + i + " " + widget.getClass().getSimpleName() + " '" + widget.getMessage().getString() + "'" + value
                    + " at " + widget.getX() + "," + widget.getY() + " " + widget.getWidth() + "x" + widget.getHeight() + (widget.active ? "" : " (inactive)"));
        }
        // Images that lie wholly inside a listed widget are left out, since the widget line
        // already covers them.
        images(frame.drawnImages(), widgets).forEach(line -> System.out.println("  image " + line));
        // Each distinct texture with no file on the class path is reported once.
        frame.drawnImages().stream().map(GuiGraphics.DrawnImage::texture).distinct().filter(texture -> !ClassPathData.hasAsset(texture))
                .forEach(texture -> System.out.println("  missing image: no file for " + texture));
        frame.tooltipLines().forEach(line -> System.out.println("  tooltip: " + line));
    }

    /**
     * The images drawn outside the widgets listed: texture name, rectangle, and "dimmed" when drawn darker.
     * The pieces of one sliced frame (input_left, input_middle, ...) drawn one after another make one line.
     */
    private static List<String> images(List<GuiGraphics.DrawnImage> drawn, List<AbstractWidget> widgets) {
        // frame is the prefix of the sliced frame whose pieces are being merged into the last
        // line; firstPiece and lastPiece are the first and latest piece names seen for it, and box
        // holds left, top, right, bottom.
        List<String> lines = new java.util.ArrayList<>();
        String frame = null;
        String firstPiece = null;
        String lastPiece = null;
        int[] box = null;
        for (GuiGraphics.DrawnImage image : drawn) {
            int right = image.x() + image.width();
            int bottom = image.y() + image.height();
            // An image wholly inside any widget's rectangle is skipped; lastPiece is not updated
            // then, so such images don't break the grouping of the pieces around them.
            if (widgets.stream().anyMatch(w -> image.x() >= w.getX() && image.y() >= w.getY() && right <= w.getX() + w.getWidth() && bottom <= w.getY() + w.getHeight())) {
                continue;
            }
            // Keeps the file name without folders or ".png": a texture path ending in
            // "/input_left.png" gives "input_left".
            String name = image.texture().getPath().replaceAll(".*/|\\.png$", "");
            // A piece is a lowercase word, an underscore, and a name ending in a side word; its
            // prefix before the first underscore names the frame, so "input_left" gives "input",
            // while "slot" gives null.
            String piece = name.matches("[a-z]+_.*(left|right|top|bottom|middle|center)") ? name.substring(0, name.indexOf('_')) : null;
            // Merges a piece into the current frame unless it repeats the first piece right after
            // a different one. In input_left, input_middle, input_right, input_left, the second
            // input_left starts a new line, while input_middle drawn twice in a row merges. frame
            // starts as null, so box is always set before this branch runs.
            if (piece != null && piece.equals(frame) && !(name.equals(firstPiece) && !name.equals(lastPiece))) {
                // The box grows to the union of the two rectangles, and the last line is rewritten
                // with the merged size, without the dimmed mark.
                box = new int[] {Math.min(box[0], image.x()), Math.min(box[1], image.y()), Math.max(box[2], right), Math.max(box[3], bottom)};
                lines.set(lines.size() - 1, frame + " at " + box[0] + "," + box[1] + " " + (box[2] - box[0]) + "x" + (box[3] - box[1]));
            } else {
                box = new int[] {image.x(), image.y(), right, bottom};
                firstPiece = name;
                // A non-piece image sets frame to null, so the next piece always starts a new
                // line.
                frame = piece;
                lines.add((piece != null ? piece : name) + " at " + image.x() + "," + image.y() + " " + image.width() + "x" + image.height() + (image.tint() < 1.0F ? " (dimmed)" : ""));
            }
            lastPiece = name;
        }
        return lines;
    }

    private void entities(double radius) {
        Minecraft client = Minecraft.getInstance();
        // The area searched is the player's box grown by radius on every side, a box rather than a
        // sphere; anything with the player's own UUID is left out.
        for (Entity entity : client.level.getEntities(client.player, client.player.getBoundingBox().inflate(radius), entity -> !entity.getUUID().equals(client.player.getUUID()))) {
            // Item entities show their stack, thrown items the item they show, and players their
            // name; other entities show only their type.
            String what = entity instanceof ItemEntity item ? " " + describe(item.getItem()) : entity instanceof net.minecraft.world.entity.projectile.ItemSupplier thrown ? " " + describe(thrown.getItem()) : entity instanceof Player ? " " + entity.getName().getString() : "";
            // A name tag is listed only when the custom name is both set and shown.
            String nameTag = entity.isCustomNameVisible() && entity.getCustomName() != null ? " with name tag '" + entity.getCustomName().getString() + "'" : "";
            System.out.printf("  %s%s%s%s at %.1f %.1f %.1f%n", entity.getType(), what, entity.isInvisible() ? " (invisible)" : "", nameTag, entity.getX(), entity.getY(), entity.getZ());
        }
    }

    /** As a player hangs an item frame on the top of a block, then puts the held item in it. */
    private void frame(BlockPos pos) {
        net.minecraft.world.entity.decoration.ItemFrame frame = new net.minecraft.world.entity.decoration.ItemFrame(net.minecraft.world.entity.EntityType.ITEM_FRAME, player.serverLevel());
        // Centred on the block in x and z, and at its top in y.
        frame.setPos(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5);
        // split(1) takes one item out of the held stack, so the hand keeps the rest.
        frame.setItem(player.getMainHandItem().split(1));
        player.serverLevel().addFreshEntity(frame);
        System.out.println("Framed " + describe(frame.getItem()) + " on top of " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
        tick(1);
    }

    /** Turns the player's head to the point; then what the crosshair is on, and the tooltip drawn over the game that frame. */
    private void look(double x, double y, double z) {
        Vec3 eye = player.getEyePosition();
        // The offsets run from the eyes, not the feet, which is where the crosshair's line starts.
        double dx = x - eye.x, dy = y - eye.y, dz = z - eye.z;
        // Yaw 0 faces +z and grows towards -x, hence atan2(-dx, dz): a point straight along +x (dx
        // 1, dz 0) gives -90 degrees.
        player.setYRot((float) Math.toDegrees(Math.atan2(-dx, dz)));
        // Pitch is negative when looking up: one block up and one block away gives atan2(1, 1),
        // which is 45 degrees, so the pitch is -45.
        player.setXRot((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
        // The tick lets the client work out what the crosshair is on and draw a frame, which the
        // last frame's tooltip is read from.
        tick(1);
        Minecraft client = Minecraft.getInstance();
        System.out.println(client.hitResult instanceof net.minecraft.world.phys.EntityHitResult hit
                ? "The crosshair is on " + hit.getEntity().getType() + (hit.getEntity() instanceof net.minecraft.world.entity.decoration.ItemFrame frame ? " holding " + describe(frame.getItem()) : "")
                : "The crosshair is on no entity");
        client.getLastFrame().tooltipLines().forEach(line -> System.out.println("  tooltip: " + line));
    }

    /** JEI as a player browses it: each category with its catalysts and recipes, the info pages, click areas, and the areas kept clear on the open screen. */
    private void jei() {
        mezz.jei.library.StandInJeiRuntime jei = mezz.jei.library.StandInJeiRuntime.get();
        jei.getCategories().forEach(category -> jeiCategory(jei, category));
        for (mezz.jei.library.StandInJeiRuntime.IngredientInfo info : jei.getIngredientInfo()) {
            // Each ingredient of an info page is cast to ItemStack to be described.
            System.out.println("Info page for " + info.ingredients().stream().map(ingredient -> describe((ItemStack) ingredient)).toList() + ": " + info.description().stream().map(Component::getString).toList());
        }
        for (mezz.jei.library.StandInJeiRuntime.ClickArea area : jei.getClickAreas()) {
            System.out.println("Click area on " + area.screenClass().getSimpleName() + " " + area.area() + " opens " + area.recipeTypes().stream().map(type -> type.getUid().toString()).toList());
        }
        // Extra areas are asked only for a container screen; its left, top and size are printed
        // beside them so the areas can be compared with it.
        if (Minecraft.getInstance().screen instanceof net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?> screen) {
            System.out.println("Extra areas on " + screen.getClass().getSimpleName() + " " + screen.getGuiLeft() + "," + screen.getGuiTop() + " " + screen.getXSize() + "x" + screen.getYSize() + ": " + jei.getGuiExtraAreas(screen));
        }
    }

    /**
     * Typed on T, so the recipe class's cast gives layout a recipe of the category's own type.
     */
    private <T> void jeiCategory(mezz.jei.library.StandInJeiRuntime jei, mezz.jei.api.recipe.category.IRecipeCategory<T> category) {
        System.out.println("Category '" + category.getTitle().getString() + "' (" + category.getRecipeType().getUid() + "), catalysts " + jei.getCatalysts(category.getRecipeType()).stream().map(Main::describe).toList());
        for (Object recipe : jei.getRecipes(category.getRecipeType())) {
            // A fresh GuiGraphics for each recipe, so the text listed afterwards is only what that
            // recipe's layout drew.
            GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance());
            for (mezz.jei.library.StandInJeiRuntime.Slot slot : jei.layout(category, category.getRecipeType().getRecipeClass().cast(recipe), graphics)) {
                System.out.println("  " + slot.role() + " at " + slot.x() + "," + slot.y() + ": " + slot.stacks().stream().map(Main::describe).toList());
            }
            System.out.println("  text: " + graphics.drawnText().stream().map(GuiGraphics.DrawnText::text).toList());
        }
    }

    /** The textures the held item's model draws with, per pass and face: size, UVs, main colour, and where other colours are. */
    private void sprites() {
        Minecraft client = Minecraft.getInstance();
        ItemStack stack = client.player.getMainHandItem();
        // The stack is encoded to NBT through its codec; the regex unwraps "StringTag[value=X]" to
        // X so the printout is shorter.
        System.out.println("Holding " + describe(stack) + ": " + ItemStack.CODEC.encodeStart(net.minecraft.nbt.NbtOps.INSTANCE, stack).getOrThrow().toString().replaceAll("StringTag\\[value=([^\\]]*)]", "$1"));
        // Holds atlas locations already handled, so each texture's pixels are read at most once.
        java.util.Set<ResourceLocation> shown = new java.util.HashSet<>();
        int passNumber = 0;
        for (net.minecraft.client.resources.model.BakedModel pass : client.getItemRenderer().getModel(stack, client.level, client.player, 0).getRenderPasses(stack, true)) {
            passNumber++;
            // Null for the side asks for the quads that are not culled by a face.
            for (net.minecraft.client.renderer.block.model.BakedQuad quad : pass.getQuads(null, null, net.minecraft.util.RandomSource.create())) {
                net.minecraft.client.renderer.texture.TextureAtlasSprite sprite = quad.getSprite();
                String where = "  pass " + passNumber + ", " + quad.getDirection() + " face: " + sprite.atlasLocation();
                // The pixels can only be read when the texture is a DynamicTexture.
                if (!shown.add(sprite.atlasLocation()) || !(client.getTextureManager().getTexture(sprite.atlasLocation()) instanceof net.minecraft.client.renderer.texture.DynamicTexture texture)) {
                    System.out.println(where + (shown.contains(sprite.atlasLocation()) ? " (as above)" : " (no texture made in the game)"));
                    continue;
                }
                com.mojang.blaze3d.platform.NativeImage image = texture.getPixels();
                // Groups pixel positions by colour; LinkedHashMap keeps colours in the order first
                // met, scanning row by row from the top.
                Map<Integer, List<String>> byColour = new LinkedHashMap<>();
                for (int y = 0; y < image.getHeight(); y++) {
                    for (int x = 0; x < image.getWidth(); x++) {
                        byColour.computeIfAbsent(image.getPixelRGBA(x, y), colour -> new java.util.ArrayList<>()).add(x + "," + y);
                    }
                }
                // The main colour is the one with the most pixels; on a tie the first colour met
                // wins, and an image with no pixels makes orElseThrow throw.
                int main = byColour.entrySet().stream().max(java.util.Comparator.comparingInt(entry -> entry.getValue().size())).orElseThrow().getKey();
                System.out.println(where + ", " + image.getWidth() + "x" + image.getHeight() + ", uv " + sprite.getU0() + "-" + sprite.getU1() + " x " + sprite.getV0() + "-" + sprite.getV1()
                        + ", mostly " + colour(main) + " (" + byColour.get(main).size() + " px)");
                byColour.forEach((colour, pixels) -> {
                    // The main colour and fully transparent pixels are left out; every other
                    // colour is listed with all its positions.
                    if (colour != main && colour >>> 24 != 0) {
                        System.out.println("    " + colour(colour) + " at " + String.join(" ", pixels));
                    }
                });
            }
        }
    }

    /** A pixel of a game image (alpha, blue, green, red) as #RRGGBB. */
    private static String colour(int abgr) {
        // Swaps red and blue into #RRGGBB: 0xFF0000FF (alpha FF, blue 00, green 00, red FF) gives
        // "#FF0000". Alpha 0 reads "transparent", and any alpha other than 255 is appended, as in
        // " alpha 128".
        int alpha = abgr >>> 24;
        return alpha == 0 ? "transparent" : String.format("#%06X", (abgr & 0xFF) << 16 | abgr & 0xFF00 | abgr >>> 16 & 0xFF) + (alpha == 255 ? "" : " alpha " + alpha);
    }

    /** As the use key held down: the item is used, the game runs, and unless kept the key is let go. */
    private void hold(int ticks, boolean keep) {
        // Use starts only if the player isn't already using an item, so "hold 10 keep" followed by
        // "hold 10" goes on with the same use rather than starting over.
        if (!player.isUsingItem()) {
            System.out.println(player.gameMode.useItem(player, player.serverLevel(), player.getMainHandItem(), InteractionHand.MAIN_HAND));
        }
        tick(ticks);
        // Reports how long the use has lasted so far, or that it has already ended, for example
        // once an item is used up.
        System.out.println(player.isUsingItem() ? "Using " + describe(player.getUseItem()) + " for " + player.getTicksUsingItem() + " ticks" : "Not using an item");
        if (!keep) {
            release();
        }
    }

    private void release() {
        // Tells the player to stop using the item, then the tick lets the result reach the client.
        player.releaseUsingItem();
        System.out.println("Let go; holding " + describe(player.getMainHandItem()));
        tick(1);
    }

    /** The mouse button goes down and up; if the game gets the press, it attacks the entity under the crosshair or swings at the air. */
    private void leftClick() {
        Minecraft client = Minecraft.getInstance();
        // onPress returning false means the press was consumed, and then neither attack nor swing
        // runs.
        if (!client.mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0)) {
            System.out.println("A mod took the click");
        } else if (client.screen == null && client.hitResult instanceof net.minecraft.world.phys.EntityHitResult hit) {
            System.out.println("Attacks " + hit.getEntity().getType());
            player.attack(hit.getEntity());
        } else if (client.screen == null) {
            System.out.println("Swings at the air");
            player.swing(InteractionHand.MAIN_HAND);
        }
        // The release is always sent, even after a consumed press, so the button never stays down.
        client.mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
        tick(1);
        System.out.println("Holding " + describe(player.getMainHandItem()));
    }

    private void interact() {
        // Relies on the hit result from the client's last tick; look updates it.
        if (!(Minecraft.getInstance().hitResult instanceof net.minecraft.world.phys.EntityHitResult hit)) {
            System.out.println("The crosshair is on no entity");
            return;
        }
        // Prints the entity type and the interaction result the player gets.
        System.out.println(hit.getEntity().getType() + ": " + player.interactOn(hit.getEntity(), InteractionHand.MAIN_HAND));
        tick(1);
    }

    /** Frames drawn for that long (one if 0): per thing drawn, its model's arms (rotation in degrees) and the items drawn with it, at each change. */
    private void view(int millis) throws InterruptedException {
        Minecraft client = Minecraft.getInstance();
        System.out.println(client.player.getName().getString() + " sees (" + (client.options.getCameraType().isFirstPerson() ? "first person" : "third person") + "):");
        long start = System.currentTimeMillis();
        Map<String, List<String>> last = new LinkedHashMap<>();
        do {
            // Each pass renders a frame, then reads the world frame just drawn.
            client.render(0.0F);
            Map<String, List<String>> seen = new LinkedHashMap<>();
            for (Minecraft.Drawn drawn : client.getLastWorldFrame()) {
                // Keeps only arm parts, item entries (those with " x ") and "geo " models;
                // everything else drawn is ignored.
                if (drawn.what().contains("_arm ") || drawn.what().contains(" x ") || drawn.what().startsWith("geo ")) {
                    seen.computeIfAbsent(drawn.owner(), owner -> new java.util.ArrayList<>()).add(drawn.what());
                }
            }
            long at = System.currentTimeMillis() - start;
            seen.forEach((owner, what) -> {
                // An owner is printed only when its list differs from the previous frame, so the
                // first frame prints everyone and a still scene prints once; owners that vanish
                // are not reported.
                if (!what.equals(last.get(owner))) {
                    // Counts repeats while keeping first-seen order: ["a", "a", "b"] prints "2
                    // times a, b".
                    Map<String, Long> counted = what.stream().collect(java.util.stream.Collectors.groupingBy(w -> w, LinkedHashMap::new, java.util.stream.Collectors.counting()));
                    System.out.println((millis > 0 ? "  at " + at + " ms, " : "  ") + owner + ": "
                            + counted.entrySet().stream().map(e -> e.getValue() > 1 ? e.getValue() + " times " + e.getKey() : e.getKey()).collect(java.util.stream.Collectors.joining(", ")));
                }
            });
            last.clear();
            last.putAll(seen);
            // With a duration, frames are 40 ms apart; do-while makes a duration of 0 draw exactly
            // one frame.
            Thread.sleep(millis > 0 ? 40 : 0);
        } while (System.currentTimeMillis() - start < millis);
    }

    private void click(double x, double y, int button) {
        Screen screen = currentScreen();
        // The mouse position is set first, so what the screen reads from the pointer matches the
        // click.
        Minecraft.getInstance().mouseHandler.setPosition(x, y);
        // Press, then release, at the same point, as a full click does.
        screen.mouseClicked(x, y, button);
        screen.mouseReleased(x, y, button);
        tick(1);
    }

    private void press(String text) {
        // The first visible widget that isn't a text field and whose message equals the text,
        // ignoring case.
        AbstractWidget button = widgets().stream()
                .filter(widget -> !(widget instanceof EditBox) && widget.getMessage().getString().equalsIgnoreCase(text))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No button shows '" + text + "'"));
        // An inactive button is still clicked; the note just explains why nothing may change.
        if (!button.active) {
            System.out.println("'" + text + "' is greyed out: pressing it does nothing");
        }
        // Clicks the centre: a button at 10,20 of size 100x20 gets a click at 60.0, 30.0.
        click(button.getX() + button.getWidth() / 2.0, button.getY() + button.getHeight() / 2.0, 0);
    }

    private void type(int field, String text) {
        // field counts only the visible EditBox widgets, in children order; an index past the last
        // one throws.
        AbstractWidget box = widgets().stream().filter(widget -> widget instanceof EditBox).toList().get(field);
        // Clicks one pixel inside the left edge at mid-height, which focuses the field before
        // typing.
        click(box.getX() + 1.0, box.getY() + box.getHeight() / 2.0, 0);
        keys(text);
        tick(1);
    }

    private void keys(String text) {
        for (char character : text.toCharArray()) {
            // As on a keyboard: the key goes down (letters, digits and space have a key of the same code), then its character is typed.
            int key = Character.isLetterOrDigit(character) && character < 128 ? Character.toUpperCase(character) : character == ' ' ? GLFW.GLFW_KEY_SPACE : GLFW.GLFW_KEY_UNKNOWN;
            // The screen is checked again before each step, since a key can close it partway
            // through the text.
            if (key != GLFW.GLFW_KEY_UNKNOWN && Minecraft.getInstance().screen != null) {
                Minecraft.getInstance().screen.keyPressed(key, 0, 0);
            }
            if (Minecraft.getInstance().screen != null) {
                Minecraft.getInstance().screen.charTyped(character, 0);
            }
        }
    }

    private void key(String name) {
        // Only these five names are known; any other throws and is reported as a failure.
        int code = switch (name) {
            case "escape" -> GLFW.GLFW_KEY_ESCAPE;
            case "enter" -> GLFW.GLFW_KEY_ENTER;
            case "backspace" -> GLFW.GLFW_KEY_BACKSPACE;
            case "tab" -> GLFW.GLFW_KEY_TAB;
            case "e" -> GLFW.GLFW_KEY_E;
            default -> throw new IllegalArgumentException("Unknown key " + name);
        };
        currentScreen().keyPressed(code, 0, 0);
        tick(1);
    }

    private void slot(int slot, String how) {
        ClickType type = how.equals("shift") ? ClickType.QUICK_MOVE : ClickType.PICKUP;
        // Button 1 is the right button; shift quick-moves with the left button.
        player.containerMenu.clicked(slot, how.equals("right") ? 1 : 0, type, player);
        // Sends the menu's changes, so the client's view of the menu catches up with the click.
        player.containerMenu.broadcastChanges();
        tick(1);
        System.out.println("Carried: " + describe(player.containerMenu.getCarried()));
    }

    private void verb(String name, String text, Verb verb) {
        // Stores the action and its help text under the same name.
        verbs.put(name, verb);
        help.put(name, text);
    }

    public static void main(String[] args) throws IOException {
        // Maven's quiet mode turns the shared simple logger down; the game's log is part of what the example shows.
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        // The run folder is the first program argument, or "run"; the world lives in its "world"
        // subfolder.
        Path runDir = Path.of(args.length > 0 ? args[0] : "run");
        // Mods are loaded for the client side before the server is built, so their registrations
        // exist when the world starts.
        StandInLoader.load(runDir, Dist.CLIENT);
        MinecraftServer server = new MinecraftServer(runDir.resolve("world"));
        server.initServer();
        // Every message sent to any player is printed with that player's name, the clickable parts
        // shown by describe.
        ServerPlayer.messageListener = (target, message) -> System.out.println("[" + target.getGameProfile().getName() + " sees] " + describe(message));
        Main example = new Main(server);
        // A first player joins before any line is read, so player is set for every verb.
        example.join("Alice");
        System.out.println("Type a command (/...) or a verb; 'help' lists the verbs.");

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // The loop ends at end of input or once running is cleared; after quit the update yields
        // null instead of reading, so it never waits on input again.
        for (String line = input.readLine(); line != null && example.running; line = example.running ? input.readLine() : null) {
            // Stripping makes the first word start at index 0, so split gives the verb as args[0].
            example.handle(line.strip());
        }
        server.stopServer();
        System.out.println("Stopped");
    }

    private void handle(String line) {
        // Blank lines and lines starting with "#" are skipped, so a script fed on input can carry
        // notes.
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        System.out.println("> " + line);
        try {
            if (line.startsWith("/")) {
                // The whole line, slash included, runs as a command of the current player; the
                // tick lets its effects show.
                server.getCommands().performPrefixedCommand(new CommandSourceStack(server, player), line);
                tick(1);
                return;
            }
            // Runs of whitespace count as one separator.
            String[] args = line.split("\\s+");
            Verb verb = verbs.get(args[0]);
            if (verb == null) {
                System.out.println("Unknown verb '" + args[0] + "'; 'help' lists the verbs.");
            } else {
                verb.run(args);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            System.out.println("Missing an argument: " + args(line));
        } catch (Exception e) {
            System.out.println("Failed: " + e);
        }
    }

    private String args(String line) {
        // The help text of the line's first word, or an empty string for an unknown verb.
        return help.getOrDefault(line.split("\\s+")[0], "");
    }

    private void join(String name) {
        // A name-based UUID from "OfflinePlayer:" plus the name, so the same name always gets the
        // same id.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer joined = new ServerPlayer(server, server.overworld(), new GameProfile(id, name));
        // The player list places the new player; then the client is switched to play as them.
        server.getPlayerList().placeNewPlayer(joined);
        System.out.println(name + " joined the game");
        switchTo(joined);
    }

    private void switchTo(ServerPlayer target) {
        // The server-side player and the client's player are switched together, keeping both sides
        // on the same person.
        player = target;
        Minecraft.getInstance().switchTo(target);
        System.out.println("Playing as " + target.getGameProfile().getName());
    }

    private ServerPlayer online(String name) {
        // Looks up only players currently in the player list.
        ServerPlayer found = server.getPlayerList().getPlayerByName(name);
        if (found == null) {
            throw new IllegalArgumentException("No player named " + name);
        }
        return found;
    }

    private void tick(int ticks) {
        // Each step ticks the server, then the client, then renders, so the client and the last
        // frame both show that tick's changes; zero or fewer ticks do nothing.
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            Minecraft.getInstance().tick();
            Minecraft.getInstance().render(0.0F);
        }
    }

    private void listRegistrations() {
        for (ModContainer mod : StandInLoader.getMods()) {
            System.out.println("Mod " + mod.getModId());
            for (Registry<?> registry : BuiltInRegistries.registries()) {
                // Ids in the mod's namespace, sorted by path and joined with ", "; a registry with
                // none gives null and is not listed.
                String entries = registry.keySet().stream()
                        .filter(id -> id.getNamespace().equals(mod.getModId()))
                        .map(ResourceLocation::getPath)
                        .sorted()
                        .reduce((a, b) -> a + ", " + b)
                        .orElse(null);
                if (entries != null) {
                    System.out.println("  " + registry.key().location().getPath() + ": " + entries);
                }
            }
            // As the creative inventory shows each of the mod's tabs: its title, then its entries in order.
            BuiltInRegistries.CREATIVE_MODE_TAB.keySet().stream().filter(id -> id.getNamespace().equals(mod.getModId())).sorted().forEach(id -> {
                CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id);
                // Contents are built against the server's registries before being read, which is
                // what fills the display items printed next.
                tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false, server.registryAccess()));
                System.out.println("  creative tab '" + tab.getDisplayName().getString() + "': " + tab.getDisplayItems().stream().map(stack -> stack.getHoverName().getString()).toList());
            });
        }
    }

    /** The text of a message, with the command behind each clickable part. */
    static String describe(Component message) {
        // Starts from this component's own contents, then adds its click command, then each
        // sibling in turn, recursively.
        StringBuilder text = new StringBuilder(message.contents());
        ClickEvent click = message.getStyle().getClickEvent();
        // Only run-command clicks are shown: "Click " with a sibling "here" that runs "/spawn"
        // becomes "Click here (click: /spawn)".
        if (click != null && click.getAction() == ClickEvent.Action.RUN_COMMAND) {
            text.append(" (click: ").append(click.getValue()).append(")");
        }
        message.getSiblings().forEach(sibling -> text.append(describe(sibling)));
        return text.toString();
    }
}
