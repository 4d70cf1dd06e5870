// Stand-in for Minecraft's GameTestHelper: what a game test works through: its fresh level (positions are the level's own; no template is loaded), blocks, block entities, a mock player, scheduling and checks.
package net.minecraft.gametest.framework;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;

public class GameTestHelper {
    private final GameTestInfo info;

    GameTestHelper(GameTestInfo info) {
        this.info = info;
    }

    public ServerLevel getLevel() {
        return info.level();
    }

    /** Places the block's default state as the level does (its block entity made by the block, neighbours updated). */
    public void setBlock(BlockPos pos, Block block) {
        setBlock(pos, block.defaultBlockState());
    }

    public void setBlock(BlockPos pos, BlockState state) {
        getLevel().setBlockAndUpdate(pos, state);
    }

    public BlockState getBlockState(BlockPos pos) {
        return getLevel().getBlockState(pos);
    }

    /** The block entity at pos as the given class (or interface it implements). */
    public <T> T getBlockEntity(BlockPos pos, Class<T> type) {
        BlockEntity blockEntity = getLevel().getBlockEntity(pos);
        if (!type.isInstance(blockEntity)) {
            throw new GameTestAssertException("Expected a " + type.getSimpleName() + " at " + pos + ", found " + blockEntity);
        }
        return type.cast(blockEntity);
    }

    /** One random tick of the block at pos, as the level gives it when random ticks are on. */
    public void randomTick(BlockPos pos) {
        BlockState state = getBlockState(pos);
        if (state.isRandomlyTicking()) {
            state.randomTick(getLevel(), pos, getLevel().getRandom());
        }
    }

    /** A server player joined to the server and standing in this level at the origin; it leaves when the test ends. */
    public ServerPlayer makeMockServerPlayerInLevel() {
        ServerPlayer player = new ServerPlayer(getLevel().getServer(), getLevel(), new GameProfile(UUID.randomUUID(), "test-mock-player"));
        player.setPos(0.5, 1, 0.5);
        getLevel().getServer().getPlayerList().placeNewPlayer(player);
        info.players.add(player);
        return player;
    }

    // ---- checks ----

    public void assertTrue(boolean condition, String message) {
        if (!condition) {
            fail(message);
        }
    }

    public void assertFalse(boolean condition, String message) {
        assertTrue(!condition, message);
    }

    public void assertBlockPresent(Block block, BlockPos pos) {
        assertTrue(getBlockState(pos).is(block), "Expected " + block + " at " + pos + ", found " + getBlockState(pos));
    }

    public void assertBlockNotPresent(Block block, BlockPos pos) {
        assertFalse(getBlockState(pos).is(block), "Did not expect " + block + " at " + pos);
    }

    public <T extends Comparable<T>> void assertBlockProperty(BlockPos pos, Property<T> property, T value) {
        T actual = getBlockState(pos).getValue(property);
        assertTrue(value.equals(actual), "Expected " + property.getName() + "=" + value + " at " + pos + ", found " + actual);
    }

    /** Checks the count of the item lying in item entities within range of pos. */
    public void assertItemEntityCountIs(Item item, BlockPos pos, double range, int count) {
        int found = getLevel().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(range)).stream()
                .filter(entity -> entity.getItem().is(item)).mapToInt(entity -> entity.getItem().getCount()).sum();
        assertTrue(found == count, "Expected " + count + " of " + item + " near " + pos + ", found " + found);
    }

    public void fail(String message) {
        throw new GameTestAssertException(message);
    }

    // ---- outcome and scheduling ----

    public void succeed() {
        info.succeeded = true;
    }

    /** Succeeds on the first tick on which the check passes. */
    public void succeedWhen(Runnable check) {
        info.successConditions.add(check);
    }

    public void runAfterDelay(long ticks, Runnable task) {
        info.scheduled.add(new GameTestInfo.Scheduled(info.tick + ticks, task));
    }

    public void onEachTick(Runnable task) {
        info.everyTick.add(task);
    }
}
