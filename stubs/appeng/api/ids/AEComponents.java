// Stand-in for AE2's AEComponents: AE2's item data component types, registered under ae2: ids.
package appeng.api.ids;

import appeng.api.stacks.GenericStack;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;

public final class AEComponents {
    /** The name of the block a memory card's settings were exported from. */
    public static final DataComponentType<Component> EXPORTED_SETTINGS_SOURCE = Registry.register(
            BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.fromNamespaceAndPath("ae2", "exported_settings_source"),
            DataComponentType.<Component>builder()
                    .persistent(ComponentSerialization.CODEC)
                    .networkSynchronized(ComponentSerialization.STREAM_CODEC)
                    .build());

    /** AE2's own settings a memory card carries. */
    public static final DataComponentType<CompoundTag> EXPORTED_SETTINGS = Registry.register(
            BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.fromNamespaceAndPath("ae2", "exported_settings"),
            DataComponentType.<CompoundTag>builder()
                    .persistent(CompoundTag.CODEC)
                    .networkSynchronized(ByteBufCodecs.COMPOUND_TAG)
                    .build());

    /** What a basic storage cell holds. */
    public static final DataComponentType<List<GenericStack>> STORAGE_CELL_INV = Registry.register(
            BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.fromNamespaceAndPath("ae2", "storage_cell_inv"),
            DataComponentType.<List<GenericStack>>builder()
                    .persistent(GenericStack.FAULT_TOLERANT_LIST_CODEC)
                    .build());

    private AEComponents() {
    }
}
