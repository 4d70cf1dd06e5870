// Stand-in for Minecraft's CatVariant: a cat look, named by its texture asset.
package net.minecraft.world.entity.animal.feline;

import net.minecraft.resources.Identifier;

public record CatVariant(Identifier assetId) {
}
