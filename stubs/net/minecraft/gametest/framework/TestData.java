// Stand-in for Minecraft's TestData: a game test's environment, structure template, time limit and setup time.
package net.minecraft.gametest.framework;

import net.minecraft.resources.Identifier;

public record TestData<EnvironmentType>(EnvironmentType environment, Identifier structure, int maxTicks, int setupTicks,
        boolean required) {
}
