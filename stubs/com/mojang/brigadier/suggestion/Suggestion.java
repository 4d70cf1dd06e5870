// Stand-in for Brigadier's Suggestion: a text offered for the input from a position on.
package com.mojang.brigadier.suggestion;

public record Suggestion(int start, String getText) {
    /** The input with this suggestion put in place of everything from start on. */
    public String apply(String input) {
        return input.substring(0, Math.min(start, input.length())) + getText;
    }
}
