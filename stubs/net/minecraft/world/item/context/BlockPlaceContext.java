// Stand-in for Minecraft's BlockPlaceContext: where a block item would place its block.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos placePos;
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        BlockPos clicked = context.getClickedPos();
        this.replaceClicked = context.getLevel().getBlockState(clicked).canBeReplaced(this);
        this.placePos = replaceClicked ? clicked : clicked.relative(context.getClickedFace());
    }

    /** The clicked block when it can be replaced, else the one in front of the clicked face. */
    @Override
    public BlockPos getClickedPos() {
        return placePos;
    }

    public boolean canPlace() {
        return replaceClicked || getLevel().getBlockState(placePos).canBeReplaced(this);
    }
}
