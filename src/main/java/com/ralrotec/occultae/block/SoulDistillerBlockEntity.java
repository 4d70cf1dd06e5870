/*
 * Runs only on the server tick. Once the grid node is active, or once the tick counter reaches
 * WAIT_FOR_NETWORK, it queues the refund stacks for return and then removes its own block. The
 * retired flag makes sure this happens only once. Refund items are looked up by registry id.
 */
package com.ralrotec.occultae.block;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.ascension.Ascension;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Retired machine: once its grid node is active (or after a short wait) it
 * removes itself and returns the items it was built from.
 */
public class SoulDistillerBlockEntity extends AbstractGridBlockEntity {
    /**
     * Compared against the counter passed to tickWork, not against a time in seconds.
     */
    private static final int WAIT_FOR_NETWORK = 100;
    private boolean retired;

    public SoulDistillerBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.SOUL_DISTILLER_BE.get(), pos, state, EnumSet.allOf(Direction.class), 0.0);
    }

    /**
     * Returns fixed base stacks plus one seal for each ascension tier whose ordinal is at or below
     * the block's tier. For example, a block at ordinal 1 gets the seals for ordinals 0 and 1.
     */
    static List<ItemStack> refund(BlockState state) {
        List<ItemStack> stacks = new ArrayList<>();
        stacks.add(new ItemStack(item("occultism", "otherstone"), 4));
        stacks.add(new ItemStack(Items.BREWING_STAND));
        stacks.add(new ItemStack(item("ae2", "quartz_glass"), 2));
        stacks.add(new ItemStack(item("ae2", "interface")));
        stacks.add(new ItemStack(item("occultae", "anima_processor")));
        var tier = Ascension.of(state);
        for (var seal : ModRegistry.ASCENSION_SEALS.entrySet()) {
            if (seal.getKey().ordinal() <= tier.ordinal()) {
                stacks.add(new ItemStack(seal.getValue().get()));
            }
        }
        return stacks;
    }

    private static Item item(String namespace, String path) {
        return BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath(namespace, path));
    }

    @Override
    protected void tickWork(int tickCounter) {
        if (retired || !(level instanceof ServerLevel)) return;
        // While the node is still inactive, it waits until the counter reaches the limit, then
        // refunds anyway.
        if (!mainNode.isActive() && tickCounter < WAIT_FOR_NETWORK) return;
        // The flag is set before the block is removed, so a later tick in the same pass cannot
        // refund a second time.
        retired = true;
        // The stacks are queued before removeBlock, while the block entity still holds its
        // position and state.
        refund(getBlockState()).forEach(this::queueReturn);
        level.removeBlock(worldPosition, false);
    }

    @Override
    List<Component> describeStatus() {
        return List.of(Component.translatable("block.occultae.soul_distiller"));
    }
}
