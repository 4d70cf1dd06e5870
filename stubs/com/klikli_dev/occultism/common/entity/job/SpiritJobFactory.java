// Stand-in for Occultism's SpiritJobFactory: makes a spirit's job; its id is the key it is registered under.
package com.klikli_dev.occultism.common.entity.job;

import com.klikli_dev.occultism.common.entity.spirit.SpiritEntity;
import com.klikli_dev.occultism.registry.OccultismSpiritJobs;

import net.minecraft.resources.Identifier;

public class SpiritJobFactory {
    public SpiritJob create(SpiritEntity entity) {
        Identifier id = OccultismSpiritJobs.REGISTRY.getKey(this);
        if (id == null) {
            throw new IllegalStateException("Spirit job factory is not registered");
        }
        return new SpiritJob(entity, id);
    }
}
