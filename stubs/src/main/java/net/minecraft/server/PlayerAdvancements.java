// Stand-in for Minecraft's PlayerAdvancements (not the game's code): one player's advancement progress, awarded
// by criterion, announced in chat when an advancement completes, kept in <world>/advancements/<uuid>.json.
package net.minecraft.server;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

/**
 * Holds one player's criterion progress per advancement, read from the JSON file on construction
 * and written back by save. Unlike the game's class, nothing here listens to criterion triggers,
 * so criteria change only through award and revoke, and completing an advancement grants no
 * rewards.
 */
public class PlayerAdvancements {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final PlayerList playerList;
    private final ServerAdvancementManager manager;
    private final Path file;
    private ServerPlayer player;
    private final Map<AdvancementHolder, AdvancementProgress> progress = new LinkedHashMap<>();

    public PlayerAdvancements(PlayerList playerList, ServerAdvancementManager manager, Path file, ServerPlayer player) {
        this.playerList = playerList;
        this.manager = manager;
        this.file = file;
        this.player = player;
        load();
    }

    public void setPlayer(ServerPlayer player) {
        this.player = player;
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement, holder -> {
            AdvancementProgress fresh = new AdvancementProgress();
            fresh.update(holder.value().requirements());
            return fresh;
        });
    }

    /** Records the criterion; true when it was newly obtained. Completing the advancement is announced. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        AdvancementProgress advancementProgress = getOrStartProgress(advancement);
        boolean wasDone = advancementProgress.isDone();
        if (!advancementProgress.grantProgress(criterion)) {
            return false;
        }
        if (!wasDone && advancementProgress.isDone()) {
            DisplayInfo display = advancement.value().display().orElse(null);
            // The game sends a translated announcement, and only when the announceAdvancements
            // game rule is on; this stub always broadcasts a fixed English literal for displays
            // that announce.
            if (display != null && display.shouldAnnounceChat()) {
                playerList.broadcastSystemMessage(Component.literal(player.getGameProfile().getName() + " has made the advancement [")
                        .append(display.getTitle()).append("]"), false);
            }
        }
        return true;
    }

    public boolean revoke(AdvancementHolder advancement, String criterion) {
        return getOrStartProgress(advancement).revokeProgress(criterion);
    }

    /** Writes {id: {criteria: {name: time}, done}} for every advancement with progress. */
    public void save() {
        JsonObject root = new JsonObject();
        progress.forEach((holder, advancementProgress) -> {
            if (!advancementProgress.hasProgress()) {
                return;
            }
            JsonObject criteria = new JsonObject();
            advancementProgress.obtainedCriteria().forEach((name, time) -> criteria.addProperty(name, time.toString()));
            JsonObject entry = new JsonObject();
            entry.add("criteria", criteria);
            entry.addProperty("done", advancementProgress.isDone());
            root.add(holder.id().toString(), entry);
        });
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }
        } catch (IOException exception) {
            throw new UncheckedIOException("Could not save advancements to " + file, exception);
        }
    }

    private void load() {
        if (!Files.isRegularFile(file)) {
            return;
        }
        JsonObject root;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException exception) {
            throw new UncheckedIOException("Could not read advancements from " + file, exception);
        }
        for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
            AdvancementHolder holder = manager.get(ResourceLocation.parse(entry.getKey()));
            if (holder == null || !entry.getValue().isJsonObject()) {
                continue;
            }
            AdvancementProgress advancementProgress = getOrStartProgress(holder);
            JsonObject criteria = entry.getValue().getAsJsonObject().getAsJsonObject("criteria");
            if (criteria != null) {
                for (Map.Entry<String, JsonElement> criterion : criteria.entrySet()) {
                    advancementProgress.restore(criterion.getKey(), Instant.parse(criterion.getValue().getAsString()));
                }
            }
        }
    }
}
