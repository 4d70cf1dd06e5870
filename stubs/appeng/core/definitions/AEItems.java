// Stand-in for AE2's AEItems: the AE2 items a run or test hands out (the memory card), registered under ae2: ids.
package appeng.core.definitions;

import appeng.items.tools.MemoryCardItem;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public final class AEItems {
    public static final MemoryCardItem MEMORY_CARD = Registry.register(BuiltInRegistries.ITEM, Identifier.fromNamespaceAndPath("ae2", "memory_card"),
            new MemoryCardItem(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("ae2", "memory_card")))));

    private AEItems() {
    }
}
