// Stand-in for Occultism's ChalkItem: a chalk that draws its glyph block.
package com.klikli_dev.occultism.common.item.tool;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class ChalkItem extends Item {
    private final Block glyphBlock;

    public ChalkItem(Item.Properties properties, Block glyphBlock) {
        super(properties);
        this.glyphBlock = glyphBlock;
    }

    public Block getGlyphBlock() {
        return glyphBlock;
    }
}
