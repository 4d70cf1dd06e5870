// Stand-in for AE2's MemoryCardItem: the memory card item, holding exported settings as data components.
package appeng.items.tools;

import appeng.api.ids.AEComponents;
import appeng.api.implementations.items.IMemoryCard;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class MemoryCardItem extends Item implements IMemoryCard {
    public MemoryCardItem(Item.Properties properties) {
        super(properties.stacksTo(1));
    }

    /** Drops the settings AE2 stored on the card and where they came from. */
    public static void clearCard(ItemStack card) {
        card.remove(AEComponents.EXPORTED_SETTINGS);
        card.remove(AEComponents.EXPORTED_SETTINGS_SOURCE);
    }
}
