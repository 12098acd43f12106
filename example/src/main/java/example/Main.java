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

import net.minecraft.client.Minecraft;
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
        verb("wait", "[ticks]: lets the game run (1 tick by default)", args -> tick(args.length > 1 ? Integer.parseInt(args[1]) : 1));
        verb("save", "saves the world", args -> {
            server.saveAll();
            System.out.println("Saved the world");
        });
        verb("quit", "saves and stops", args -> running = false);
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
