// Stand-in for Brigadier's CommandSyntaxException: a parse or run failure with its message and position.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(Message message, String input, int cursor) {
        super(message.getString(), null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    public Message getRawMessage() {
        return message;
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }

    @Override
    public String getMessage() {
        // Appends the whole input, whereas Brigadier shows at most ten characters before the
        // cursor followed by <--[HERE].
        return input == null || cursor < 0 ? message.getString() : message.getString() + " at position " + cursor + ": " + input;
    }
}
