package com.ralrotec.occultae.soul;

import com.ralrotec.occultae.Config;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;

/** Power costs for souls, derived from config and the entity's max health, not per-mob tables. */
public final class SoulCosts {

    /** Used when a type has no default max health. */
    private static final double DEFAULT_HEALTH = 20.0D;

    private SoulCosts() {
    }

    public static double maxHealth(EntityType<?> type) {
        // Types without default attributes or a max-health attribute cost as if they had 20
        // health.
        if (!DefaultAttributes.hasSupplier(type)) {
            return DEFAULT_HEALTH;
        }
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        return supplier.hasAttribute(Attributes.MAX_HEALTH)
                ? supplier.getBaseValue(Attributes.MAX_HEALTH)
                : DEFAULT_HEALTH;
    }

    /** Power cost of one reliquary kill of this type. */
    public static double strike(EntityType<?> type) {
        // For example, with 10 per kill and 0.5 per health, a type with 20 max health costs 10 +
        // 0.5 × 20 = 20.
        return Config.RELIQUARY_POWER_PER_KILL.get()
                + Config.RELIQUARY_POWER_PER_HEALTH.get() * maxHealth(type);
    }

    /** Power cost of summoning one soul of this type. */
    public static double summon(EntityType<?> type) {
        // Same form as strike, but using the summoner settings.
        return Config.SUMMONER_POWER_PER_SOUL.get()
                + Config.SUMMONER_POWER_PER_HEALTH.get() * maxHealth(type);
    }
}
