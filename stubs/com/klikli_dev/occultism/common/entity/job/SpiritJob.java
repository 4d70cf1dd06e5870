// Stand-in for Occultism's SpiritJob: the job a spirit holds, named by its factory's id.
package com.klikli_dev.occultism.common.entity.job;

import com.klikli_dev.occultism.common.entity.spirit.SpiritEntity;

import net.minecraft.resources.Identifier;

public class SpiritJob {
    private final SpiritEntity entity;
    private final Identifier factoryId;

    public SpiritJob(SpiritEntity entity, Identifier factoryId) {
        this.entity = entity;
        this.factoryId = factoryId;
    }

    public SpiritEntity getEntity() {
        return entity;
    }

    public Identifier getFactoryID() {
        return factoryId;
    }
}
