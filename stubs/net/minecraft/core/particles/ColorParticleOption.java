// Stand-in for Minecraft's ColorParticleOption: a tinted particle (ARGB colour).
package net.minecraft.core.particles;

public record ColorParticleOption(ParticleType<ColorParticleOption> type, int color) implements ParticleOptions {
    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, int argb) {
        return new ColorParticleOption(type, argb);
    }

    public ParticleType<ColorParticleOption> getType() {
        return type;
    }
}
