package com.ralrotec.occultae.chamber;

import com.mojang.serialization.Codec;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.StringRepresentable;

import org.jetbrains.annotations.Nullable;

/**
 * Progression of the ritual chamber. Each tier above the empty one names
 * the Occultism pentacle that belongs to it.
 */
public enum ChamberTier implements StringRepresentable {
    /**
     * Declaration order is the progression. next(), unlockedPentacles() and
     * ChamberTrack.spiritFactor all use ordinal(), so reordering changes them.
     */
    EMPTY("empty", null),
    FOLIOT("foliot", "craft_foliot"),
    DJINNI("djinni", "craft_djinni"),
    AFRIT("afrit", "craft_afrit"),
    MARID("marid", "craft_marid");

    /**
     * Encodes and decodes by id, so changing an id changes the encoded form.
     */
    public static final Codec<ChamberTier> CODEC = StringRepresentable.fromEnum(ChamberTier::values);

    private final String id;

    @Nullable
    private final Identifier pentacle;

    ChamberTier(String id, @Nullable String pentaclePath) {
        this.id = id;
        this.pentacle = pentaclePath == null ? null : Identifier.fromNamespaceAndPath("occultism", pentaclePath);
    }

    public String id() {
        return this.id;
    }

    /** The tier's pentacle, or null for the empty tier. */
    @Nullable
    public Identifier pentacle() {
        return this.pentacle;
    }

    @Nullable
    public ChamberTier next() {
        // MARID, the last tier, has no next tier and returns null.
        return this.ordinal() + 1 < values().length ? values()[this.ordinal() + 1] : null;
    }

    /** Pentacles allowed by this tier: the current one and the ones below. */
    public Set<Identifier> unlockedPentacles() {
        // EMPTY is skipped by its null pentacle, so EMPTY yields an empty set. Example: DJINNI
        // yields craft_foliot and craft_djinni.
        return Arrays.stream(values())
                .filter(tier -> tier.ordinal() <= this.ordinal() && tier.pentacle != null)
                .map(tier -> tier.pentacle)
                .collect(Collectors.toUnmodifiableSet());
    }

    /** Registry name of the tier's chamber block. */
    public String blockName() {
        // Example: EMPTY gives ritual_chamber and AFRIT gives ritual_chamber_afrit.
        return this == EMPTY ? "ritual_chamber" : "ritual_chamber_" + this.id;
    }

    public Component displayName() {
        return Component.translatable("tier.occultae." + this.id);
    }

    @Override
    public String getSerializedName() {
        return this.id;
    }
}
