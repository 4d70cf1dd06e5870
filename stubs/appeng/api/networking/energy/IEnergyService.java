// Stand-in for AE2's IEnergyService: the grid's stored AE power.
package appeng.api.networking.energy;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;

public interface IEnergyService {
    /** Returns the amount (in the caller's units) that was, or would be, extracted. */
    double extractAEPower(double amount, Actionable mode, PowerMultiplier multiplier);

    /** Adds AE to the grid (a power source feeding it); returns what did not fit. */
    double injectAEPower(double amount, Actionable mode);

    double getStoredPower();
}
