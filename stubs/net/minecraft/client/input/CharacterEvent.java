// Stand-in for Minecraft's CharacterEvent: a typed character (code point) reaching a widget.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
}
