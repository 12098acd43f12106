package net.gartatro.seigniorage;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.gartatro.seigniorage.block.ModBlocks;
import net.gartatro.seigniorage.item.ModCreativeModeTabs;
import net.gartatro.seigniorage.item.ModItems;
import net.gartatro.seigniorage.menu.ModMenuTypes;
import net.gartatro.seigniorage.registry.ModBlockEntities;
import net.gartatro.seigniorage.registry.ModDataComponents;
import net.gartatro.seigniorage.registry.ModEntityTypes;
import net.gartatro.seigniorage.registry.ModRecipeSerializers;

import org.slf4j.Logger;

/**
 * Standard NeoForge mod entrypoint.
 *
 * <p>The mod constructor receives two important arguments:
 *
 * <ul>
 *     <li>The Mod Event Bus, which is used for lifecycle and registration events.</li>
 *     <li>The Mod Container, which represents this mod's metadata and NeoForge container.</li>
 * </ul>
 *
 * <p>Deferred registers are registered to the event bus at construction time. NeoForge later fires
 * registry events, and the deferred registers use those events to add their entries into Minecraft's
 * registries.
 */
@Mod(Seigniorage.MOD_ID)
public final class Seigniorage {

	/**
	 * Unique NeoForge mod id and namespace prefix.
	 */
	public static final String MOD_ID = "seigniorage";

	/**
	 * Mod-specific logger.
	 * Log through this instead of {@code System.out} so messages are included
	 * in NeoForge's normal logging pipeline.
	 */
	private static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * Constructor called by NeoForge during mod loading.
	 *
	 * <p>{@code modEventBus} lets this mod register its deferred registers. {@code modContainer}
	 * is used to register the mod's {@code ModConfigSpec} config.
	 */
	public Seigniorage(IEventBus modEventBus, ModContainer modContainer) {
		// Keeping this startup log is helpful because you can immediately tell
		// from latest.log whether your mod entrypoint actually ran.
		LOGGER.info("Starting {} by Ferndale", MOD_ID);

		// Items must be registered before any creative tab that references them.
		ModItems.register(modEventBus);
		// Data components, entity types and block entities expose a REGISTRAR field, while the
		// others wrap it in a register method. Either way each call only attaches to modEventBus
		// here, and entries are added when NeoForge fires the registry events.
		ModDataComponents.REGISTRAR.register(modEventBus);
		ModEntityTypes.REGISTRAR.register(modEventBus);
		ModBlockEntities.REGISTRAR.register(modEventBus);
		ModRecipeSerializers.register(modEventBus);
		ModBlocks.register(modEventBus);
		ModCreativeModeTabs.register(modEventBus);
		// All register calls must stay in this constructor, because the registry events fire after
		// mod construction and a register attached later would miss them.
		ModMenuTypes.register(modEventBus);

		// Register this mod's common configuration so limits can be tuned in the config file.
		modContainer.registerConfig(ModConfig.Type.COMMON, SeigniorageConfig.SPEC);
	}
}
