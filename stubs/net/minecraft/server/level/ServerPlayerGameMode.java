// Stand-in for Minecraft's ServerPlayerGameMode: a server player's use of items on blocks and in the air, and block breaking.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /**
     * A right click on a block: RightClickBlock (cancelled: its result), the item's onItemUseFirst, the block's use
     * (skipped while sneaking with something in hand; TRY_WITH_EMPTY_HAND tries the empty-hand use for the main hand),
     * then the item's useOn. In creative the stack keeps its count.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockState state = level.getBlockState(hit.getBlockPos());
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(
                new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(), hit));
        if (event.isCanceled()) {
            return event.getCancellationResult();
        }
        UseOnContext context = new UseOnContext(player, hand, hit);
        InteractionResult first = stack.getItem().onItemUseFirst(stack, context);
        if (first != InteractionResult.PASS) {
            return first;
        }
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        if (!player.isShiftKeyDown() || !holding) {
            InteractionResult result = state.useItemOn(player.getItemInHand(hand), level, player, hand, hit);
            if (result.consumesAction()) {
                return result;
            }
            if (result == InteractionResult.TRY_WITH_EMPTY_HAND && hand == InteractionHand.MAIN_HAND) {
                InteractionResult empty = state.useWithoutItem(level, player, hit);
                if (empty.consumesAction()) {
                    return empty;
                }
            }
        }
        if (stack.isEmpty()) {
            return InteractionResult.PASS;
        }
        int count = stack.getCount();
        InteractionResult result = stack.getItem().useOn(context);
        if (player.isCreative()) {
            stack.setCount(count);
        }
        return result;
    }

    /** A right click in the air: the item's use. In creative the stack keeps its count. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (stack.isEmpty()) {
            return InteractionResult.PASS;
        }
        int count = stack.getCount();
        InteractionResult result = stack.getItem().use(level, player, hand);
        if (player.isCreative()) {
            stack.setCount(count);
        }
        return result;
    }

    /**
     * The player breaks the block: it is removed (its block entity's preRemoveSideEffects run); outside creative and
     * with a tool that harvests it, its loot drops through BlockDropsEvent.
     */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        ItemStack tool = player.getMainHandItem().copy();
        boolean harvests = !player.isCreative() && player.hasCorrectToolForDrops(state);
        if (state.isAir() || !level.removeBlock(pos, false)) {
            return false;
        }
        if (harvests) {
            Block.dropResources(state, level, pos, blockEntity, player, tool);
        }
        return true;
    }
}
