// Stand-in for AE2's StorageHelper: inserts and extracts that pay grid power (1 AE per unit moved), and crafting-link loading.
package appeng.api.storage;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.crafting.ICraftingLink;
import appeng.api.networking.crafting.ICraftingRequester;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.me.service.CraftingLink;

import net.minecraft.world.level.storage.ValueInput;

import org.jetbrains.annotations.Nullable;

public final class StorageHelper {
    private StorageHelper() {
    }

    public static long poweredInsert(IEnergyService energy, MEStorage inventory, AEKey what, long amount,
            IActionSource source) {
        return poweredInsert(energy, inventory, what, amount, source, Actionable.MODULATE);
    }

    public static long poweredInsert(IEnergyService energy, MEStorage inventory, AEKey what, long amount,
            IActionSource source, Actionable mode) {
        return powered(energy, inventory, what, amount, source, mode, true);
    }

    public static long poweredExtraction(IEnergyService energy, MEStorage inventory, AEKey what, long amount,
            IActionSource source) {
        return poweredExtraction(energy, inventory, what, amount, source, Actionable.MODULATE);
    }

    public static long poweredExtraction(IEnergyService energy, MEStorage inventory, AEKey what, long amount,
            IActionSource source, Actionable mode) {
        return powered(energy, inventory, what, amount, source, mode, false);
    }

    /** Inserts or extracts as many units as the inventory takes or gives and the grid's power pays for. */
    private static long powered(IEnergyService energy, MEStorage inventory, AEKey what, long amount, IActionSource source,
            Actionable mode, boolean insert) {
        long possible = affordable(energy, move(inventory, insert, what, amount, Actionable.SIMULATE, source));
        if (possible <= 0 || mode == Actionable.SIMULATE) {
            return Math.max(0, possible);
        }
        long moved = move(inventory, insert, what, possible, Actionable.MODULATE, source);
        energy.extractAEPower(moved, Actionable.MODULATE, PowerMultiplier.CONFIG);
        return moved;
    }

    private static long move(MEStorage inventory, boolean insert, AEKey what, long amount, Actionable mode, IActionSource source) {
        return insert ? inventory.insert(what, amount, mode, source) : inventory.extract(what, amount, mode, source);
    }

    /** How many of the units the grid's stored power pays for. */
    private static long affordable(IEnergyService energy, long units) {
        if (units <= 0) {
            return 0;
        }
        double power = energy.extractAEPower(units, Actionable.SIMULATE, PowerMultiplier.CONFIG);
        return Math.min(units, (long) Math.floor(power + 1e-9));
    }

    /** Reads a link saved with {@link ICraftingLink#writeToNBT}; null when the data is not a link. */
    @Nullable
    public static ICraftingLink loadCraftingLink(ValueInput input, ICraftingRequester requester) {
        return CraftingLink.read(input, requester);
    }
}
