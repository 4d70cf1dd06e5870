package com.ralrotec.occultae.spirit;

import com.ralrotec.occultae.Config;
import com.ralrotec.occultae.soul.OccultaeFakePlayer;
import com.klikli_dev.occultism.common.item.spirit.MinerSpiritItem;
import com.klikli_dev.occultism.util.ItemNBTUtil;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Stamps the configured canonical spirit names onto Occultism's spirit-bearing items
 * (bound books of binding, books of calling and miners).
 */
public final class SpiritNames {
    private SpiritNames() {}

    /** The configured name an item should always carry, or empty if it isn't a managed spirit item. */
    public static Optional<String> canonicalFor(ItemStack stack) {
        // The spec is checked before any config value is read. With it unloaded or the option off,
        // no item is managed.
        if (stack.isEmpty() || !Config.SPEC.isLoaded() || !Config.CANONICAL_SPIRIT_NAMES.get()) {
            return Optional.empty();
        }
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (!"occultism".equals(id.getNamespace())) {
            return Optional.empty();
        }
        String path = id.getPath();
        // Only bound books of binding, books of calling and miners are managed. Other Occultism
        // items get no name.
        if (!(path.startsWith("book_of_binding_bound_")
            || path.startsWith("book_of_calling_")
            || path.startsWith("miner_"))) {
            return Optional.empty();
        }
        // Tests run in the order foliot, djinni, afrit, marid, so a path naming several spirits
        // takes the first match. A path naming none gets no name.
        if (path.contains("foliot")) {
            return Optional.of(Config.FOLIOT_NAME.get());
        }
        if (path.contains("djinni")) {
            return Optional.of(Config.DJINNI_NAME.get());
        }
        if (path.contains("afrit")) {
            return Optional.of(Config.AFRIT_NAME.get());
        }
        if (path.contains("marid")) {
            return Optional.of(Config.MARID_NAME.get());
        }
        return Optional.empty();
    }

    /** Stamps the canonical bound spirit name, if there is one, onto the stack. */
    public static ItemStack canonicalize(ItemStack stack) {
        // Writes into the given stack and returns that same instance.
        canonicalFor(stack).ifPresent(name -> ItemNBTUtil.setBoundSpiritName(stack, name));
        return stack;
    }

    /**
     * Finalises a crafted stack: miner spirits get onCraftedBy with the server's fake
     * player (or, off the server, the level's first player), then the canonical name
     * is stamped.
     */
    public static ItemStack normalize(ItemStack stack, Level level) {
        if (stack.getItem() instanceof MinerSpiritItem) {
            // On the server the fake player crafts. Elsewhere the level's first player does, and
            // with no players onCraftedBy is skipped but the name is still stamped.
            Player crafter = level instanceof ServerLevel serverLevel
                ? OccultaeFakePlayer.get(serverLevel)
                : level.players().stream().findFirst().orElse(null);
            if (crafter != null) {
                stack.getItem().onCraftedBy(stack, crafter);
            }
        }
        // Stamping comes last, so it overwrites any bound spirit name that onCraftedBy wrote.
        return canonicalize(stack);
    }
}
