package com.ralrotec.occultae.card;

import com.ralrotec.occultae.Config;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * The Chamber's thaumaturgic cards. {@code celerity} accelerates ritual
 * speed; {@code epiphany} completes the summon in a single tick.
 */
public class ThaumaturgicCardItem extends Item {

    /**
     * Declared limit of one card per machine; nothing in this file checks it.
     */
    public static final int MAX_PER_MACHINE = 1;

    /** The card's effect. {@code speedup} is the ritual-part interval divider;
     * {@code Integer.MAX_VALUE} completes the summon in a single tick. */
    public enum Effect {
        CELERITY("celerity", 4),
        /**
         * Integer.MAX_VALUE only marks the instant effect; apply() returns 1 for it before any
         * division.
         */
        EPIPHANY("epiphany", Integer.MAX_VALUE);

        private final String id;
        private final int speedup;

        Effect(String id, int speedup) {
            this.id = id;
            this.speedup = speedup;
        }

        public String id() {
            return id;
        }

        public int speedup() {
            return speedup;
        }

        /** Whether the effect completes the summon in one tick. */
        public boolean instant() {
            return this.speedup == Integer.MAX_VALUE;
        }

        /** The mill's equivalent speedup, read from the config. */
        public int millSpeedup() {
            // Every effect other than CELERITY reads the epiphany setting, so a new constant would
            // silently share it.
            return this == CELERITY ? Config.MACHINE_CELERITY_SPEEDUP.get() : Config.MACHINE_EPIPHANY_SPEEDUP.get();
        }

        /** Scales a base duration by the effect's speedup: an instant effect
         * is one tick, anything else is divided by the speedup, rounded up
         * and at least one tick. */
        public int apply(int baseTicks) {
            // The double division keeps the fraction for ceil: 100 ticks / 4 = 25, 3 ticks gives
            // ceil(0.75) = 1, and 0 ticks is raised to 1.
            return instant()
                    ? 1
                    : Math.max(1,
                    (int) Math.ceil((double) baseTicks / this.speedup));
        }
    }

    private final Effect effect;

    public ThaumaturgicCardItem(Properties properties, Effect effect) {
        // Forces a stack size of 16 over whatever the caller's properties set.
        super(properties.stacksTo(16));
        this.effect = effect;
    }

    public Effect effect() {
        return this.effect;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> lines, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, lines, flag);
        lines.accept(Component.translatable("item.occultae.thaumaturgic_card." + this.effect.id + ".effect")
                .withStyle(ChatFormatting.AQUA));
        // Shows the configured mill value, not speedup(), so the tooltip follows config changes.
        lines.accept(Component.translatable("item.occultae.thaumaturgic_card.mill", this.effect.millSpeedup())
                .withStyle(ChatFormatting.AQUA));
        lines.accept(Component.translatable("item.occultae.thaumaturgic_card.hint")
                .withStyle(ChatFormatting.DARK_PURPLE));
    }
}
