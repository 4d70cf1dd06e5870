package com.ralrotec.occultae.infusion;

import com.ralrotec.occultae.ModRegistry;
import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The flavor an infusion ritual applies to a plain item: each instance is stamped as a
 * {@link ModRegistry#RITUAL_INFUSION} component onto the item.
 */
public enum RitualInfusion implements StringRepresentable {
    /**
     * Each id is the saved name and also the translation key suffix, e.g.
     * infusion.occultae.third_eye_helm. Every color has alpha 0xFF, so all tints are fully opaque.
     */
    THIRD_EYE_HELM("third_eye_helm", 0xFFB58CF0, false),
    BOUND_TOOL("bound_tool", 0xFF37C6D0, true),
    REAPING_BLADE("reaping_blade", 0xFFD8344E, true),
    SOUL_AEGIS("soul_aegis", 0xFF8EF4E2, true),
    ETHEREAL_BOOTS("ethereal_boots", 0xFFE6DDF2, false),
    ANIMA_BOW("anima_bow", 0xFF37C6D0, true),
    SMELTING_TOOL("smelting_tool", 0xFFFF8A3D, false),
    GATHERING_GREAVES("gathering_greaves", 0xFF5A7CFF, true);

    /**
     * Saved stacks store the id string, so renaming an id stops existing stacks from decoding.
     */
    public static final Codec<RitualInfusion> CODEC = StringRepresentable.fromEnum(RitualInfusion::values);
    /**
     * The network form is the ordinal, so reordering or inserting constants changes the wire ids;
     * both sides need the same order. An index outside values() throws.
     */
    public static final StreamCodec<ByteBuf, RitualInfusion> STREAM_CODEC =
            ByteBufCodecs.idMapper(i -> values()[i], RitualInfusion::ordinal);

    private final String id;
    /** ARGB tint color of this infusion. */
    private final int color;
    /** Whether this infusion needs a link on the item. */
    private final boolean needsLink;

    RitualInfusion(String id, int color, boolean needsLink) {
        this.id = id;
        this.color = color;
        this.needsLink = needsLink;
    }

    public String id() {
        return this.id;
    }

    public int color() {
        return this.color;
    }

    public boolean needsLink() {
        return this.needsLink;
    }

    @Override
    public String getSerializedName() {
        return this.id;
    }

    public Component title() {
        return Component.translatable("infusion.occultae." + this.id);
    }

    public Component description() {
        return Component.translatable("infusion.occultae." + this.id + ".desc");
    }

    /** @return the infusion stamped on {@code stack}, or {@code null} when it carries none. */
    public static @Nullable RitualInfusion of(ItemStack stack) {
        return stack.get(ModRegistry.RITUAL_INFUSION.get());
    }

    /** @return whether {@code stack} carries this specific flavor. */
    public static boolean has(ItemStack stack, RitualInfusion infusion) {
        // Passing null returns true for stacks that carry no infusion.
        return of(stack) == infusion;
    }

    /**
     * A single-count copy of {@code stack} stamped with this flavor, with the enchanted glint forced
     * on.
     */
    public ItemStack applyTo(ItemStack stack) {
        // Copying leaves the input stack untouched; consuming it is the caller's job.
        var result = stack.copyWithCount(1);
        result.set(ModRegistry.RITUAL_INFUSION.get(), this);
        // The glint shows whether or not the item has enchantments.
        result.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        return result;
    }
}
