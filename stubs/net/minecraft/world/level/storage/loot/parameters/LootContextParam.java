// Stand-in for Minecraft's LootContextParam: a typed, named parameter handed to a loot roll.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.Identifier;

public final class LootContextParam<T> {
    private final Identifier name;

    public LootContextParam(Identifier name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "<parameter " + name + ">";
    }
}
