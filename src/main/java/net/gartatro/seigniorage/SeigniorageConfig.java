/*
 * Builds the common NeoForge config spec once, in a static initializer, holding five bounded
 * economy limits in one "economy" section. The entrypoint registers SPEC with the mod container,
 * and callers read each value object when they need the limit.
 */
package net.gartatro.seigniorage;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Common gameplay settings for Seigniorage.
 *
 * <p>Group and currency quantities change over time, so they are intended to be read from the
 * {@code ModConfigSpec} value objects on each relevant operation rather than cached in constants.
 */
public final class SeigniorageConfig {
	public static final ModConfigSpec SPEC;
	public static final ModConfigSpec.IntValue MAX_GROUP_CURRENCIES_PER_PLAYER;
	public static final ModConfigSpec.IntValue MAX_OWNED_CURRENCIES_PER_PLAYER;
	public static final ModConfigSpec.IntValue MAX_PLAYERS_PER_GROUP;
	public static final ModConfigSpec.IntValue MAX_DENOMINATIONS_PER_CURRENCY;
	public static final ModConfigSpec.LongValue MAX_DENOMINATION_VALUE;

	static {
		ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
		// Every key defined between push and pop is nested under the "economy" section.
		builder.push("economy");

		// Each integer limit has a minimum of 1, so a config file cannot set any of them to zero.
		MAX_GROUP_CURRENCIES_PER_PLAYER = builder
				.comment("Maximum number of currencies a player can participate in through group membership.")
				.defineInRange("maxGroupCurrenciesPerPlayer", 3, 1, Integer.MAX_VALUE);
		MAX_OWNED_CURRENCIES_PER_PLAYER = builder
				.comment("Maximum number of currencies a player can create and own directly.")
				.defineInRange("maxOwnedCurrenciesPerPlayer", 1, 1, Integer.MAX_VALUE);
		MAX_PLAYERS_PER_GROUP = builder
				.comment("Maximum number of players allowed in a single group.")
				.defineInRange("maxPlayersPerGroup", 10, 1, Integer.MAX_VALUE);
		MAX_DENOMINATIONS_PER_CURRENCY = builder
				.comment("Maximum number of denominations that can be defined for a single currency.")
				.defineInRange("maxDenominationsPerCurrency", 256, 1, Integer.MAX_VALUE);
		// The scale is 10^8 units per in-game unit, so 100_000_000_000_000 / 100_000_000 =
		// 1,000,000 in game.
		MAX_DENOMINATION_VALUE = builder
				.comment("Maximum denomination value in stored 8-decimal units. Default equals an in-game value of 1,000,000.")
				.defineInRange("maxDenominationValue", 100_000_000_000_000L, 1L, Long.MAX_VALUE);

		builder.pop();
		// The spec is built last, after pop, so it includes all five values.
		SPEC = builder.build();
	}

	private SeigniorageConfig() {
	}
}
