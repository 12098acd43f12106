/*
 * Defines a currency as an immutable record and serializes it with a Mojang codec under snake_case
 * keys. Only id and owner_group_id are required when decoding; the text fields fall back to empty
 * strings and the bitmap and day to zero. The compact constructor runs on every construction,
 * decoded or built in code, so the accessors never return a null string or UUID.
 */
package net.gartatro.seigniorage.economy;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;
import java.util.UUID;

import net.gartatro.seigniorage.util.UuidCodec;

/** Currency definition and monetary identity. */
public record Currency(
    UUID id,
    UUID ownerGroupId,
    String name,
    String code,
    String unitName,
    int symbolBitmap16,
    long createdEpochDay
) {
    public static final Codec<Currency> CODEC = RecordCodecBuilder.create(inst -> inst.group(
        UuidCodec.CODEC.fieldOf("id").forGetter(Currency::id),
        UuidCodec.CODEC.fieldOf("owner_group_id").forGetter(Currency::ownerGroupId),
        Codec.STRING.optionalFieldOf("name", "").forGetter(Currency::name),
        Codec.STRING.optionalFieldOf("code", "").forGetter(Currency::code),
        Codec.STRING.optionalFieldOf("unit_name", "").forGetter(Currency::unitName),
        Codec.INT.optionalFieldOf("symbol_bitmap_16", 0).forGetter(Currency::symbolBitmap16),
        Codec.LONG.optionalFieldOf("created_epoch_day", 0L).forGetter(Currency::createdEpochDay)
    ).apply(inst, Currency::new));

    public Currency {
        // A null UUID becomes the all-zero UUID rather than failing, and names are trimmed, so "
        // Gold " is stored as "Gold".
        id = id == null ? new UUID(0L, 0L) : id;
        ownerGroupId = ownerGroupId == null ? new UUID(0L, 0L) : ownerGroupId;
        name = name == null ? "" : name.trim();
        // Uso ROOT en toUpperCase para evitar surpresas con el locale del cliente/servidor.
        code = code == null ? "" : code.trim().toUpperCase(Locale.ROOT);
        unitName = unitName == null ? "" : unitName.trim();
    }
}
