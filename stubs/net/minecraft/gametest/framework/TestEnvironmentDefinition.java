// Stand-in for Minecraft's TestEnvironmentDefinition: a named environment game tests run in (no setup of its own here).
package net.minecraft.gametest.framework;

import net.minecraft.resources.Identifier;

public record TestEnvironmentDefinition(Identifier id) {
}
