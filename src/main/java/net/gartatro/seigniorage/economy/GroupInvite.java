/*
 * Records a pending invitation from one player to another to join a group tied to a currency,
 * together with the role to grant. The codec requires every field except role, and the constructor
 * fills in nulls so that no accessor returns null.
 */
package net.gartatro.seigniorage.economy;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.gartatro.seigniorage.util.UuidCodec;

/**
 * Invitacion pendiente a unirse a un grupo con el rol {@code role} (por defecto member).
 */
public record GroupInvite(
    UUID id,
    UUID groupId,
    UUID currencyId,
    PlayerRef inviter,
    PlayerRef invitee,
    GroupRole role
) {
    /**
     * role is read by its exact enum name through GroupRole.valueOf, so a missing key yields
     * MEMBER, but a misspelled or lowercase name throws instead of falling back.
     */
    public static final Codec<GroupInvite> CODEC = RecordCodecBuilder.create(inst -> inst.group(
        UuidCodec.CODEC.fieldOf("id").forGetter(GroupInvite::id),
        UuidCodec.CODEC.fieldOf("group_id").forGetter(GroupInvite::groupId),
        UuidCodec.CODEC.fieldOf("currency_id").forGetter(GroupInvite::currencyId),
        PlayerRef.CODEC.fieldOf("inviter").forGetter(GroupInvite::inviter),
        PlayerRef.CODEC.fieldOf("invitee").forGetter(GroupInvite::invitee),
        GroupRole.CODEC.optionalFieldOf("role", GroupRole.MEMBER).forGetter(GroupInvite::role)
    ).apply(inst, GroupInvite::new));

    public GroupInvite {
        id = id == null ? new UUID(0L, 0L) : id;
        groupId = groupId == null ? new UUID(0L, 0L) : groupId;
        currencyId = currencyId == null ? new UUID(0L, 0L) : currencyId;
        // A missing player becomes a PlayerRef with the all-zero UUID and an empty name, built
        // through PlayerRef's own normalizing constructor.
        inviter = inviter == null ? new PlayerRef(new UUID(0L, 0L), "") : inviter;
        invitee = invitee == null ? new PlayerRef(new UUID(0L, 0L), "") : invitee;
        role = role == null ? GroupRole.MEMBER : role;
    }
}
