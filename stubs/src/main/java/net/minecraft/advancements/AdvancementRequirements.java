// Stand-in for Minecraft's AdvancementRequirements (not the game's code): which criteria complete an
// advancement (every group needs one of its criteria).
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public record AdvancementRequirements(List<List<String>> requirements) {
    public static AdvancementRequirements allOf(Collection<String> criteria) {
        List<List<String>> groups = new ArrayList<>();
        for (String criterion : criteria) {
            groups.add(List.of(criterion));
        }
        return new AdvancementRequirements(List.copyOf(groups));
    }

    public boolean test(Predicate<String> obtained) {
        if (requirements.isEmpty()) {
            return false;
        }
        for (List<String> group : requirements) {
            if (group.stream().noneMatch(obtained)) {
                return false;
            }
        }
        return true;
    }

    public Set<String> names() {
        Set<String> names = new LinkedHashSet<>();
        requirements.forEach(names::addAll);
        return names;
    }
}
