// Stand-in for Occultism's OccultismEntities: the four spirit entity types, registered with occultism: ids.
package com.klikli_dev.occultism.registry;

import com.klikli_dev.occultism.Occultism;
import com.klikli_dev.occultism.common.entity.spirit.SpiritEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * All four spirits share SpiritEntity here. Occultism instead gives each of them its own entity
 * class.
 */
public final class OccultismEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, Occultism.MODID);

    public static final DeferredHolder<EntityType<?>, EntityType<SpiritEntity>> FOLIOT = spirit("foliot");
    public static final DeferredHolder<EntityType<?>, EntityType<SpiritEntity>> DJINNI = spirit("djinni");
    public static final DeferredHolder<EntityType<?>, EntityType<SpiritEntity>> AFRIT = spirit("afrit");
    public static final DeferredHolder<EntityType<?>, EntityType<SpiritEntity>> MARID = spirit("marid");

    private OccultismEntities() {}

    private static DeferredHolder<EntityType<?>, EntityType<SpiritEntity>> spirit(String name) {
        return ENTITIES.register(name, () -> new EntityType<>(SpiritEntity::new, 0.6F, 1.8F));
    }
}
