// Stand-in for Occultism's OccultismRituals: the ritual factory registry (occultism:ritual_factories) and Occultism's own factories.
package com.klikli_dev.occultism.registry;

import com.klikli_dev.occultism.Occultism;
import com.klikli_dev.occultism.common.ritual.CraftRitual;
import com.klikli_dev.occultism.common.ritual.RitualFactory;
import com.klikli_dev.occultism.common.ritual.SummonRitual;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class OccultismRituals {
    public static final ResourceKey<Registry<RitualFactory>> RITUAL_FACTORIES_KEY =
            ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath(Occultism.MODID, "ritual_factories"));
    public static final Registry<RitualFactory> REGISTRY =
            Registry.register(BuiltInRegistries.REGISTRY, RITUAL_FACTORIES_KEY.identifier(), new MappedRegistry<>(RITUAL_FACTORIES_KEY));

    public static final DeferredRegister<RitualFactory> RITUAL_FACTORIES = DeferredRegister.create(RITUAL_FACTORIES_KEY, Occultism.MODID);

    public static final DeferredHolder<RitualFactory, RitualFactory> CRAFT = craft("craft");
    public static final DeferredHolder<RitualFactory, RitualFactory> CRAFT_WITH_SPIRIT_NAME = craft("craft_with_spirit_name");
    public static final DeferredHolder<RitualFactory, RitualFactory> CRAFT_MINER_SPIRIT = craft("craft_miner_spirit");
    public static final DeferredHolder<RitualFactory, RitualFactory> REPAIR = craft("repair");
    public static final DeferredHolder<RitualFactory, RitualFactory> SUMMON = summon("summon", true);
    public static final DeferredHolder<RitualFactory, RitualFactory> SUMMON_TAMED = summon("summon_tamed", true);
    public static final DeferredHolder<RitualFactory, RitualFactory> SUMMON_SPIRIT_WITH_JOB = summon("summon_spirit_with_job", true);
    public static final DeferredHolder<RitualFactory, RitualFactory> SUMMON_WITH_CHANCE_OF_CHICKEN_TAMED =
            summon("summon_with_chance_of_chicken_tamed", true);
    public static final DeferredHolder<RitualFactory, RitualFactory> SUMMON_WILD = summon("summon_wild", false);

    private OccultismRituals() {}

    private static DeferredHolder<RitualFactory, RitualFactory> craft(String name) {
        return RITUAL_FACTORIES.register(name, () -> new RitualFactory(CraftRitual::new));
    }

    private static DeferredHolder<RitualFactory, RitualFactory> summon(String name, boolean tame) {
        return RITUAL_FACTORIES.register(name, () -> new RitualFactory(recipe -> new SummonRitual(recipe, tame)));
    }
}
