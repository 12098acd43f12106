/*
 * Carries one grindstone example for JEI: the stack before and after grinding.
 */
package net.gartatro.seigniorage.client.jei;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record GrindstoneJeiRecipe(ResourceLocation id, ItemStack input, ItemStack output) {
}
