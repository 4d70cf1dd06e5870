// Stand-in for Occultism's OccultismParticles: Occultism's particle types, registered with occultism: ids.
package com.klikli_dev.occultism.registry;

import com.klikli_dev.occultism.Occultism;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class OccultismParticles {
    public static final DeferredRegister<ParticleType<?>> PARTICLES = DeferredRegister.create(Registries.PARTICLE_TYPE, Occultism.MODID);

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SPIRIT_FIRE_FLAME =
            PARTICLES.register("spirit_fire_flame", () -> new SimpleParticleType(false));

    private OccultismParticles() {}
}
