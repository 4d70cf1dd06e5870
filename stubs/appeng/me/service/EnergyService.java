// Stand-in for AE2's energy service: the AE power stored in a grid (what its power sources fed it), drawn by machines and idle nodes.
package appeng.me.service;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.energy.IEnergyService;
import appeng.me.Grid;

public final class EnergyService implements IEnergyService {
    private final Grid grid;
    private double stored;

    public EnergyService(Grid grid) {
        this.grid = grid;
    }

    @Override
    public double extractAEPower(double amount, Actionable mode, PowerMultiplier multiplier) {
        double taken = Math.min(Math.max(0, multiplier.multiply(amount)), stored);
        if (mode == Actionable.MODULATE) {
            stored -= taken;
        }
        return multiplier.divide(taken);
    }

    /** Storage is unbounded here, so nothing is ever left over. */
    @Override
    public double injectAEPower(double amount, Actionable mode) {
        if (mode == Actionable.MODULATE && amount > 0) {
            stored += amount;
            grid.updateStates();
        }
        return 0;
    }

    @Override
    public double getStoredPower() {
        return stored;
    }

    public void absorb(EnergyService other) {
        stored += other.stored;
        other.stored = 0;
    }
}
