/*
 * Links one player to one group with a role, persisted by a codec whose group_id and player keys
 * are required and whose role defaults to MEMBER.
 */
package net.gartatro.seigniorage.economy;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.gartatro.seigniorage.util.UuidCodec;

/**
 * Relacion jugador-grupo.
 */
public record GroupMember(
    UUID groupId,
    PlayerRef player,
    GroupRole role
) {
    public static final Codec<GroupMember> CODEC = RecordCodecBuilder.create(inst -> inst.group(
        UuidCodec.CODEC.fieldOf("group_id").forGetter(GroupMember::groupId),
        PlayerRef.CODEC.fieldOf("player").forGetter(GroupMember::player),
        GroupRole.CODEC.optionalFieldOf("role", GroupRole.MEMBER).forGetter(GroupMember::role)
    ).apply(inst, GroupMember::new));

    public GroupMember {
        // Nulls are replaced, a missing player by a PlayerRef with the all-zero UUID and an empty
        // name, so callers can read every field without null checks.
        groupId = groupId == null ? new UUID(0L, 0L) : groupId;
        player = player == null ? new PlayerRef(new UUID(0L, 0L), "") : player;
        role = role == null ? GroupRole.MEMBER : role;
    }
}
