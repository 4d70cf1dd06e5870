// Stand-in for AE2's CalculationStrategy: what a crafting calculation returns when inputs are short.
package appeng.api.networking.crafting;

public enum CalculationStrategy {
    /** A simulation plan listing what is missing. */
    REPORT_MISSING_ITEMS
}
