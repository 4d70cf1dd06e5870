// Stand-in for AE2's TickHandler: runs first-tick callbacks and ticks grids; the level owner calls onLevelTick once per level tick.
package appeng.hooks.ticking;

import appeng.me.Grid;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;

public final class TickHandler {
    private static final Map<Level, List<Runnable>> FIRST_TICK = new WeakHashMap<>();
    private static final Map<Level, Set<Grid>> GRIDS = new WeakHashMap<>();

    private TickHandler() {
    }

    public static void schedule(Level level, Runnable callback) {
        Objects.requireNonNull(level, "onFirstTick needs a block entity with a level");
        FIRST_TICK.computeIfAbsent(level, l -> new ArrayList<>()).add(callback);
    }

    public static void register(Grid grid) {
        GRIDS.computeIfAbsent(grid.level(), l -> new LinkedHashSet<>()).add(grid);
    }

    public static void unregister(Grid grid) {
        Set<Grid> grids = GRIDS.get(grid.level());
        if (grids != null) {
            grids.remove(grid);
        }
    }

    /**
     * Host hook, called by the level at the start of each of its ticks: runs the callbacks scheduled
     * for this level so far (those scheduled meanwhile wait for the next tick), then ticks its grids.
     */
    public static void onLevelTick(Level level) {
        List<Runnable> due = FIRST_TICK.remove(level);
        if (due != null) {
            due.forEach(Runnable::run);
        }
        Set<Grid> grids = GRIDS.get(level);
        if (grids != null) {
            List.copyOf(grids).forEach(Grid::tick);
        }
    }
}
