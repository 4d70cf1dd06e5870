/*
 * Describes a crafting pattern that consumes a fixed number of souls of one mob type and promises
 * an amount of one item. create stores a Spec on a new RITUAL_PATTERN stack and uses that stack as
 * the pattern's definition. decode rebuilds the pattern from a persisted Spec, returning null when
 * the Spec is invalid. Equality and hashing go through the definition key, so two patterns built
 * from equal Specs count as the same pattern.
 */
package com.ralrotec.occultae.pattern;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.soul.SoulKey;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Pattern that turns souls of one mob type into a promised item output. Defined entirely by its
 * {@link Spec}, which is stored on the pattern's definition item.
 */
public final class DropPattern implements IPatternDetails {

    /**
     * When the disk codec finds no "souls" field it uses 1, so such a Spec costs one soul per
     * craft. The stream codec always writes all three fields.
     */
    public record Spec(Identifier mob, GenericStack output, int souls) {
        public static final Codec<Spec> CODEC = RecordCodecBuilder.create(
                inst -> inst.group(
                        Identifier.CODEC.fieldOf("mob").forGetter(Spec::mob),
                        GenericStack.CODEC.fieldOf("output").forGetter(Spec::output),
                        Codec.INT.optionalFieldOf("souls", 1).forGetter(Spec::souls)
                ).apply(inst, Spec::new));

        public static final StreamCodec<RegistryFriendlyByteBuf, Spec> STREAM_CODEC = StreamCodec.composite(
                Identifier.STREAM_CODEC, Spec::mob,
                GenericStack.STREAM_CODEC, Spec::output,
                ByteBufCodecs.VAR_INT, Spec::souls,
                Spec::new);
    }

    private final AEItemKey definition;
    private final EntityType<?> type;
    private final IInput[] inputs;
    private final GenericStack output;
    private final int souls;

    private DropPattern(AEItemKey definition, EntityType<?> type, GenericStack output, int souls) {
        this.definition = definition;
        this.type = type;
        // The single input asks for exactly souls units of this mob's SoulKey; for souls = 3 with
        // a zombie type, a craft needs three zombie souls.
        this.inputs = new IInput[]{new SoulGemFillPattern.ExactInput(SoulKey.of(type), souls)};
        this.output = output;
        this.souls = souls;
    }

    /**
     * No checks are made here, so the caller must pass an item-keyed output and positive counts,
     * as decode does.
     */
    public static DropPattern create(EntityType<?> type, GenericStack output, int souls) {
        ItemStack definitionStack = new ItemStack(ModRegistry.RITUAL_PATTERN.get());
        // The Spec stores the mob as its registry key, so decode can resolve it back through
        // ENTITY_TYPE.
        definitionStack.set(ModRegistry.DROP_PATTERN.get(), new Spec(EntityType.getKey(type), output, souls));
        return new DropPattern(AEItemKey.of(definitionStack), type, output, souls);
    }

    /** Rebuild from a persisted spec; {@code null} if the mob no longer resolves or the spec is invalid. */
    @Nullable
    public static DropPattern decode(Spec spec) {
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(spec.mob())) {
            return null;
        }
        // A Spec is rejected when its output is not an item, when the output amount is zero or
        // negative, or when the soul count is zero or negative.
        if (!(spec.output().what() instanceof AEItemKey) || spec.output().amount() <= 0 || spec.souls() <= 0) {
            return null;
        }
        return create(BuiltInRegistries.ENTITY_TYPE.getValue(spec.mob()), spec.output(), spec.souls());
    }

    public EntityType<?> entityType() {
        return type;
    }

    public AEItemKey outputKey() {
        // The cast relies on output holding an AEItemKey, which decode has already checked.
        return (AEItemKey) output.what();
    }

    public long promised() {
        return output.amount();
    }

    public int souls() {
        return souls;
    }

    @Override
    public AEItemKey getDefinition() {
        return definition;
    }

    @Override
    public IInput[] getInputs() {
        return inputs;
    }

    @Override
    public List<GenericStack> getOutputs() {
        return List.of(output);
    }

    @Override
    public boolean equals(Object o) {
        // Because the definition stack carries the whole Spec, patterns with the same mob, output
        // and soul count compare equal even when they are separate instances.
        return o instanceof DropPattern other && definition.equals(other.definition);
    }

    @Override
    public int hashCode() {
        return definition.hashCode();
    }

    @Override
    public String toString() {
        return "DropPattern[" + souls + "x " + EntityType.getKey(type) + " \u2192 " + output.amount() + "x " + output.what() + "]";
    }
}
