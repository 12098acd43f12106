/*
 * Pairs a player's UUID with the name last seen for them, serialized with a required player_id and
 * an optional last_known_name that defaults to empty.
 */
package net.gartatro.seigniorage.economy;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.gartatro.seigniorage.util.UuidCodec;

/** Compact player identity snapshot for economy records. */
public record PlayerRef(
    UUID playerId,
    String lastKnownName
) {
    public static final Codec<PlayerRef> CODEC = RecordCodecBuilder.create(inst -> inst.group(
        UuidCodec.CODEC.fieldOf("player_id").forGetter(PlayerRef::playerId),
        Codec.STRING.optionalFieldOf("last_known_name", "").forGetter(PlayerRef::lastKnownName)
    ).apply(inst, PlayerRef::new));

    public PlayerRef {
        // A null becomes the all-zero UUID or an empty string, and names are trimmed, so stored
        // names carry no surrounding spaces.
        playerId = playerId == null ? new UUID(0L, 0L) : playerId;
        lastKnownName = lastKnownName == null ? "" : lastKnownName.trim();
    }
}
