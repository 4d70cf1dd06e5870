// Stand-in for Brigadier's LiteralMessage: a plain string message.
package com.mojang.brigadier;

public record LiteralMessage(String getString) implements Message {
    @Override
    public String toString() {
        return getString;
    }
}
