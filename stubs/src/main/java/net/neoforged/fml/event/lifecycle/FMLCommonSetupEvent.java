// Stand-in for FML's FMLCommonSetupEvent (not the library): posted on each mod's bus after registration, on both sides.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.fml.ModContainer;

public class FMLCommonSetupEvent extends ModLifecycleEvent {
    public FMLCommonSetupEvent(ModContainer container) {
        super(container);
    }
}
