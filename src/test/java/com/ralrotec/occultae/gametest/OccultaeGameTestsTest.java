package com.ralrotec.occultae.gametest;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.stream.Stream;

import net.minecraft.gametest.framework.GameTestInfo;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Loader;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

/** Runs every game test the mod registered (mod loaded as in single player), each on a fresh level until it succeeds, fails or times out. */
class OccultaeGameTestsTest {
    @TestFactory
    Stream<DynamicTest> registeredGameTests() {
        Loader loader = Loader.load(Dist.CLIENT);
        var tests = loader.gameTests().getTests();
        assertFalse(tests.isEmpty(), "no game test registered");
        return tests.entrySet().stream().map(test -> DynamicTest.dynamicTest(test.getKey().toString(),
                () -> new GameTestInfo(test.getValue(), loader.overworld()).run()));
    }
}
