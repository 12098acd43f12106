// Stand-in for Minecraft's AdvancementProgress (not the game's code): which criteria of an advancement a
// player has obtained, and when.
package net.minecraft.advancements;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdvancementProgress {
    private final Map<String, Instant> obtained = new LinkedHashMap<>();
    private AdvancementRequirements requirements = new AdvancementRequirements(List.of());

    public void update(AdvancementRequirements requirements) {
        this.requirements = requirements;
        obtained.keySet().retainAll(requirements.names());
    }

    public boolean isDone() {
        return requirements.test(obtained::containsKey);
    }

    public boolean hasProgress() {
        return !obtained.isEmpty();
    }

    /** Records a criterion; false when it is unknown or already obtained. */
    public boolean grantProgress(String criterion) {
        if (!requirements.names().contains(criterion) || obtained.containsKey(criterion)) {
            return false;
        }
        obtained.put(criterion, Instant.now());
        return true;
    }

    public boolean revokeProgress(String criterion) {
        return obtained.remove(criterion) != null;
    }

    public Iterable<String> getCompletedCriteria() {
        return List.copyOf(obtained.keySet());
    }

    public Iterable<String> getRemainingCriteria() {
        List<String> remaining = new ArrayList<>();
        for (String name : requirements.names()) {
            if (!obtained.containsKey(name)) {
                remaining.add(name);
            }
        }
        return remaining;
    }

    /** Stand-in helper for saving: the obtained criteria with their times. */
    public Map<String, Instant> obtainedCriteria() {
        return Map.copyOf(obtained);
    }

    /** Stand-in helper for loading: records a criterion obtained at a given time. */
    public void restore(String criterion, Instant time) {
        if (requirements.names().contains(criterion)) {
            obtained.put(criterion, time);
        }
    }
}
