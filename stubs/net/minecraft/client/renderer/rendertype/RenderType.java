// Stand-in for Minecraft's RenderType: a named way to draw, with its texture if it has one.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public record RenderType(String name, @Nullable Identifier texture) {
}
