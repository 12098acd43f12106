/*
 * Holds a model state that relies on ModelState's defaults, applying no rotation.
 */
package net.gartatro.seigniorage.client.model;

import net.minecraft.client.resources.model.ModelState;

public final class QuadHelper {
    public static final ModelState IDENTITY_MODEL_STATE = new ModelState() {};

    private QuadHelper() {}
}
