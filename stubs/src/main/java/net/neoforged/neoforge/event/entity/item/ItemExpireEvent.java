// Stand-in for NeoForge's ItemExpireEvent (not the library): posted on the game bus when a dropped item's lifespan runs out; cancelling it adds extra life.
package net.neoforged.neoforge.event.entity.item;

import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class ItemExpireEvent extends ItemEvent implements ICancellableEvent {
    private int extraLife;

    public ItemExpireEvent(ItemEntity entityItem) {
        super(entityItem);
    }

    public int getExtraLife() {
        return extraLife;
    }

    public void addExtraLife(int extraLife) {
        this.extraLife += extraLife;
        setCanceled(this.extraLife > 0);
    }
}
