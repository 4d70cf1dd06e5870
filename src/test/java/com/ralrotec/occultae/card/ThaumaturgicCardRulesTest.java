/*
 * Checks the timing rules of the celerity and epiphany cards: how each Effect shortens a ritual's
 * tick count, the epiphany card's stack limit, and that the machine speedups are read from Config
 * on each call. The second test changes a shared config value and restores it in a finally block.
 */
package com.ralrotec.occultae.card;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralrotec.occultae.Config;
import com.ralrotec.occultae.ModRegistry;

import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Loader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** CD-1: what the celerity and epiphany cards do to ritual and machine times. */
class ThaumaturgicCardRulesTest {
    @BeforeAll
    static void load() {
        Loader.load(Dist.CLIENT);
    }

    @Test
    void celerityQuartersRitualTimesAndEpiphanyMakesThemOneTick() {
        ThaumaturgicCardItem.Effect celerity = ModRegistry.CELERITY_CARD.get().effect();
        ThaumaturgicCardItem.Effect epiphany = ModRegistry.EPIPHANY_CARD.get().effect();
        assertEquals(25, celerity.apply(100));
        // 101 / 4 = 25.25, which is rounded up to 26.
        assertEquals(26, celerity.apply(101), "a part tick rounds up");
        // Zero ticks still comes out as one, so a single tick is the floor.
        assertEquals(1, celerity.apply(0), "never below one tick");
        assertEquals(1, epiphany.apply(6000));
        // A stack created with 64 still reports a maximum of 16 for this card.
        assertEquals(16, new ItemStack(ModRegistry.EPIPHANY_CARD.get(), 64).getMaxStackSize());
    }

    @Test
    void machineSpeedupsComeFromTheConfig() {
        ThaumaturgicCardItem.Effect celerity = ModRegistry.CELERITY_CARD.get().effect();
        ThaumaturgicCardItem.Effect epiphany = ModRegistry.EPIPHANY_CARD.get().effect();
        assertEquals(4, celerity.millSpeedup());
        assertEquals(8, epiphany.millSpeedup());
        // The new value shows on the next call, so the speedup is not captured when the effect is
        // built. Celerity keeps its 4.
        Config.MACHINE_EPIPHANY_SPEEDUP.set(12);
        try {
            assertEquals(12, epiphany.millSpeedup());
            assertEquals(4, celerity.millSpeedup());
        } finally {
            // Puts back the default of 8 even if an assertion fails, because the config value
            // outlives this test.
            Config.MACHINE_EPIPHANY_SPEEDUP.set(8);
        }
    }
}
