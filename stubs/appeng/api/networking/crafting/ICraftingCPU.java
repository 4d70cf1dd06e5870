// Stand-in for AE2's ICraftingCPU: a crafting CPU of the grid, with its co-processors and at most one job.
package appeng.api.networking.crafting;

public interface ICraftingCPU {
    int getCoProcessors();

    boolean isBusy();
}
