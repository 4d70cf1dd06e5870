/*
 * Builds input-free patterns whose only output is one SummonRequestKey for a summon target.
 * `create` stores the target, encoded as a CompoundTag by `toTag`, on a ritual pattern item, and
 * that item becomes the AE2 definition key. `fromTag` reads the same two fields back, "soul" and
 * "id". Equality and hashing use only the definition, so two patterns built for the same target
 * compare equal.
 */
package com.ralrotec.occultae.pattern;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.summoner.SummonRequestKey;
import com.ralrotec.occultae.summoner.SummonTarget;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * A pattern that "crafts" a summon request: it takes no inputs and outputs a
 * single SummonRequestKey for its target.
 */
public final class SummonRequestPattern implements IPatternDetails {

    private final AEItemKey definition;
    private final SummonTarget target;
    private final GenericStack output;

    private SummonRequestPattern(AEItemKey definition, SummonTarget target) {
        this.definition = definition;
        this.target = target;
        // Every request pattern yields exactly one request key per craft.
        this.output = new GenericStack(SummonRequestKey.of(target), 1);
    }

    public static SummonRequestPattern create(SummonTarget target) {
        var pattern = new ItemStack(ModRegistry.RITUAL_PATTERN.get());
        // The tag is stored on the definition item, so equality follows the encoded target: the
        // soul flag plus the id string.
        pattern.set(ModRegistry.SUMMON_REQUEST.get(), toTag(target));
        return new SummonRequestPattern(AEItemKey.of(pattern), target);
    }

    public static CompoundTag toTag(SummonTarget target) {
        var tag = new CompoundTag();
        tag.putBoolean("soul", target.soul());
        tag.putString("id", target.id().toString());
        return tag;
    }

    @Nullable
    public static SummonTarget fromTag(CompoundTag tag) {
        // A missing soul flag reads as false, and an id string that does not parse gives null
        // instead of a target.
        var id = Identifier.tryParse(tag.getStringOr("id", ""));
        return id == null ? null : new SummonTarget(tag.getBooleanOr("soul", false), id);
    }

    public SummonTarget target() {
        return target;
    }

    public SummonRequestKey outputKey() {
        // The cast holds because the constructor builds the output from SummonRequestKey.of.
        return (SummonRequestKey) output.what();
    }

    @Override
    public AEItemKey getDefinition() {
        return definition;
    }

    @Override
    public IInput[] getInputs() {
        // A fresh empty array on each call; a summon request consumes nothing.
        return new IInput[0];
    }

    @Override
    public List<GenericStack> getOutputs() {
        return List.of(output);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SummonRequestPattern other && definition.equals(other.definition);
    }

    @Override
    public int hashCode() {
        return definition.hashCode();
    }
}
