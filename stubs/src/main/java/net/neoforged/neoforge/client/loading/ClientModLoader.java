// Stand-in for NeoForge's client mod loading (not the library): after the common setup, posts the client's mod-bus
// events (menu screens, layer definitions, renderers, player layers, baked models) and loads the JEI plugins.
package net.neoforged.neoforge.client.loading;

import java.util.List;
import java.util.Map;

import mezz.jei.library.StandInJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.StandInLoader;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.ClientExtensionsManager;

public final class ClientModLoader {
    private ClientModLoader() {
    }

    /** The loader's client hook (see StandInLoader.CLIENT_HOOK_CLASS). */
    public static void onModsLoaded(List<ModContainer> mods) {
        Minecraft minecraft = Minecraft.getInstance();
        StandInLoader.postToModBuses(container -> new RegisterMenuScreensEvent());
        StandInLoader.postToModBuses(container -> new EntityRenderersEvent.RegisterLayerDefinitions(minecraft.getEntityModels()));
        StandInLoader.postToModBuses(container -> new EntityRenderersEvent.RegisterRenderers());
        ClientExtensionsManager.init();
        minecraft.getEntityRenderDispatcher().onResourceManagerReload();
        StandInLoader.postToModBuses(container -> new EntityRenderersEvent.AddLayers(minecraft.getEntityRenderDispatcher()));
        minecraft.getBlockEntityRenderDispatcher().onResourceManagerReload();
        Map<ModelResourceLocation, BakedModel> models = minecraft.getModelManager().bakeItemModels();
        StandInLoader.postToModBuses(container -> new ModelEvent.ModifyBakingResult(models));
        StandInJeiRuntime.load(StandInLoader.getJeiPluginClasses());
    }
}
