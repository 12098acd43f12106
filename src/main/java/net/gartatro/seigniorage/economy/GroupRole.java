package net.gartatro.seigniorage.economy;

import com.mojang.serialization.Codec;

/**
 * Jerarquía de un miembro en el grupo.
 */
public enum GroupRole {
    OWNER,
    ADMINISTRATOR,
    MEMBER;

    /**
     * Stored as the constant name. valueOf throws on unknown names, so renaming a constant breaks
     * reading saved data.
     */
    public static final Codec<GroupRole> CODEC = Codec.STRING.xmap(GroupRole::valueOf, Enum::name);
}
