// Stand-in for Occultism's OtherworldGogglesItem: goggles that give their wearer a third eye.
package com.klikli_dev.occultism.common.item.armor;

import net.minecraft.world.item.Item;

public class OtherworldGogglesItem extends Item {
    public OtherworldGogglesItem(Item.Properties properties) {
        super(properties);
    }
}
