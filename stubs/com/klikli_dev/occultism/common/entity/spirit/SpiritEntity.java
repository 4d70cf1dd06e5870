// Stand-in for Occultism's SpiritEntity: a tamable spirit with a skin, an inventory and an optional job (saved by id).
package com.klikli_dev.occultism.common.entity.spirit;

import com.klikli_dev.occultism.common.entity.job.SpiritJob;
import com.klikli_dev.occultism.common.entity.job.SpiritJobFactory;
import com.klikli_dev.occultism.registry.OccultismSpiritJobs;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;

import org.jetbrains.annotations.Nullable;

public class SpiritEntity extends TamableAnimal {
    public static final EntityDataAccessor<Integer> SKIN = SynchedEntityData.defineId(SpiritEntity.class, EntityDataSerializers.INT);
    private static final int INVENTORY_SIZE = 9;

    private final ItemStacksResourceHandler inventory = new ItemStacksResourceHandler(INVENTORY_SIZE);
    private @Nullable SpiritJob job;
    private String jobID = "";

    public SpiritEntity(EntityType<? extends SpiritEntity> type, Level level) {
        super(type, level);
        getEntityData().define(SKIN, 0);
    }

    public ItemStacksResourceHandler getInventory() {
        return inventory;
    }

    /** The id of the job's factory, or "" without a job. */
    public String getJobID() {
        return jobID;
    }

    public @Nullable SpiritJob getJob() {
        return job;
    }

    public void setJobID(String jobID) {
        this.jobID = jobID;
    }

    public void setJob(@Nullable SpiritJob job) {
        this.job = job;
        setJobID(job == null ? "" : job.getFactoryID().toString());
    }

    /**
     * The inventory is not saved here, unlike Occultism's spirit, which keeps its items across a
     * reload; only the job's factory id and the skin are written, so a reloaded spirit gets a new
     * job from its factory and keeps none of the job's own data.
     */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putString("jobID", jobID);
        output.putInt("skin", getEntityData().get(SKIN));
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        getEntityData().set(SKIN, input.getIntOr("skin", 0));
        String saved = input.getStringOr("jobID", "");
        Identifier id = Identifier.tryParse(saved);
        SpiritJobFactory factory = id == null ? null : OccultismSpiritJobs.REGISTRY.getValue(id);
        this.job = factory == null ? null : factory.create(this);
        setJobID(saved);
    }
}
