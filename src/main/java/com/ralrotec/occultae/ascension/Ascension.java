package com.ralrotec.occultae.ascension;

import com.ralrotec.occultae.chamber.ChamberTier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;

import org.jetbrains.annotations.Nullable;

/**
 * Ascension: the tier a machine has been raised to, kept on its block state.
 * Blocks without the property count as Foliot.
 */
public final class Ascension {

    /** Stored on the machine blockstate. */
    public static final EnumProperty<ChamberTier> PROPERTY = EnumProperty.create(
            "ascension", ChamberTier.class, tier -> tier != ChamberTier.EMPTY);

    private Ascension() {
    }

    public static ChamberTier of(BlockState state) {
        // A block without the property counts as Foliot, never EMPTY and never null.
        return state.hasProperty(PROPERTY) ? state.getValue(PROPERTY) : ChamberTier.FOLIOT;
    }

    /** How many tiers a machine has climbed past the floor. */
    public static int steps(ChamberTier tier) {
        // Tiers declared before Foliot clamp to 0 instead of going negative; a tier two places
        // after Foliot gives 2.
        return Math.max(0, tier.ordinal() - ChamberTier.FOLIOT.ordinal());
    }

    /** True if the block's tier is at least {@code tier}. */
    public static boolean atLeast(BlockState state, ChamberTier tier) {
        // Compares declaration order, so reordering ChamberTier constants changes every threshold.
        return of(state).ordinal() >= tier.ordinal();
    }

    /** The tier stored in an item's block state, or {@code null} for plain items. */
    @Nullable
    public static ChamberTier ofItem(ItemStack stack) {
        BlockItemStateProperties props = stack.get(DataComponents.BLOCK_STATE);
        // Null both when the stack has no block-state component and when that component does not
        // set this property.
        return props == null ? null : props.get(PROPERTY);
    }

    /**
     * Indexed by tier ordinal: order must follow ChamberTier, and a tier with ordinal 5 or more
     * would throw.
     */
    private static final ChatFormatting[] COLORS = {
            ChatFormatting.GRAY, ChatFormatting.GREEN, ChatFormatting.LIGHT_PURPLE,
            ChatFormatting.GOLD, ChatFormatting.AQUA
    };

    /** The tier's display name in its colour. */
    public static Component tierName(ChamberTier tier) {
        return tier.displayName().copy().withStyle(COLORS[tier.ordinal()]);
    }

    /** The "Ascension: <tier>" line. */
    public static Component line(ChamberTier tier) {
        return Component.translatable("message.occultae.ascension.tier", tierName(tier));
    }
}
