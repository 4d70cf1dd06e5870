/*
 * Builds the pattern that puts a stored soul into an empty Occultism soul gem. create stamps a
 * ritual-pattern item with the mob's entity id as the definition, and the decoder reads that
 * component back and calls create again. The constructor fixes two inputs, an empty gem and the
 * exact soul key, and one output, a gem carrying the mob. Equality and hashing depend only on the
 * definition, so one pattern exists per entity type. The package-private ExactInput accepts a
 * single key only.
 */
package com.ralrotec.occultae.pattern;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.soul.SoulKey;
import com.ralrotec.occultae.soul.SoulSummons;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

// A soul gem fill pattern: an empty soul gem plus a stored soul -> one soul gem holding the soul's entity.
public final class SoulGemFillPattern implements IPatternDetails {

    /**
     * Resolved through the item registry on every soulGem call rather than held as an Item.
     */
    public static final Identifier SOUL_GEM = Identifier.fromNamespaceAndPath("occultism", "soul_gem");

    private final AEItemKey definition;
    private final EntityType<?> type;
    private final IPatternDetails.IInput[] inputs;
    private final GenericStack output;

    private SoulGemFillPattern(AEItemKey definition, EntityType<?> type) {
        this.definition = definition;
        this.type = type;
        // The gem slot comes first and the soul slot second; each takes one unit.
        this.inputs = new IPatternDetails.IInput[] {
                new EmptyGemInput(emptyGem()), new ExactInput(SoulKey.of(type))};
        // The output key is built from the type alone, so every fill of one type yields the same
        // key.
        this.output = new GenericStack(filledGem(type), 1);
    }

    public static SoulGemFillPattern create(EntityType<?> type) {
        ItemStack definition = new ItemStack(ModRegistry.RITUAL_PATTERN.get());
        // Only the entity id is stored. The decoder checks that the id is registered before
        // calling back here.
        definition.set(ModRegistry.SOUL_GEM_FILL.get(), EntityType.getKey(type));
        return new SoulGemFillPattern(AEItemKey.of(definition), type);
    }

    public static Item soulGem() {
        return BuiltInRegistries.ITEM.getValue(SOUL_GEM);
    }

    public static AEItemKey emptyGem() {
        return AEItemKey.of(soulGem());
    }

    // A soul gem carrying the mob, with its entity data marked as saved.
    public static AEItemKey filledGem(EntityType<?> type) {
        CompoundTag entity = new CompoundTag();
        // The entity tag holds only what markSaved writes, with no live mob data, which keeps the
        // filled-gem key identical across crafts.
        SoulSummons.markSaved(entity);
        ItemStack gem = new ItemStack(soulGem());
        // TypedEntityData pairs the entity type with the tag, so gems for different mobs get
        // different keys.
        gem.set(DataComponents.ENTITY_DATA, TypedEntityData.of(type, entity));
        return AEItemKey.of(gem);
    }

    public EntityType<?> entityType() {
        return type;
    }

    public AEItemKey outputKey() {
        return (AEItemKey) output.what();
    }

    @Override
    public AEItemKey getDefinition() {
        return definition;
    }

    @Override
    public IPatternDetails.IInput[] getInputs() {
        return inputs;
    }

    @Override
    public List<GenericStack> getOutputs() {
        return List.of(output);
    }

    @Override
    public boolean equals(Object o) {
        // Two fill patterns are equal when their definitions, and so their entity ids, match.
        return o instanceof SoulGemFillPattern other && definition.equals(other.definition);
    }

    @Override
    public int hashCode() {
        return definition.hashCode();
    }

    // Empty soul gem: any soul gem without entity data passes.
    private record EmptyGemInput(AEItemKey gem, GenericStack[] possibleInputs)
            implements IPatternDetails.IInput {

        EmptyGemInput(AEItemKey gem) {
            this(gem, new GenericStack[] {new GenericStack(gem, 1)});
        }

        @Override
        public GenericStack[] getPossibleInputs() {
            return possibleInputs;
        }

        @Override
        public long getMultiplier() {
            return 1;
        }

        @Override
        public boolean isValid(AEKey input, Level level) {
            // Any soul gem without ENTITY_DATA passes, whatever other components it carries.
            return input instanceof AEItemKey item && item.is(gem.getItem())
                    && !item.getReadOnlyStack().has(DataComponents.ENTITY_DATA);
        }

        @Nullable
        @Override
        public AEKey getRemainingKey(AEKey template) {
            return null;
        }
    }

    // Single-key input: only the given key passes, and it's consumed.
    record ExactInput(AEKey key, GenericStack[] possibleInputs) implements IPatternDetails.IInput {

        ExactInput(AEKey key) {
            // Defaults to an amount of one.
            this(key, 1);
        }

        ExactInput(AEKey key, long amount) {
            this(key, new GenericStack[] {new GenericStack(key, amount)});
        }

        @Override
        public GenericStack[] getPossibleInputs() {
            return possibleInputs;
        }

        @Override
        public long getMultiplier() {
            return 1;
        }

        @Override
        public boolean isValid(AEKey input, Level level) {
            // Plain key equality, so a key whose components differ at all is refused.
            return key.equals(input);
        }

        @Nullable
        @Override
        public AEKey getRemainingKey(AEKey template) {
            return null;
        }
    }
}
