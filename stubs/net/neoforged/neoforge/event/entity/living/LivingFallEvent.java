// Stand-in for NeoForge's LivingFallEvent: a landing entity's fall distance and the multiplier its fall damage uses.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * The distance is fixed here, unlike NeoForge's event, whose setDistance lets listeners change the
 * fall.
 */
public class LivingFallEvent extends LivingEvent implements ICancellableEvent {
    private final double distance;
    private float damageMultiplier;

    public LivingFallEvent(LivingEntity entity, double distance, float damageMultiplier) {
        super(entity);
        this.distance = distance;
        this.damageMultiplier = damageMultiplier;
    }

    public double getDistance() {
        return distance;
    }

    public float getDamageMultiplier() {
        return damageMultiplier;
    }

    public void setDamageMultiplier(float damageMultiplier) {
        this.damageMultiplier = damageMultiplier;
    }
}
