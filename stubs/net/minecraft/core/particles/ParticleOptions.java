// Stand-in for Minecraft's ParticleOptions: what to spawn as a particle (nothing is drawn here).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
