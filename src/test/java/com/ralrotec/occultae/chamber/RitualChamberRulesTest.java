/*
 * Checks the rules behind the ritual chamber's bills of materials and the pulling of ritual inputs
 * from an ME network. Bills are matched against an ItemStackHandler through MaterialAllocation.
 * Tier and track-level bills are read from ChamberMaterials, with its cache cleared and the
 * reading order reversed. NetworkRitualInputs.extract runs against a hand-built MEStorage that can
 * come up one item short on a real extraction.
 */
package com.ralrotec.occultae.chamber;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.gametest.OccultaeGameTests;
import com.ralrotec.occultae.pattern.NetworkRitualInputs;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Loader;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules under the chamber's bills (CH-13) and network input extraction (CH-12). */
class RitualChamberRulesTest {
    @BeforeAll
    static void load() {
        Loader.load(Dist.CLIENT);
    }

    /**
     * Makes one slot per argument, each holding a single item, so slot indexes in the tests follow
     * the argument order.
     */
    private static ItemStackHandler storage(Item... items) {
        ItemStackHandler storage = new ItemStackHandler(items.length);
        for (int slot = 0; slot < items.length; slot++) {
            storage.setStackInSlot(slot, new ItemStack(items[slot]));
        }
        return storage;
    }

    /** Stock first covers the material keyed by it, then any material accepting it; embedded units lower the need; only a commit takes. */
    @Test
    void allocationCoversExactKeysFirstAndTakesOnlyOnCommit() {
        Item stone = ModRegistry.CONCLAVE_STONE_ITEM.get();
        Identifier any = Identifier.fromNamespaceAndPath("occultae", "any");
        List<ChamberMaterials.Material> bill = List.of(
                new ChamberMaterials.Material(any, ItemStack.EMPTY, 3, stack -> stack.is(stone) || stack.is(Items.GOLD_BLOCK), false),
                new ChamberMaterials.Material(ChamberMaterials.exactKey(new ItemStack(stone)), ItemStack.EMPTY, 1, stack -> stack.is(stone), false));
        // Slot 0 holds one stone, and slots 1 to 3 hold one gold block each.
        ItemStackHandler storage = storage(stone, Items.GOLD_BLOCK, Items.GOLD_BLOCK, Items.GOLD_BLOCK);
        // Dry run. The stone goes to the line keyed by it (needs 1). The any line needs 3 minus 1
        // embedded = 2, which two gold blocks cover. The storage counts come out as [2, 1].
        List<MaterialAllocation.Line> lines = MaterialAllocation.allocate(bill, Map.of(any, 1), storage, false);
        assertEquals(List.of(2, 1), lines.stream().map(MaterialAllocation.Line::fromStorage).toList());
        // The simulation took nothing: slot 1 still holds its gold block.
        assertTrue(MaterialAllocation.complete(lines) && storage.getStackInSlot(1).getCount() == 1);
        // The committing run really removes items: slot 2 ends empty while slot 3 keeps its gold
        // block.
        MaterialAllocation.allocate(bill, Map.of(any, 1), storage, true);
        assertTrue(storage.getStackInSlot(2).isEmpty() && storage.getStackInSlot(3).is(Items.GOLD_BLOCK));
    }

    @Test
    void aPentacleModonomiconDoesNotHoldHasAnEmptyBill() {
        // An identifier with no registered multiblock gives an empty bill rather than an error.
        assertTrue(ChamberMaterials.forTrackLevel(Identifier.fromNamespaceAndPath("occultae", "unknown"), Loader.load(Dist.CLIENT).overworld()).isEmpty());
    }

    /**
     * Turns a bill into "key xcount" strings so two bills can be compared by value.
     */
    private static List<String> bill(List<ChamberMaterials.Material> materials) {
        return materials.stream().map(material -> material.key() + " x" + material.required()).toList();
    }

    /** A pentacle billed as a tier and as a track level gets both bills, whichever comes first: the tier's bowls serve every pentacle it unlocks. */
    @Test
    void aTierAndATrackLevelOfOnePentacleAreBilledApart() {
        ServerLevel level = Loader.load(Dist.CLIENT).overworld();
        // Sets up the chamber data the bills are derived from, before either bill is read.
        OccultaeGameTests.chamberData(level);
        List<String> tier = bill(ChamberMaterials.forTier(ChamberTier.DJINNI, level));
        List<String> track = bill(ChamberMaterials.forTrackLevel(ChamberTier.DJINNI.pentacle(), level));
        // After the cache is cleared, the two bills are read in the opposite order. Each must come
        // back unchanged, so neither can be served from the other's cached entry for the shared
        // pentacle.
        ChamberMaterials.clearCache();
        assertEquals(List.of(track, tier), List.of(bill(ChamberMaterials.forTrackLevel(ChamberTier.DJINNI.pentacle(), level)),
                bill(ChamberMaterials.forTier(ChamberTier.DJINNI, level))));
        // The tier's bill and the track level's bill differ even though both are on the DJINNI
        // pentacle.
        assertNotEquals(tier, track);
    }

    /** Extraction is all or nothing: the first key comes back as the activation; a shortfall met only while taking puts back what was taken. */
    @Test
    void extractionTakesEveryInputOrPutsEverythingBack() {
        AEKey arrow = AEItemKey.of(Items.ARROW);
        AEKey gold = AEItemKey.of(Items.GOLD_BLOCK);
        // Needs one arrow and two gold blocks; on success the first key, the arrow, is returned as
        // the activation item.
        NetworkRitualInputs.Plan plan = new NetworkRitualInputs.Plan(List.of(arrow, gold, gold), true);
        KeyCounter stored = new KeyCounter();
        // A one-element array, so the anonymous storage reads a flag the test flips later.
        boolean[] lying = {true};
        MEStorage network = new MEStorage() {
            @Override
            public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
                stored.add(what, amount);
                return amount;
            }

            @Override
            public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
                // a storage that gives one gold block less than it promised when it is really taken
                long taken = Math.min(amount, stored.get(what)) - (lying[0] && what.equals(gold) && mode == Actionable.MODULATE ? 1 : 0);
                // Only a modulating extraction removes stock; a simulating one just reports what
                // it would give.
                if (mode == Actionable.MODULATE) {
                    stored.remove(what, taken);
                }
                return taken;
            }

            @Override
            public Component getDescription() {
                return Component.literal("rules storage");
            }
        };
        // The stock exactly covers the plan: one arrow and two gold blocks.
        stored.add(arrow, 1);
        stored.add(gold, 2);
        // The simulation finds enough, but the real extraction returns one gold block fewer.
        // Extract therefore gives an empty result.
        assertEquals(Optional.empty(), NetworkRitualInputs.extract(network, plan, null, lost -> { }));
        // What was taken during the failed attempt has been inserted back, restoring both counts.
        assertTrue(stored.get(arrow) == 1 && stored.get(gold) == 2);
        lying[0] = false;
        // With the storage honest, extract returns the arrow as the activation item, and every
        // stored input is used up.
        assertTrue(NetworkRitualInputs.extract(network, plan, null, lost -> { }).orElseThrow().is(Items.ARROW));
        assertTrue(stored.get(arrow) == 0 && stored.get(gold) == 0);
    }
}
