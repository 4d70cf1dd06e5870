// Stand-in for Minecraft's Blocks: the vanilla blocks the host needs, registered under minecraft: ids.
package net.minecraft.world.level.block;

import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = register("air", Block::new, BlockBehaviour.Properties.of().air());
    /**
     * Minecraft's water is a liquid block with a level property. This one has no properties, so
     * every water state gives a full source.
     */
    public static final Block WATER = register("water", properties -> new Block(properties) {
        @Override
        protected FluidState getFluidState(BlockState state) {
            return Fluids.WATER.defaultFluidState();
        }
    }, BlockBehaviour.Properties.of().replaceable().noCollision().noLootTable());
    /**
     * This is a plain block here, while Minecraft's candle has candle, lit and waterlogged
     * properties and a loot table.
     */
    public static final Block CANDLE = register("candle", Block::new, BlockBehaviour.Properties.of().noLootTable());
    /** A full-strength redstone source on every side. */
    public static final Block REDSTONE_BLOCK = register("redstone_block", properties -> new Block(properties) {
        @Override
        protected boolean isSignalSource(BlockState state) {
            return true;
        }

        @Override
        protected int getSignal(BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos,
                net.minecraft.core.Direction direction) {
            return 15;
        }
    }, BlockBehaviour.Properties.of().noLootTable());

    private Blocks() {
    }

    private static Block register(String name, Function<BlockBehaviour.Properties, Block> factory,
            BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key.identifier(), factory.apply(properties.setId(key)));
    }
}
