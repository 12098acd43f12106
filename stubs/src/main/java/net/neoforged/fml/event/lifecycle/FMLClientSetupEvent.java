// Stand-in for FML's FMLClientSetupEvent (not the library): posted on each mod's bus after common setup, on the client only.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.fml.ModContainer;

public class FMLClientSetupEvent extends ModLifecycleEvent {
    public FMLClientSetupEvent(ModContainer container) {
        super(container);
    }
}
