// Stand-in for AE2's FuzzyMode: how loosely keys match; IGNORE_ALL matches every variant of the same item.
package appeng.api.config;

public enum FuzzyMode {
    IGNORE_ALL
}
