// Stand-in for Occultism's OccultismSpiritJobs: the spirit job registry (occultism:spirit_job_factories) and the trader jobs.
package com.klikli_dev.occultism.registry;

import com.klikli_dev.occultism.Occultism;
import com.klikli_dev.occultism.common.entity.job.SpiritJobFactory;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class OccultismSpiritJobs {
    public static final ResourceKey<Registry<SpiritJobFactory>> SPIRIT_JOBS_KEY =
            ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath(Occultism.MODID, "spirit_job_factories"));
    public static final Registry<SpiritJobFactory> REGISTRY =
            Registry.register(BuiltInRegistries.REGISTRY, SPIRIT_JOBS_KEY.identifier(), new MappedRegistry<>(SPIRIT_JOBS_KEY));

    public static final DeferredRegister<SpiritJobFactory> JOBS = DeferredRegister.create(SPIRIT_JOBS_KEY, Occultism.MODID);

    public static final DeferredHolder<SpiritJobFactory, SpiritJobFactory> TRADER_OTHERSTONE = job("trader_otherstone");
    public static final DeferredHolder<SpiritJobFactory, SpiritJobFactory> TRADER_OTHERROCK = job("trader_otherrock");
    public static final DeferredHolder<SpiritJobFactory, SpiritJobFactory> TRADER_SAPLING = job("trader_sapling");
    public static final DeferredHolder<SpiritJobFactory, SpiritJobFactory> GAMBLER = job("gambler");

    private OccultismSpiritJobs() {}

    private static DeferredHolder<SpiritJobFactory, SpiritJobFactory> job(String name) {
        return JOBS.register(name, SpiritJobFactory::new);
    }
}
