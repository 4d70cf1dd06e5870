package com.ralrotec.occultae.chamber;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Groups of ritual pentacles the Chamber can automate: summon, possess,
 * contact, resurrect and anima. Each track holds the level ladder, from its
 * weakest pentacle to its deepest, with the tier that unlocks each step.
 */
public enum ChamberTrack {
    /**
     * Levels go from weakest to deepest, and minTier never falls along a ladder. Unbound afrit and
     * marid steps unlock one tier early.
     */
    SUMMON("summon",
            level("summon_foliot", ChamberTier.FOLIOT),
            level("summon_djinni", ChamberTier.DJINNI),
            level("summon_unbound_afrit", ChamberTier.DJINNI),
            level("summon_afrit", ChamberTier.AFRIT),
            level("summon_unbound_marid", ChamberTier.AFRIT),
            level("summon_marid", ChamberTier.MARID)),
    POSSESS("possess",
            level("possess_foliot", ChamberTier.FOLIOT),
            level("possess_djinni", ChamberTier.DJINNI),
            level("possess_unbound_afrit", ChamberTier.DJINNI),
            level("possess_afrit", ChamberTier.AFRIT),
            level("possess_marid", ChamberTier.MARID)),
    CONTACT("contact",
            level("contact_wild_spirit", ChamberTier.DJINNI),
            level("contact_eldritch_spirit", ChamberTier.MARID)),
    RESURRECT("resurrect",
            level("resurrect_spirit", ChamberTier.FOLIOT)),
    /**
     * Anima pentacles use the occultae namespace; every other track uses occultism.
     */
    ANIMA("anima",
            animaLevel("anima_djinni", ChamberTier.DJINNI),
            animaLevel("anima_afrit", ChamberTier.AFRIT),
            animaLevel("anima_marid", ChamberTier.MARID));

    /** A pentacle of the ladder and the minimum chamber tier that unlocks it. */
    public record Level(Identifier pentacle, ChamberTier minTier) {
        public Component displayName() {
            // Falls back to the raw path when no translation exists.
            return Component.translatableWithFallback(
                    "track_level.occultae." + this.pentacle.getPath(), this.pentacle.getPath());
        }
    }

    private final String id;
    private final List<Level> levels;

    ChamberTrack(String id, Level... levels) {
        this.id = id;
        // List.of gives an immutable list, so levels() can return it directly.
        this.levels = List.of(levels);
    }

    private static Level level(String path, ChamberTier minTier) {
        return new Level(Identifier.fromNamespaceAndPath("occultism", path), minTier);
    }

    private static Level animaLevel(String path, ChamberTier minTier) {
        return new Level(Identifier.fromNamespaceAndPath("occultae", path), minTier);
    }

    public String id() {
        return this.id;
    }

    /** The ladder, ordered from the weakest pentacle to the deepest. */
    public List<Level> levels() {
        return this.levels;
    }

    public Component displayName() {
        return Component.translatable("track.occultae." + this.id);
    }

    /**
     * Tier factor of a spirit pentacle, doubling per tier above foliot:
     * foliot 1, djinni 2, afrit 4, marid 8.
     */
    public static int spiritFactor(Identifier pentacle) {
        // The factor follows minTier, not the pentacle's name. summon_marid: MARID(4) - FOLIOT(1)
        // = 3, giving 8. summon_unbound_afrit (DJINNI) gives 2. Unknown pentacles give 1.
        return 1 << Math.max(0, spiritTier(pentacle).ordinal() - ChamberTier.FOLIOT.ordinal());
    }

    /** The minimum tier unlocking a pentacle in any track (defaults to foliot). */
    public static ChamberTier spiritTier(Identifier pentacle) {
        // A pentacle outside every ladder, or EMPTY clamped, counts as foliot.
        return of(pentacle)
                .flatMap(track -> track.levels.stream()
                        .filter(level -> level.pentacle().equals(pentacle))
                        .findFirst())
                .map(Level::minTier)
                .orElse(ChamberTier.FOLIOT);
    }

    /** The track that owns a pentacle of the ladder, if the pentacle belongs to one. */
    public static Optional<ChamberTrack> of(Identifier pentacle) {
        // The first track in declaration order wins if a pentacle appears in several.
        for (ChamberTrack track : values()) {
            if (track.levels.stream().anyMatch(level -> level.pentacle().equals(pentacle))) {
                return Optional.of(track);
            }
        }

        return Optional.empty();
    }
}
