// Stand-in for Minecraft's DataComponents: the vanilla component types, registered under minecraft: ids.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.feline.CatVariant;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.component.TypedEntityData;

public final class DataComponents {
    public static final DataComponentType<TypedEntityData<EntityType<?>>> ENTITY_DATA =
            register("entity_data", TypedEntityData.codec(BuiltInRegistries.ENTITY_TYPE.byNameCodec()));
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = register("enchantment_glint_override", Codec.BOOL);
    public static final DataComponentType<BlockItemStateProperties> BLOCK_STATE = register("block_state", BlockItemStateProperties.CODEC);
    public static final DataComponentType<Holder<CatVariant>> CAT_VARIANT =
            register("cat/variant", BuiltInRegistries.CAT_VARIANT.holderByNameCodec());

    private DataComponents() {
    }

    /**
     * Only a save codec is given here, so every type this class makes has a null stream codec; the
     * game's components are also network-synchronized.
     */
    private static <T> DataComponentType<T> register(String name, Codec<T> codec) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace(name),
                DataComponentType.<T>builder().persistent(codec).build());
    }
}
