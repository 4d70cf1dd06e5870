// Stand-in for EMI's EmiPlugin: registers into the EMI registry.
package dev.emi.emi.api;

public interface EmiPlugin {
    void register(EmiRegistry registry);
}
