package com.ralrotec.occultae.chamber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

/**
 * Allocation of storage items over the missing counts of a material list.
 * Works on copies; only a commit writes them back to the handler. Items
 * are covered by the {@link ChamberMaterials.Material#accepts material test}
 * across two passes: exact identity first, cross-accepts second. Chalks
 * spend uses, not whole stacks.
 */
public final class MaterialAllocation {

    /**
     * One material with the required amount and what covers it: units
     * already embedded and units drawn from storage.
     */
    public record Line(ChamberMaterials.Material material, int required, int embedded, int fromStorage) {
        public int have() {
            // Example: required 5, embedded 3, fromStorage 4 gives have 5 and missing 0.
            return Math.min(this.required, this.embedded + this.fromStorage);
        }

        public int missing() {
            return Math.max(0, this.required - this.embedded - this.fromStorage);
        }
    }

    private MaterialAllocation() {
    }

    /**
     * Runs the allocation and reports each material. With {@code commit},
     * the updated copies are written back to every storage slot.
     */
    public static List<Line> allocate(List<ChamberMaterials.Material> materials,
                                      Map<Identifier, Integer> embedded, IItemHandlerModifiable storage,
                                      boolean commit) {
        var pool = new ArrayList<ItemStack>();

        for (int slot = 0; slot < storage.getSlots(); slot++) {
            // Work on copies, so a call without commit leaves storage untouched.
            pool.add(storage.getStackInSlot(slot).copy());
        }

        int[] need = new int[materials.size()];
        int[] taken = new int[materials.size()];

        for (int i = 0; i < materials.size(); i++) {
            // More embedded than required clamps the need to 0, never below.
            need[i] = Math.max(0, materials.get(i).required() - embedded.getOrDefault(materials.get(i).key(), 0));
        }

        // Pass 0 lets each stack go first to the material with its own key. Pass 1 lets predicates
        // take what is left, with earlier materials served first.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < materials.size(); i++) {
                ChamberMaterials.Material material = materials.get(i);

                for (ItemStack stack : pool) {
                    if (taken[i] >= need[i]) {
                        break;
                    }

                    if (stack.isEmpty() || !material.accepts().test(stack)) {
                        continue;
                    }

                    // exactKey returns a block id, the bowl key or null. Catalysts keyed by a
                    // non-block item id therefore never match here and are only filled in pass 1.
                    boolean exact = Objects.equals(ChamberMaterials.exactKey(stack), material.key());

                    if (pass == 0 && !exact) {
                        continue;
                    }

                    // Shrinks the pooled copy, so later materials and passes see what remains.
                    taken[i] += material.chalk() ? takeChalkUses(stack, need[i] - taken[i]) : takeItems(stack, need[i] - taken[i]);
                }
            }
        }

        // Every slot is written back, including slots that did not change.
        if (commit) {
            for (int slot = 0; slot < storage.getSlots(); slot++) {
                storage.setStackInSlot(slot, pool.get(slot));
            }
        }

        var lines = new ArrayList<Line>();

        for (int i = 0; i < materials.size(); i++) {
            ChamberMaterials.Material material = materials.get(i);
            // embedded is reported unclamped; have() caps the total at required.
            lines.add(new Line(material, material.required(), embedded.getOrDefault(material.key(), 0), taken[i]));
        }

        return lines;
    }

    /** Whether every material is fully covered (embedded plus allocated). */
    public static boolean complete(List<Line> lines) {
        return lines.stream().allMatch(line -> line.missing() == 0);
    }

    /** Spends uses from a chalk stack: an item whose uses run out is removed, otherwise it takes damage. */
    static int takeChalkUses(ItemStack stack, int wanted) {
        int taken = 0;

        while (!stack.isEmpty() && taken < wanted) {
            int uses = ChamberMaterials.chalkUses(stack);
            // Example: a chalk with 100 uses asked for 30 takes 30 damage and stays. Asked for
            // 150, the item is used up and the loop moves on to the next item.
            int use = Math.min(uses, wanted - taken);
            taken += use;

            // The item's last uses are spent, so it is removed instead of damaged to its limit.
            if (use >= uses) {
                stack.shrink(1);
            } else {
                stack.setDamageValue(stack.getDamageValue() + use);
            }
        }

        return taken;
    }

    static int takeItems(ItemStack stack, int wanted) {
        // Example: 10 items with 4 wanted leaves 6 and returns 4.
        int taken = Math.min(stack.getCount(), wanted);
        stack.shrink(taken);
        return taken;
    }
}
