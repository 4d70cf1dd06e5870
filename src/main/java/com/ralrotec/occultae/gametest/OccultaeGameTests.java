package com.ralrotec.occultae.gametest;

import com.klikli_dev.occultism.registry.OccultismBlocks;
import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.ascension.Ascension;
import com.ralrotec.occultae.block.ConclavePillarBlock;
import com.ralrotec.occultae.chamber.ChamberTier;

import java.util.List;

import appeng.api.config.Actionable;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.me.Grid;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The mod's game tests: static {@link GameTest} methods, registered by {@link OccultaeGameTestRegistry}. */
public final class OccultaeGameTests {

    private OccultaeGameTests() {
    }

    /**
     * Puts the grid of the machine at pos under power with an empty ME storage mounted and one crafting CPU per
     * co-processor count given; returns the storage's live contents. Call it once AE2 has made the machine's node
     * (from the level's first tick on, e.g. in runAfterDelay(1, ...)).
     */
    private static KeyCounter powerGrid(GameTestHelper helper, BlockPos pos, int... cpuCoProcessors) {
        Grid grid = (Grid) helper.getBlockEntity(pos, IInWorldGridNodeHost.class).getGridNode(null).getGrid();
        KeyCounter stored = new KeyCounter();
        grid.mountStorage(new MEStorage() {
            @Override
            public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
                if (mode == Actionable.MODULATE) {
                    stored.add(what, amount);
                }
                return amount;
            }

            @Override
            public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
                long taken = Math.min(amount, stored.get(what));
                if (mode == Actionable.MODULATE) {
                    stored.remove(what, taken);
                }
                return taken;
            }

            @Override
            public void getAvailableStacks(KeyCounter out) {
                out.addAll(stored);
            }

            @Override
            public Component getDescription() {
                return Component.literal("game-test storage");
            }
        }, 0);
        for (int coProcessors : cpuCoProcessors) {
            grid.addCpu(coProcessors);
        }
        grid.getEnergyService().injectAEPower(1_000_000, Actionable.MODULATE);
        return stored;
    }

    /** SG-1: a geode fed by spirit fire grows a bud on its one free face, up to a cluster; an unfed one grows nothing. */
    @GameTest(template = "empty", timeoutTicks = 80)
    public static void spiritGeodeGrowsOnlyWhenFed(GameTestHelper helper) {
        BlockPos fed = new BlockPos(0, 2, 0);
        BlockPos unfed = new BlockPos(16, 2, 0);
        for (BlockPos geode : List.of(fed, unfed)) {
            helper.setBlock(geode, ModRegistry.SPIRIT_GEODE.get());
            for (Direction side : Direction.values()) {
                if (side != Direction.UP) {
                    helper.setBlock(geode.relative(side), ModRegistry.CONCLAVE_STONE.get());
                }
            }
        }
        helper.setBlock(fed.offset(2, 0, 0), OccultismBlocks.SPIRIT_FIRE.get());
        helper.onEachTick(() -> {
            for (int i = 0; i < 10; i++) {
                helper.randomTick(fed);
                helper.randomTick(unfed);
            }
        });
        helper.runAfterDelay(60, () -> {
            helper.assertBlockPresent(ModRegistry.SPIRIT_QUARTZ_CLUSTER.get(), fed.above());
            helper.assertBlockProperty(fed.above(), AmethystClusterBlock.FACING, Direction.UP);
            for (Direction side : Direction.values()) {
                if (side != Direction.UP) {
                    helper.assertBlockPresent(ModRegistry.CONCLAVE_STONE.get(), fed.relative(side));
                }
            }
            helper.assertBlockPresent(Blocks.AIR, unfed.above());
            helper.succeed();
        });
    }

    /** CT-13: a conclave pillar's PART follows the upright pillars above and below it. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void conclavePillarPartFollowsUprightNeighbours(GameTestHelper helper) {
        Block pillar = ModRegistry.CONCLAVE_PILLAR.get();
        BlockPos bottom = new BlockPos(0, 1, 0);
        helper.setBlock(bottom, pillar);
        helper.setBlock(bottom.above(), pillar);
        helper.setBlock(bottom.above(2), pillar);
        helper.assertBlockProperty(bottom, ConclavePillarBlock.PART, ConclavePillarBlock.Part.BOTTOM);
        helper.assertBlockProperty(bottom.above(), ConclavePillarBlock.PART, ConclavePillarBlock.Part.MIDDLE);
        helper.setBlock(bottom.above(2), pillar.defaultBlockState().setValue(ConclavePillarBlock.AXIS, Direction.Axis.X));
        helper.assertBlockProperty(bottom.above(), ConclavePillarBlock.PART, ConclavePillarBlock.Part.TOP);
        helper.setBlock(bottom, Blocks.AIR);
        helper.assertBlockProperty(bottom.above(), ConclavePillarBlock.PART, ConclavePillarBlock.Part.SINGLE);
        helper.succeed();
    }

    /** SD-1: a soul distiller refunds its parts (seals up to its ascension) into the ME storage, or drops them without a grid, and removes itself. */
    @GameTest(template = "empty", timeoutTicks = 140)
    public static void soulDistillerRefundsItsPartsAndRemovesItself(GameTestHelper helper) {
        Block distiller = ModRegistry.SOUL_DISTILLER.get();
        Item seal = ModRegistry.ASCENSION_SEALS.get(ChamberTier.DJINNI).get();
        BlockPos onGrid = new BlockPos(0, 1, 0);
        BlockPos alone = new BlockPos(8, 1, 0);
        helper.setBlock(onGrid, distiller.defaultBlockState().setValue(Ascension.PROPERTY, ChamberTier.DJINNI));
        helper.setBlock(alone, distiller);
        helper.runAfterDelay(1, () -> {
            KeyCounter stored = powerGrid(helper, onGrid);
            helper.succeedWhen(() -> {
                helper.assertBlockNotPresent(distiller, onGrid);
                helper.assertBlockNotPresent(distiller, alone);
                for (Item part : List.of(Items.BREWING_STAND, ModRegistry.ANIMA_PROCESSOR.get(), seal)) {
                    helper.assertTrue(stored.get(AEItemKey.of(part)) == 1, "The ME storage did not get the refunded " + part);
                    helper.assertItemEntityCountIs(part, onGrid, 2, 0);
                }
                helper.assertItemEntityCountIs(Items.BREWING_STAND, alone, 2, 1);
                helper.assertItemEntityCountIs(ModRegistry.ANIMA_PROCESSOR.get(), alone, 2, 1);
                helper.assertItemEntityCountIs(seal, alone, 2, 0);
            });
        });
    }
}
