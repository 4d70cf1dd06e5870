package com.ralrotec.occultae.feature;

import com.ralrotec.occultae.ModRegistry;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.neoforged.neoforge.common.conditions.ICondition;

/**
 * Recipe condition {@code occultae:feature_enabled}: holds while the named {@link Feature}'s
 * toggle is on, so a disabled feature's recipes do not load. A key naming no feature fails.
 */
public record FeatureEnabledCondition(String feature) implements ICondition {

    public static final MapCodec<FeatureEnabledCondition> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    Codec.STRING.fieldOf("feature").forGetter(FeatureEnabledCondition::feature)
            ).apply(instance, FeatureEnabledCondition::new));

    @Override
    public boolean test(IContext context) {
        Feature found = Feature.byKey(feature);
        return found != null && found.enabled();
    }

    @Override
    public MapCodec<? extends ICondition> codec() {
        return ModRegistry.FEATURE_ENABLED.get();
    }
}
