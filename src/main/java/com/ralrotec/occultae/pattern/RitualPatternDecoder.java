/*
 * Turns ritual-pattern item keys back into pattern details that the AE2 crafting grid can use.
 * isEncodedPattern accepts the pattern item only when it carries at least one of five data
 * components. decodePattern checks them in a fixed order (summon request, Paimon recipe, soul gem
 * fill, spirit fire recipe, then ritual recipe id) and hands off to the matching pattern type's
 * factory. A ritual recipe id is further split into exact lamp repair, lamp repair by item, or
 * plain ritual. Any unresolvable piece yields null.
 */
package com.ralrotec.occultae.pattern;

import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.IPatternDetailsDecoder;
import appeng.api.stacks.AEItemKey;

import com.ralrotec.occultae.ModRegistry;
import com.klikli_dev.occultism.crafting.recipe.RitualRecipe;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

// Decodes our ritual-pattern items back into pattern details, so the AE2 network routes them like any other pattern.
public final class RitualPatternDecoder implements IPatternDetailsDecoder {

    /**
     * Single shared decoder; the private constructor keeps this the only instance.
     */
    public static final RitualPatternDecoder INSTANCE = new RitualPatternDecoder();

    private RitualPatternDecoder() {
    }

    @Override
    public boolean isEncodedPattern(ItemStack stack) {
        // REPAIR_TARGET and REPAIR_RESULT do not count here on their own, because they are only
        // read next to RITUAL_RECIPE.
        return stack.is(ModRegistry.RITUAL_PATTERN.get()) && (stack.has(ModRegistry.RITUAL_RECIPE.get())
                || stack.has(ModRegistry.SOUL_GEM_FILL.get()) || stack.has(ModRegistry.PAIMON_RECIPE.get())
                || stack.has(ModRegistry.SPIRIT_FIRE_RECIPE.get()) || stack.has(ModRegistry.SUMMON_REQUEST.get()));
    }

    @Override
    @Nullable
    public IPatternDetails decodePattern(AEItemKey what, Level level) {
        if (what == null || level == null || !what.is(ModRegistry.RITUAL_PATTERN.get())) {
            return null;
        }
        // The order of checks decides ties: a stack carrying both a summon request and a ritual
        // recipe id decodes as a summon request.
        var request = what.getReadOnlyStack().get(ModRegistry.SUMMON_REQUEST.get());
        if (request != null) {
            var target = SummonRequestPattern.fromTag(request);
            return target == null ? null : SummonRequestPattern.create(target);
        }
        var paimon = what.getReadOnlyStack().get(ModRegistry.PAIMON_RECIPE.get());
        if (paimon != null) {
            return PaimonPattern.decode(paimon, level);
        }
        var gemMob = what.getReadOnlyStack().get(ModRegistry.SOUL_GEM_FILL.get());
        if (gemMob != null) {
            // An entity id missing from the registry yields null instead of a gem pattern for some
            // other type.
            return BuiltInRegistries.ENTITY_TYPE.containsKey(gemMob)
                    ? SoulGemFillPattern.create(BuiltInRegistries.ENTITY_TYPE.getValue(gemMob))
                    : null;
        }
        var spiritFire = what.getReadOnlyStack().get(ModRegistry.SPIRIT_FIRE_RECIPE.get());
        if (spiritFire != null) {
            return SpiritFirePattern.decode(spiritFire, level);
        }
        var id = what.getReadOnlyStack().get(ModRegistry.RITUAL_RECIPE.get());
        if (id == null) {
            return null;
        }
        var repairTarget = what.getReadOnlyStack().get(ModRegistry.REPAIR_TARGET.get());
        var repairResult = what.getReadOnlyStack().get(ModRegistry.REPAIR_RESULT.get());
        // REPAIR_RESULT is checked before REPAIR_TARGET, so a stack holding both decodes as an
        // exact repair.
        if (repairResult != null) {
            return Recipes.byKey(level, id)
                    .filter(r -> r.value() instanceof RitualRecipe)
                    .map(r -> RitualPatternDetails.createExactRepair((RecipeHolder<RitualRecipe>) r, level, AEItemKey.of(repairResult.create())))
                    .orElse(null);
        }
        // The filter drops ids that resolve to a non-ritual recipe, and a null from a factory
        // empties the Optional, so every failure path ends in null.
        return Recipes.byKey(level, id)
                .filter(r -> r.value() instanceof RitualRecipe)
                .map(r -> repairTarget != null
                        ? RitualPatternDetails.createRepair((RecipeHolder<RitualRecipe>) r, level,
                        BuiltInRegistries.ITEM.getValue(repairTarget))
                        : RitualPatternDetails.create((RecipeHolder<RitualRecipe>) r, level))
                .orElse(null);
    }
}
