package com.ralrotec.occultae.card;

import net.minecraft.world.item.Item;

/**
 * The Soul Reliquary's cards. {@code range} widens the harvest area by two
 * blocks; {@code amplify} adds one soul per kill at a higher energy cost.
 */
public class ReliquaryCardItem extends Item {

    /** The card's effect. {@code max} is how many cards of the kind one reliquary counts. */
    public enum Effect {
        RANGE(2),
        AMPLIFY(2);

        private final int max;

        Effect(int max) {
            this.max = max;
        }

        public int max() {
            return max;
        }
    }

    private final Effect effect;

    public ReliquaryCardItem(Properties properties, Effect effect) {
        super(properties);
        this.effect = effect;
    }

    public Effect effect() {
        return this.effect;
    }
}
