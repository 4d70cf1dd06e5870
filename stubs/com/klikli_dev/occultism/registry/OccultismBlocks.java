// Stand-in for Occultism's OccultismBlocks: spirit fire, the spirit campfire, the sacrificial bowls (with bowl items) and the mineshaft, registered with occultism: ids.
package com.klikli_dev.occultism.registry;

import com.klikli_dev.occultism.Occultism;
import com.klikli_dev.occultism.common.block.DimensionalMineshaftBlock;
import com.klikli_dev.occultism.common.block.GoldenSacrificialBowlBlock;
import com.klikli_dev.occultism.common.block.SacrificialBowlBlock;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class OccultismBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(Occultism.MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(Occultism.MODID);

    /**
     * Here spirit fire is a plain Block with default properties, so it is a solid full cube that
     * does nothing; Occultism's spirit fire is a fire block that turns items thrown into it into
     * their results.
     */
    public static final DeferredBlock<Block> SPIRIT_FIRE = BLOCKS.registerBlock("spirit_fire", Block::new, props -> props);
    public static final DeferredBlock<Block> SPIRIT_CAMPFIRE = BLOCKS.registerBlock("spirit_campfire", Block::new, props -> props);
    public static final DeferredBlock<SacrificialBowlBlock> SACRIFICIAL_BOWL =
            BLOCKS.registerBlock("sacrificial_bowl", SacrificialBowlBlock::new, props -> props);
    public static final DeferredBlock<GoldenSacrificialBowlBlock> GOLDEN_SACRIFICIAL_BOWL =
            BLOCKS.registerBlock("golden_sacrificial_bowl", GoldenSacrificialBowlBlock::new, props -> props);
    public static final DeferredBlock<DimensionalMineshaftBlock> DIMENSIONAL_MINESHAFT =
            BLOCKS.registerBlock("dimensional_mineshaft", DimensionalMineshaftBlock::new, props -> props);
    public static final DeferredItem<BlockItem> SACRIFICIAL_BOWL_ITEM = ITEMS.registerSimpleBlockItem(SACRIFICIAL_BOWL);
    public static final DeferredItem<BlockItem> GOLDEN_SACRIFICIAL_BOWL_ITEM = ITEMS.registerSimpleBlockItem(GOLDEN_SACRIFICIAL_BOWL);

    private OccultismBlocks() {}
}
