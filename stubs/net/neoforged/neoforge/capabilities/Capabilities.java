// Stand-in for NeoForge's Capabilities: the built-in capabilities the mod exposes.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import org.jetbrains.annotations.Nullable;

/**
 * Only Item.BLOCK is defined here, while NeoForge's Capabilities also defines energy, fluid and
 * other item capabilities.
 */
public final class Capabilities {
    private Capabilities() {
    }

    public static final class Item {
        @SuppressWarnings("unchecked")
        public static final BlockCapability<ResourceHandler<ItemResource>, @Nullable Direction> BLOCK =
                BlockCapability.createSided(Identifier.fromNamespaceAndPath("neoforge", "item_handler"),
                        (Class<ResourceHandler<ItemResource>>) (Class<?>) ResourceHandler.class);

        private Item() {
        }
    }
}
