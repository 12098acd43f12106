// Stand-in for Minecraft's CraftingBookCategory (not the game's code): the recipe book tab of a crafting recipe.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public enum CraftingBookCategory {
    BUILDING("building"),
    REDSTONE("redstone"),
    EQUIPMENT("equipment"),
    MISC("misc");

    public static final Codec<CraftingBookCategory> CODEC = Codec.STRING.comapFlatMap(CraftingBookCategory::byName, CraftingBookCategory::getSerializedName);
    /**
     * An id outside the enum throws here, unlike the game, whose stream codec turns an
     * out-of-range id into the first category.
     */
    public static final StreamCodec<ByteBuf, CraftingBookCategory> STREAM_CODEC = ByteBufCodecs.VAR_INT.map(id -> values()[id], Enum::ordinal);

    private final String name;

    CraftingBookCategory(String name) {
        this.name = name;
    }

    private static DataResult<CraftingBookCategory> byName(String name) {
        for (CraftingBookCategory category : values()) {
            if (category.name.equals(name)) {
                return DataResult.success(category);
            }
        }
        return DataResult.error(() -> "Unknown crafting book category " + name);
    }

    public String getSerializedName() {
        return name;
    }
}
