package com.ralrotec.occultae.gametest;

/** The mod's game tests: static {@link GameTest} methods, registered by {@link OccultaeGameTestRegistry}. */
public final class OccultaeGameTests {

    private OccultaeGameTests() {
    }
}
