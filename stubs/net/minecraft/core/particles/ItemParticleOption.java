// Stand-in for Minecraft's ItemParticleOption: an item-textured particle.
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStackTemplate;

public record ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStackTemplate item) implements ParticleOptions {
    public ParticleType<ItemParticleOption> getType() {
        return type;
    }
}
