// Stand-in for Minecraft's SoundInstance: a sound the client would play.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
