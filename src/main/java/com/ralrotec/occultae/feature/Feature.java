package com.ralrotec.occultae.feature;

import com.ralrotec.occultae.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

/**
 * A toggleable chunk of Occultae: each feature maps one config toggle to the set of items the
 * feature exposes, so a single lookup decides whether an item is allowed.
 *
 * <p>Keys are looked up in {@link com.ralrotec.occultae.Config}'s feature toggles.
 */
public enum Feature {
    ALTAR("altar", "the Soul Altar and its cards",
            "soul_reliquary", "reliquary_card_range", "reliquary_card_amplifier"),
    SUMMONER("summoner", "the Summoner and the Summoning Anchor",
            "summoner", "summon_anchor"),
    SPIRIT_MACHINES("spirit_machines", "the Spirit Mill, Furnace, Crystallizer and Trader",
            "spirit_mill", "spirit_furnace", "spirit_crystallizer", "spirit_trader"),
    ETHEREAL_CABLE("ethereal_cable", "the Ethereal ME Cables",
            "ethereal_cable", "ethereal_cable_dense"),
    LAMP_WARDEN("lamp_warden", "the Lamp Warden",
            "lamp_warden"),
    SOUL_EMITTER("soul_emitter", "the Soul Emitter",
            "soul_emitter"),
    SOUL_CELLS("soul_cells", "the ME Soul Cells",
            "soul_storage_cell_1k", "soul_storage_cell_4k", "soul_storage_cell_16k", "soul_storage_cell_64k"),
    CONCLAVE("conclave", "the Conclave (Throne, Stone, Pillars and Sigils)",
            "conclave_throne", "conclave_stone", "conclave_pillar",
            "sigil_paimon", "sigil_belial", "sigil_bune", "sigil_glasya_labolas", "sigil_marbas", "sigil_zagan"),
    /**
     * INFUSIONS lists no item paths, so BY_ITEM never maps to it and of() never returns it; its
     * toggle has to be checked elsewhere.
     */
    INFUSIONS("infusions", "the ritual infusions (Third Eye Helm, Reaping Blade, Soul Aegis...)");

    private final String key;
    private final String description;
    private final List<Identifier> items;

    Feature(String key, String description, String... itemPaths) {
        this.key = key;
        this.description = description;
        // Every path goes into the "occultae" namespace, e.g. "summoner" becomes
        // occultae:summoner.
        this.items = Arrays.stream(itemPaths).map(path -> Identifier.fromNamespaceAndPath("occultae", path)).toList();
    }

    public String key() {
        return key;
    }

    public String description() {
        return description;
    }

    public List<Identifier> items() {
        return items;
    }

    public boolean enabled() {
        // Nothing is cached here; the toggle is looked up on every call.
        return Config.FEATURES.get(key).get();
    }

    /** @return the feature with the given config key, or {@code null} when it's not a feature. */
    public static @Nullable Feature byKey(String key) {
        // Linear scan over the constants. The keys are all distinct, so the first match is the
        // only one.
        return Arrays.stream(values()).filter(feature -> feature.key.equals(key)).findFirst().orElse(null);
    }

    /** @return the feature that exposes {@code item}, or {@code null} if no feature gates it. */
    public static @Nullable Feature of(Item item) {
        return BY_ITEM.get(BuiltInRegistries.ITEM.getKey(item));
    }

    /** @return whether {@code item} is allowed: it belongs to no feature or its feature is enabled. */
    public static boolean allows(Item item) {
        // Items that no feature lists stay allowed; only a listed item consults its feature's
        // toggle.
        return of(item) == null || of(item).enabled();
    }

    /**
     * Filled in the static block below rather than in the constructor, because an enum constructor
     * may not touch the enum's static fields. If a path appeared under two features, the later
     * constant would win.
     */
    private static final Map<Identifier, Feature> BY_ITEM = new HashMap<>();

    static {
        for (Feature feature : values()) {
            feature.items.forEach(id -> BY_ITEM.put(id, feature));
        }
    }
}
