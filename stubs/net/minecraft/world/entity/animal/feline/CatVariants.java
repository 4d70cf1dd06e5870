// Stand-in for Minecraft's CatVariants: keys of the vanilla cat variants.
package net.minecraft.world.entity.animal.feline;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class CatVariants {
    public static final ResourceKey<CatVariant> TABBY = register("tabby");

    /**
     * Registers at class load, unlike the game, where cat variants are data-driven.
     */
    private static ResourceKey<CatVariant> register(String name) {
        ResourceKey<CatVariant> key = ResourceKey.create(Registries.CAT_VARIANT, Identifier.withDefaultNamespace(name));
        Registry.register(BuiltInRegistries.CAT_VARIANT, key, new CatVariant(Identifier.withDefaultNamespace("entity/cat/" + name)));
        return key;
    }

    private CatVariants() {
    }
}
