package com.ralrotec.occultae.conclave;

import com.ralrotec.occultae.ModRegistry;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * The demons of the Conclave. Each has a {@link Rank}, a display colour, a tribute, a soul recipe, an item
 * offering and a themed set of entity types; this type is just identity and data.
 *
 * <p>The roster is six demons: three Kings, one Duke, two Presidents.
 */
public enum Demon implements StringRepresentable {

    /**
     * Item offerings are suppliers, so their ModRegistry and registry lookups run on each items()
     * call rather than when this enum is initialised. Soul recipes and themes are built once, at
     * initialisation.
     */
    GLASYA_LABOLAS("glasya_labolas", Rank.PRESIDENT, ChatFormatting.DARK_RED, 8,
            souls(EntityType.PILLAGER, 16, EntityType.VINDICATOR, 4),
            () -> items(ModRegistry.IESNIUM_ALLOY_INGOT.get(), 4, occultism("marid_essence"), 1),
            theme(EntityType.PILLAGER, EntityType.VINDICATOR, EntityType.SPIDER, EntityType.HOGLIN)),
    BUNE("bune", Rank.DUKE, ChatFormatting.GOLD, 8,
            souls(EntityType.PIGLIN, 32),
            () -> items(Items.GOLD_BLOCK, 16, Items.EMERALD_BLOCK, 8, ModRegistry.IESNIUM_ALLOY_INGOT.get(), 4),
            theme(EntityType.PIGLIN, EntityType.ZOMBIFIED_PIGLIN, EntityType.ZOMBIE, EntityType.SKELETON)),
    /**
     * Kings carry a tribute of 32; the Duke and Presidents carry 8.
     */
    BELIAL("belial", Rank.KING, ChatFormatting.RED, 32,
            souls(EntityType.BLAZE, 32, EntityType.WITHER_SKELETON, 16),
            () -> items(Items.NETHER_STAR, 2, occultism("marid_essence"), 2, ModRegistry.IESNIUM_ALLOY_INGOT.get(), 8),
            theme(EntityType.BLAZE, EntityType.WITHER_SKELETON, EntityType.GHAST, EntityType.MAGMA_CUBE)),
    PAIMON("paimon", Rank.KING, ChatFormatting.AQUA, 32,
            souls(EntityType.VILLAGER, 32, EntityType.EVOKER, 4),
            () -> items(Items.NETHER_STAR, 2, occultism("marid_essence"), 2, ModRegistry.ANIMA_PROCESSOR.get(), 8),
            theme(EntityType.VILLAGER, EntityType.WITCH, EntityType.ENDERMAN, EntityType.EVOKER)),
    MARBAS("marbas", Rank.PRESIDENT, ChatFormatting.YELLOW, 8,
            souls(EntityType.IRON_GOLEM, 8, EntityType.ZOMBIE, 16),
            () -> items(ModRegistry.IESNIUM_ALLOY_INGOT.get(), 4, ae2("engineering_processor"), 8, occultism("marid_essence"), 1),
            theme(EntityType.IRON_GOLEM, EntityType.ZOMBIE, EntityType.HUSK, EntityType.CAVE_SPIDER)),
    ZAGAN("zagan", Rank.KING, ChatFormatting.GREEN, 32,
            souls(EntityType.COW, 32, EntityType.DROWNED, 16),
            () -> items(Items.NETHER_STAR, 2, occultism("marid_essence"), 2, Items.RAW_GOLD_BLOCK, 8, Items.RAW_IRON_BLOCK, 8),
            theme(EntityType.COW, EntityType.DROWNED, EntityType.WITCH, EntityType.ZOMBIFIED_PIGLIN));

    /** A demon's rank — see {@link #isKing()}. */
    public enum Rank {
        PRESIDENT(false),
        DUKE(false),
        /**
         * Only KING reports isKing() as true.
         */
        KING(true);

        private final boolean king;

        Rank(boolean king) {
            this.king = king;
        }

        public boolean isKing() {
            return king;
        }

        /** The rank's title as one localisable line. */
        public Component displayName() {
            // For example, DUKE gives the key "conclave.occultae.rank.duke".
            return Component.translatable("conclave.occultae.rank." + name().toLowerCase());
        }
    }

    private final String id;
    private final Rank rank;
    private final ChatFormatting color;
    private final int tribute;

    /**
     * The single map built at initialisation; souls() returns this same instance every time.
     */
    private final Map<EntityType<?>, Integer> souls;
    private final Supplier<Map<Item, Integer>> items;
    private final List<EntityType<?>> theme;

    Demon(String id, Rank rank, ChatFormatting color, int tribute, Map<EntityType<?>, Integer> souls,
          Supplier<Map<Item, Integer>> items, List<EntityType<?>> theme) {
        this.id = id;
        this.rank = rank;
        this.color = color;
        this.tribute = tribute;
        this.souls = souls;
        this.items = items;
        this.theme = theme;
    }

    public String id() {
        return id;
    }

    /** How this demon holds — see {@link Rank#isKing()}. */
    public Rank rank() {
        return rank;
    }

    public int tribute() {
        return tribute;
    }

    /** The entity types themed to this demon's court. */
    public List<EntityType<?>> theme() {
        return theme;
    }

    /** This demon's soul recipe, in order. */
    public Map<EntityType<?>, Integer> souls() {
        // Every caller shares this map and its insertion order, so it must not be modified.
        return souls;
    }

    /** A fresh map of this demon's item offering. */
    public Map<Item, Integer> items() {
        // Each call runs the supplier and builds a new map, so callers may modify the result.
        return items.get();
    }

    public Component displayName() {
        // For example, BUNE gives the key "demon.occultae.bune", styled in gold.
        return Component.translatable("demon.occultae." + id).withStyle(color);
    }

    /** The boon text, shown on the sigil tooltips. */
    public Component boon() {
        return Component.translatable("demon.occultae." + id + ".boon");
    }

    @Override
    public String getSerializedName() {
        // The id is also the serialised name, so changing an id changes every stored or encoded
        // value for that demon.
        return id;
    }

    // --- builders (keep the roster above readable) -------------------------------------------

    /** An ordered soul recipe from interleaved (entity, count) pairs. */
    private static Map<EntityType<?>, Integer> souls(Object... pairs) {
        // LinkedHashMap keeps the recipe in declaration order. A repeated entity overwrites the
        // earlier count but keeps the earlier position.
        Map<EntityType<?>, Integer> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            // Pairs must alternate entity, then Integer. An odd-length list throws
            // ArrayIndexOutOfBoundsException, and a misplaced type throws ClassCastException.
            map.put((EntityType<?>) pairs[i], (Integer) pairs[i + 1]);
        }
        return map;
    }

    /** An ordered item offering from interleaved (item, count) pairs. */
    private static Map<Item, Integer> items(Object... pairs) {
        Map<Item, Integer> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((Item) pairs[i], (Integer) pairs[i + 1]);
        }
        return map;
    }

    private static List<EntityType<?>> theme(EntityType<?>... types) {
        // List.of returns an unmodifiable list and rejects null entries.
        return List.of(types);
    }

    private static Item occultism(String id) {
        // The namespace is fixed to "occultism"; the lookup runs whenever an offering supplier is
        // called.
        return BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("occultism", id));
    }

    private static Item ae2(String id) {
        return BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("ae2", id));
    }
}
