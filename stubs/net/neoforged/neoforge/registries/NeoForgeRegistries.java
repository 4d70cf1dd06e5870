// Stand-in for NeoForge's NeoForgeRegistries: NeoForge's own registries, added to BuiltInRegistries.REGISTRY on load.
package net.neoforged.neoforge.registries;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.common.conditions.ICondition;

public final class NeoForgeRegistries {
    public static final Registry<MapCodec<? extends ICondition>> CONDITION_SERIALIZERS =
            add(Keys.CONDITION_CODECS, new MappedRegistry<>(Keys.CONDITION_CODECS));

    private NeoForgeRegistries() {
    }

    private static void bootstrap() {
        // Calling this loads the class, whose initializer registers the registries above.
    }

    private static <T> Registry<T> add(ResourceKey<? extends Registry<T>> key, Registry<T> registry) {
        Registry.register(BuiltInRegistries.REGISTRY, key.identifier(), registry);
        return registry;
    }

    public static final class Keys {
        public static final ResourceKey<Registry<MapCodec<? extends ICondition>>> CONDITION_CODECS =
                ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("neoforge", "condition_codecs"));

        static {
            // Whoever names a key finds its registry in BuiltInRegistries.REGISTRY.
            bootstrap();
        }

        private Keys() {
        }
    }
}
