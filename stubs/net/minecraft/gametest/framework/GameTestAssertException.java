// Stand-in for Minecraft's GameTestAssertException: a game test's failed check, timeout included.
package net.minecraft.gametest.framework;

public class GameTestAssertException extends RuntimeException {
    public GameTestAssertException(String message) {
        super(message);
    }

    public GameTestAssertException(String message, Throwable cause) {
        super(message, cause);
    }
}
