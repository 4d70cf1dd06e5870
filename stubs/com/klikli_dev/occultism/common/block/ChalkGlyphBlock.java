// Stand-in for Occultism's ChalkGlyphBlock: a chalk glyph of one colour, drawn by its chalk.
package com.klikli_dev.occultism.common.block;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class ChalkGlyphBlock extends Block {
    private final Supplier<Integer> color;
    private final Supplier<? extends Item> chalk;

    public ChalkGlyphBlock(BlockBehaviour.Properties properties, Supplier<Integer> color, Supplier<? extends Item> chalk) {
        super(properties);
        this.color = color;
        this.chalk = chalk;
    }
}
