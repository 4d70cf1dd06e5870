// Stand-in for Minecraft's GameTestInfo: one run of a game test on a fresh server level, ticked until it succeeds, fails or times out.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class GameTestInfo {
    private final GameTestInstance test;
    private final ServerLevel level;
    private final GameTestHelper helper = new GameTestHelper(this);
    final List<Runnable> everyTick = new ArrayList<>();
    final List<Scheduled> scheduled = new ArrayList<>();
    final List<Runnable> successConditions = new ArrayList<>();
    final List<ServerPlayer> players = new ArrayList<>();
    long tick;
    boolean succeeded;

    record Scheduled(long tick, Runnable task) {
    }

    public GameTestInfo(GameTestInstance test, ServerLevel overworld) {
        this.test = test;
        level = new ServerLevel(overworld.getServer(), Level.OVERWORLD, overworld.registryAccess());
        // As on a game-test server: no random ticks unless a test asks for them.
        level.setRandomTickSpeed(0);
    }

    ServerLevel level() {
        return level;
    }

    /**
     * Runs the test function, then ticks the level (then the test's per-tick work, due tasks and success checks)
     * until it succeeds. Throws what failed it, or a timeout after the test's maxTicks carrying the last failed check.
     */
    public void run() {
        Throwable lastCheck = null;
        try {
            test.run(helper);
            while (!succeeded) {
                if (tick >= test.info().maxTicks()) {
                    throw new GameTestAssertException("Timed out after " + tick + " ticks"
                            + (lastCheck == null ? "" : ": " + lastCheck.getMessage()), lastCheck);
                }
                tick++;
                // The test level ticks within a server tick, as on a game-test server.
                level.getServer().tickServer();
                level.tick();
                List.copyOf(everyTick).forEach(Runnable::run);
                for (Scheduled due : List.copyOf(scheduled)) {
                    if (due.tick() <= tick) {
                        scheduled.remove(due);
                        due.task().run();
                    }
                }
                for (Runnable check : List.copyOf(successConditions)) {
                    try {
                        check.run();
                        succeeded = true;
                    } catch (RuntimeException | AssertionError e) {
                        lastCheck = e;
                    }
                }
            }
        } finally {
            players.forEach(level.getServer().getPlayerList()::remove);
        }
    }
}
