// Stand-in for AE2's PowerMultiplier: converts a requested power amount into AE drawn from the grid.
package appeng.api.config;

public enum PowerMultiplier {
    ONE(1.0),
    /** The configured AE rate; the stand-in's configuration is 1 AE per unit. */
    CONFIG(1.0);

    public final double multiplier;

    PowerMultiplier(double multiplier) {
        this.multiplier = multiplier;
    }

    public double multiply(double amount) {
        return amount * multiplier;
    }

    public double divide(double amount) {
        return amount / multiplier;
    }
}
