/*
 * One machine example for JEI: the accepted materials, the order stack, and the money produced.
 */
package net.gartatro.seigniorage.client.jei;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record MachineJeiRecipe(
        ResourceLocation id,
        List<ItemStack> materialOptions,
        ItemStack order,
        ItemStack output
) {
}
