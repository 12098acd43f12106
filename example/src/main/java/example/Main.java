// The example: the host's part of a single-player game in the stand-in (not the game's code). It
// loads the mods, starts an integrated server with a world under run/, joins a player and reads
// typed lines: "/..." is a chat command of the current player, "help" lists the other verbs.
package example;

import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.lwjgl.glfw.GLFW;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.StandInLoader;

public final class Main {
    private interface Verb {
        void run(String[] args) throws Exception;
    }

    private final MinecraftServer server;
    private final Map<String, Verb> verbs = new LinkedHashMap<>();
    private final Map<String, String> help = new LinkedHashMap<>();
    private ServerPlayer player;
    private boolean running = true;

    private Main(MinecraftServer server) {
        this.server = server;
        verb("help", "list the verbs", args -> help.forEach((name, text) -> System.out.println("  " + name + " - " + text)));
        verb("mods", "list the loaded mods and what they registered", args -> listRegistrations());
        verb("join", "<name>: a player joins and the client plays as them", args -> join(args[1]));
        verb("as", "<name>: the client plays as that player", args -> switchTo(online(args[1])));
        verb("op", "<name>: makes the player an operator, as a server owner would", args -> server.getPlayerList().op(online(args[1]).getGameProfile()));
        verb("give", "<item id> [count]: puts items in the player's inventory", args -> give(args[1], args.length > 2 ? Integer.parseInt(args[2]) : 1));
        verb("select", "<0-8>: selects a hotbar slot", args -> {
            player.getInventory().selected = Integer.parseInt(args[1]);
            held();
        });
        verb("inventory", "lists the player's inventory", args -> inventory());
        verb("held", "the held item, its name and tooltip", args -> held());
        verb("place", "<x> <y> <z>: places the held block there, on the block below", args -> {
            BlockPos pos = pos(args, 1);
            useOn(new BlockHitResult(Vec3.atCenterOf(pos.below()), Direction.UP, pos.below(), false));
        });
        verb("use", "<x> <y> <z>: uses the block there with the held item", args -> useOn(new BlockHitResult(Vec3.atCenterOf(pos(args, 1)), Direction.UP, pos(args, 1), false)));
        verb("break", "<x> <y> <z>: breaks the block there", args -> {
            player.gameMode.destroyBlock(pos(args, 1));
            tick(1);
        });
        verb("power", "<x> <y> <z> on|off: a redstone signal next to the block there", args -> player.serverLevel().setPowered(pos(args, 1), args[4].equals("on")));
        verb("useitem", "uses the held item", args -> {
            System.out.println(player.gameMode.useItem(player, player.serverLevel(), player.getMainHandItem(), InteractionHand.MAIN_HAND));
            tick(1);
        });
        verb("screen", "shows the current screen: its text and widgets", args -> screen());
        verb("press", "<text>: presses the button showing that text", args -> press(String.join(" ", java.util.Arrays.copyOfRange(args, 1, args.length))));
        verb("click", "<x> <y>: clicks the screen there", args -> click(Double.parseDouble(args[1]), Double.parseDouble(args[2]), 0));
        verb("scroll", "<x> <y> <amount>: scrolls the screen there", args -> {
            currentScreen().mouseScrolled(Double.parseDouble(args[1]), Double.parseDouble(args[2]), 0.0, Double.parseDouble(args[3]));
            tick(1);
        });
        verb("type", "<field #> <text>: clicks into the text field (numbered by 'screen') and types", args -> type(Integer.parseInt(args[1]), line(args, 2)));
        verb("key", "<escape|enter|backspace|tab|e>: presses a key on the screen", args -> key(args[1]));
        verb("slot", "<n> [shift|right]: clicks a slot of the open menu", args -> slot(Integer.parseInt(args[1]), args.length > 2 ? args[2] : ""));
        verb("close", "closes the screen", args -> {
            currentScreen().onClose();
            tick(1);
        });
        verb("wait", "[ticks]: lets the game run (1 tick by default)", args -> tick(args.length > 1 ? Integer.parseInt(args[1]) : 1));
        verb("save", "saves the world", args -> {
            server.saveAll();
            System.out.println("Saved the world");
        });
        verb("quit", "saves and stops", args -> running = false);
    }

    private static BlockPos pos(String[] args, int from) {
        return new BlockPos(Integer.parseInt(args[from]), Integer.parseInt(args[from + 1]), Integer.parseInt(args[from + 2]));
    }

    private static String line(String[] args, int from) {
        return String.join(" ", java.util.Arrays.copyOfRange(args, from, args.length));
    }

    private void give(String id, int count) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        if (item == null) {
            throw new IllegalArgumentException("No item " + id);
        }
        player.getInventory().add(new ItemStack(item, count));
        tick(1);
        inventory();
    }

    private static String describe(ItemStack stack) {
        return stack.getCount() + " x " + stack.getHoverName().getString();
    }

    private void inventory() {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!stack.isEmpty()) {
                System.out.println("  slot " + slot + (slot == player.getInventory().selected ? " (held)" : "") + ": " + describe(stack));
            }
        }
    }

    private void held() {
        Minecraft client = Minecraft.getInstance();
        ItemStack stack = client.player.getMainHandItem();
        if (stack.isEmpty()) {
            System.out.println("Holding nothing");
            return;
        }
        System.out.println("Holding " + describe(stack));
        stack.getTooltipLines(Item.TooltipContext.of(RegistryAccess.EMPTY), client.player, TooltipFlag.NORMAL)
                .forEach(line -> System.out.println("  | " + line.getString()));
    }

    private void useOn(BlockHitResult hit) {
        System.out.println(player.gameMode.useItemOn(player, player.serverLevel(), player.getMainHandItem(), InteractionHand.MAIN_HAND, hit));
        tick(1);
    }

    private Screen currentScreen() {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) {
            throw new IllegalStateException("No screen is open");
        }
        return screen;
    }

    private List<AbstractWidget> widgets() {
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
        GuiGraphics frame = client.render(0.0F);
        System.out.println("Screen: " + client.screen.getTitle().getString() + " (" + client.screen.getClass().getSimpleName() + ")");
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
        frame.tooltipLines().forEach(line -> System.out.println("  tooltip: " + line));
    }

    private void click(double x, double y, int button) {
        Screen screen = currentScreen();
        Minecraft.getInstance().mouseHandler.setPosition(x, y);
        screen.mouseClicked(x, y, button);
        screen.mouseReleased(x, y, button);
        tick(1);
    }

    private void press(String text) {
        AbstractWidget button = widgets().stream()
                .filter(widget -> !(widget instanceof EditBox) && widget.getMessage().getString().equalsIgnoreCase(text))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No button shows '" + text + "'"));
        click(button.getX() + button.getWidth() / 2.0, button.getY() + button.getHeight() / 2.0, 0);
    }

    private void type(int field, String text) {
        AbstractWidget box = widgets().stream().filter(widget -> widget instanceof EditBox).toList().get(field);
        Screen screen = currentScreen();
        click(box.getX() + 1.0, box.getY() + box.getHeight() / 2.0, 0);
        for (char character : text.toCharArray()) {
            screen.charTyped(character, 0);
        }
        tick(1);
    }

    private void key(String name) {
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
        player.containerMenu.clicked(slot, how.equals("right") ? 1 : 0, type, player);
        player.containerMenu.broadcastChanges();
        tick(1);
        System.out.println("Carried: " + describe(player.containerMenu.getCarried()));
    }

    private void verb(String name, String text, Verb verb) {
        verbs.put(name, verb);
        help.put(name, text);
    }

    public static void main(String[] args) throws IOException {
        // Maven's quiet mode turns the shared simple logger down; the game's log is part of what the example shows.
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        Path runDir = Path.of(args.length > 0 ? args[0] : "run");
        StandInLoader.load(runDir, Dist.CLIENT);
        MinecraftServer server = new MinecraftServer(runDir.resolve("world"));
        server.initServer();
        ServerPlayer.messageListener = (target, message) -> System.out.println("[" + target.getGameProfile().getName() + " sees] " + describe(message));
        Main example = new Main(server);
        example.join("Alice");
        System.out.println("Type a command (/...) or a verb; 'help' lists the verbs.");

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && example.running; line = example.running ? input.readLine() : null) {
            example.handle(line.strip());
        }
        server.stopServer();
        System.out.println("Stopped");
    }

    private void handle(String line) {
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        System.out.println("> " + line);
        try {
            if (line.startsWith("/")) {
                server.getCommands().performPrefixedCommand(new CommandSourceStack(server, player), line);
                tick(1);
                return;
            }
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
        return help.getOrDefault(line.split("\\s+")[0], "");
    }

    private void join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer joined = new ServerPlayer(server, server.overworld(), new GameProfile(id, name));
        server.getPlayerList().placeNewPlayer(joined);
        System.out.println(name + " joined the game");
        switchTo(joined);
    }

    private void switchTo(ServerPlayer target) {
        player = target;
        Minecraft.getInstance().switchTo(target);
        System.out.println("Playing as " + target.getGameProfile().getName());
    }

    private ServerPlayer online(String name) {
        ServerPlayer found = server.getPlayerList().getPlayerByName(name);
        if (found == null) {
            throw new IllegalArgumentException("No player named " + name);
        }
        return found;
    }

    private void tick(int ticks) {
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
        }
    }

    /** The text of a message, with the command behind each clickable part. */
    static String describe(Component message) {
        StringBuilder text = new StringBuilder(message.contents());
        ClickEvent click = message.getStyle().getClickEvent();
        if (click != null && click.getAction() == ClickEvent.Action.RUN_COMMAND) {
            text.append(" (click: ").append(click.getValue()).append(")");
        }
        message.getSiblings().forEach(sibling -> text.append(describe(sibling)));
        return text.toString();
    }
}
