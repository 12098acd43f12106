/*
 * Holds only a group's identifier, serialized by a one-field codec under the required key "id";
 * the compact constructor replaces a null id with the all-zero UUID.
 */
package net.gartatro.seigniorage.economy;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.gartatro.seigniorage.util.UuidCodec;

/**
 * Solo identidad. Los miembros se guardan aparte como GroupMember.
 */
public record Group(
    UUID id
) {
    public static final Codec<Group> CODEC = RecordCodecBuilder.create(inst -> inst.group(
        UuidCodec.CODEC.fieldOf("id").forGetter(Group::id)
    ).apply(inst, Group::new));

    public Group {
        id = id == null ? new UUID(0L, 0L) : id;
    }
}
